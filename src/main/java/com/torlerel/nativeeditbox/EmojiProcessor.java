/*
 * Turns emoji text into inline images cut from one bundled sprite atlas, and strips emoji the
 * atlas cannot draw. Construction decodes the atlas bitmap and a JSON frame table, cropping one
 * Bitmap per key into emojiMap, which both public methods then consult. toImageSpan attaches
 * CenteredImageSpan spans over matches that have an entry, while filter rewrites an EditText's
 * text and keeps its selection aligned with the removals. One shared instance is built on the
 * first getInstance call.
 */
package com.torlerel.nativeeditbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.widget.EditText;

import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

class EmojiProcessor {
	private static EmojiProcessor instance;
	
	/**
	 * Maps each JSON key to its cropped frame, holding only the frames cropped before any load
	 * failure.
	 */
	HashMap<String, Bitmap> emojiMap;
	JSONObject emojiDict;
	/**
	 * Full atlas that every frame in emojiMap is cropped from.
	 */
	Bitmap emojiBitmap;
	
	Pattern emojiPattern;
	Pattern emojiReplacePattern;
	
	public EmojiProcessor(Context context) {
		emojiMap = new HashMap<>();
		loadCustomEmojis(context);
	}
	
	/**
	 * The Context is used only on the first call; later calls return the existing instance and
	 * ignore it.
	 */
	public static EmojiProcessor getInstance(Context context) {
		if(instance == null)
			instance = new EmojiProcessor(context);
		return instance;
	}
	
	/**
	 * Spans are set on the given Spannable in place; matches with no map entry or a null bitmap
	 * keep their text, and logicalXHeight is handed to each span unchanged.
	 */
	public void toImageSpan(Spannable str, float logicalXHeight){
		Matcher matcher = emojiReplacePattern.matcher(str);
		Activity context = UnityPlayer.currentActivity;
		while (matcher.find()){
			String matched = matcher.group();
			if(emojiMap.containsKey(matched)){
				Bitmap emojiBitmap = emojiMap.get(matched);
				if(emojiBitmap != null){
					CenteredImageSpan span = new CenteredImageSpan(context, emojiBitmap, logicalXHeight);
					str.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}
	
	/**
	 * Walks the text one code point at a time, keeping non-emoji code points and emoji whose
	 * single code point is a key in emojiMap, and dropping all other emoji. removedBeforeStart and
	 * removedBeforeEnd count the UTF-16 chars dropped before each selection end, so both ends can
	 * be shifted back. Example: in "a", U+1F600, "b" with the cursor at 4 and U+1F600 (two chars)
	 * unsupported, 2 chars are removed before the cursor, giving "ab" with the cursor at 2.
	 */
	public void filter(EditText editText){
		String source = editText.getText().toString();
		StringBuilder result = new StringBuilder();
		int textLength = source.length();
		int removedBeforeStart = 0;
		int removedBeforeEnd = 0;
		int position = 0;
		int currentCodePoint;
		
		int cursorStart = editText.getSelectionStart();
		int cursorEnd = editText.getSelectionEnd();
		
		String currentChar;
		
		while (position < textLength) {
			currentCodePoint = source.codePointAt(position);
			currentChar = new String(Character.toChars(currentCodePoint));
			
			int currentCharLength = Character.charCount(currentCodePoint);
			
			if(isEmoji(currentCodePoint)){
				if(emojiMap.containsKey(currentChar)){
					result.append(currentChar);
				} else {
					int postCodePointPosition = position+currentCharLength;
					// -1 stands for the end of the text, so the joiner check below cannot match
					// there.
					int postCodePoint = postCodePointPosition < textLength ? source.codePointAt(postCodePointPosition) : -1;
					int postCharLength = postCodePointPosition < textLength ? Character.charCount(postCodePoint) : 0;
					
					// Counted in chars, not code points, because selection indices are char
					// offsets.
					if(position < cursorStart)
						removedBeforeStart += currentCharLength;
					if(position < cursorEnd)
						removedBeforeEnd += currentCharLength;
					
					// A following zero width joiner is dropped together with the unsupported emoji
					if(postCodePoint == 8205){
						position += currentCharLength + postCharLength;
						
						if(postCodePointPosition < cursorStart)
							removedBeforeStart += postCharLength;
						if(postCodePointPosition < cursorEnd)
							removedBeforeEnd += postCharLength;
						continue;
					}
				}
			} else {
				result.append(currentChar);
			}
			
			position += currentCharLength;
		}
		
		// Text and selection are rewritten only when something was removed, so an unchanged field
		// is left untouched.
		if(!source.equals(result.toString())){
			editText.setText(result.toString());
			
			int length = result.length();
			int currentStart = Math.max(0, cursorStart - removedBeforeStart);
			int currentEnd = Math.max(0, cursorEnd - removedBeforeEnd);
			
			// Clamped to the new length so setSelection is never given an index past the end.
			editText.setSelection(Math.min(currentStart, length), Math.min(currentEnd, length));
		}
	}
	
	
	/**
	 * Runs once from the constructor. inScaled is off so atlas pixels line up with the frame
	 * coordinates in the JSON at any screen density. An exception inside the try is printed and
	 * swallowed, leaving emojiMap with whatever frames were added so far; the atlas decode sits
	 * outside it.
	 */
	private void loadCustomEmojis(Context context) {
		emojiReplacePattern = Pattern.compile("");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		emojiBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.w3_emoji, options);
		int bitmapHeight = emojiBitmap.getHeight();
		try
		{
			InputStream inputStream = context.getResources().openRawResource(R.raw.w3_emoji);
			// The whole raw resource is read into one buffer sized by available() before it is
			// decoded as UTF-8 JSON.
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			String json = new String(buffer, StandardCharsets.UTF_8);
			emojiDict = new JSONObject(json);
			Iterator<String> iterator = emojiDict.keys();
			while (iterator.hasNext())
			{
				String key = iterator.next();
				JSONObject frameInfo = emojiDict.getJSONObject(key);
				int textureX = frameInfo.getInt("");
				int textureWidth = frameInfo.getInt("width");
				int textureHeight = frameInfo.getInt("height");
				// Frame coordinates are measured from the bottom of the atlas
				int textureY = bitmapHeight - frameInfo.getInt("") - textureHeight;
				// Example: in a 512-pixel-high atlas, a frame 32 high with a stored bottom offset
				// of 0 is cropped starting at row 480.
				Bitmap bitmap = Bitmap.createBitmap(emojiBitmap, textureX, textureY, textureWidth, textureHeight);
				emojiMap.put(key, bitmap);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Tests code-point ranges only, so membership in emojiMap plays no part here; variation
	 * selectors count too, so filter drops them unless the selector alone is a map key.
	 */
	private static boolean isEmoji(int codePoint) {
		return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF) || // Mahjong tiles to Symbols and Pictographs Extended-A
				(codePoint >= 0x2700 && codePoint <= 0x27BF) || // Dingbats
				(codePoint >= 0x2B00 && codePoint <= 0x2BFF) || // Misc Symbols and Arrows
				(codePoint >= 0x2600 && codePoint <= 0x26FF) || // Misc symbols
				(codePoint >= 0xFE00 && codePoint <= 0xFE0F);   // Variation Selectors
	}
}
