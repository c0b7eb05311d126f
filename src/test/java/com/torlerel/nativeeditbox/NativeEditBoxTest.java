package com.torlerel.nativeeditbox;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeEditBoxTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static int imeOptions(EditText edit) {
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        EditorInfo info = new EditorInfo();
        edit.onCreateInputConnection(info);
        return info.imeOptions;
    }

    @Test
    public void theInputConnectionKeepsTheEnterActionOfAMultiLineBox() {
        // A plain multi-line box tells the keyboard to show no enter action.
        assertEquals(EditorInfo.IME_FLAG_NO_ENTER_ACTION, imeOptions(new EditText(activity)) & EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        assertEquals(EditorInfo.IME_ACTION_SEND, imeOptions(new ActionEditText(activity)));
    }

    @Test
    public void eachDictionaryEntryGetsItsFrameOfTheAtlasMeasuredFromTheBottom() {
        EmojiProcessor emoji = EmojiProcessor.getInstance(activity);
        assertEquals(4, emoji.emojiMap.size());
        // x and y 0 is the bottom-left cell (red), 48 the top-right one (green).
        Bitmap first = emoji.emojiMap.get("\uD83D\uDE00");
        assertEquals(16, first.getHeight());
        assertEquals(0xffe53935, first.getPixel(15, 15));
        assertEquals(0xff43a047, emoji.emojiMap.get("\uD83D\uDC4D").getPixel(0, 0));
    }

    @Test
    public void filterDropsUnsupportedEmojiWithTheirJoinerAndMovesTheCursorBack() {
        ActionEditText edit = new ActionEditText(activity);
        // a 😀 ZWJ b | 🙃 ZWJ c | 🙁 d: 😀 is in the dictionary, 🙃 and 🙁 are not.
        edit.setText("a\uD83D\uDE00\u200Db\uD83D\uDE43\u200Dc\uD83D\uDE41d");
        edit.setSelection(5, 9);
        EmojiProcessor.getInstance(activity).filter(edit);
        assertEquals("a\uD83D\uDE00\u200Dbcd", edit.getText().toString());
        assertEquals(5, edit.getSelectionStart());
        assertEquals(6, edit.getSelectionEnd());
    }

    @Test
    public void keyboardHeightIsZeroBelowFifteenPercentAndUnreportedAboveThreeQuarters() {
        List<Integer> heights = new ArrayList<>();
        KeyboardHeightProvider provider = new KeyboardHeightProvider(activity).setHeightListener(heights::add).init();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(provider.isShowing());
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int screen = metrics.heightPixels;
        // The keyboard resizes the provider's window: keyboard height = screen - window height.
        int[][] keyboardThenLast = {{screen / 10, 0}, {screen / 2, screen / 2}, {screen * 8 / 10, screen / 2}};
        for (int[] step : keyboardThenLast) {
            provider.update(0, 0, 0, screen - step[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(step[1], (int) heights.get(heights.size() - 1));
        }
    }
}
