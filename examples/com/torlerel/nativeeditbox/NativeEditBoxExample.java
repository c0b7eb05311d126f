/*
 * Exercises the edit box helpers on a Robolectric activity, which is set as
 * UnityPlayer.currentActivity before any helper is built. First it checks which ime options
 * survive onCreateInputConnection. Next, EmojiProcessor.filter runs on a text mixing emoji,
 * printing the text, its length and the cursor before and after. toImageSpan then gets the height
 * of an x as the size. Last, the keyboard is faked by lowering the provider's window height
 * through update, with the main looper idled after each step.
 */
package com.torlerel.nativeeditbox;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.inputmethod.EditorInfo;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the edit-box plug-in's part for its helpers: on the engine's activity it makes the edit box,
 * asks for its input connection, filters a text with emoji through EmojiProcessor and spans it, and
 * shows the keyboard-height provider. The keyboard is played by resizing the provider's window, as
 * the input method does on a device.
 * Run: ./run com.torlerel.nativeeditbox.NativeEditBoxExample
 */
public class NativeEditBoxExample {
    public static void main(String[] args) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set first, so every helper below is built while the field holds this activity.
        UnityPlayer.currentActivity = activity;

        ActionEditText edit = new ActionEditText(activity);
        // The no-enter-action flag is set, so the print below shows whether
        // onCreateInputConnection keeps it.
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        activity.setContentView(edit);
        EditorInfo info = new EditorInfo();
        // Fills info from the edit box's settings. The next line prints whether the flag survived
        // and which action remains, where IME_ACTION_DONE is 6.
        edit.onCreateInputConnection(info);
        System.out.println("enter action kept: " + ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0)
                + " (action " + (info.imeOptions & EditorInfo.IME_MASK_ACTION) + ")");

        EmojiProcessor emoji = EmojiProcessor.getInstance(activity);
        // The keys of emojiMap are printed so they can be compared with the filtered text.
        System.out.println("emoji in the atlas: " + emoji.emojiMap.keySet());
        // Supported 😀 and 👍, unsupported 🙃 (with a joiner) and 🙁; the cursor is at the end.
        edit.setText("hi \uD83D\uDE00 \uD83D\uDE43\u200Dok \uD83D\uDE41\uD83D\uDC4D");
        // The cursor starts at the end, so the cursor printed after filtering shows how removals
        // moved it.
        edit.setSelection(edit.length());
        System.out.println("typed:    " + edit.getText() + " (" + edit.length() + " chars, cursor " + edit.getSelectionEnd() + ")");
        emoji.filter(edit);
        System.out.println("filtered: " + edit.getText() + " (" + edit.length() + " chars, cursor " + edit.getSelectionEnd() + ")");

        Rect x = new Rect();
        // The bounds of a single x give the height passed to toImageSpan as the span size.
        edit.getPaint().getTextBounds("x", 0, 1, x);
        Editable text = edit.getText();
        // EmojiProcessor's replace pattern is hidden in this source (DESIGN.md): it matches no emoji here.
        emoji.toImageSpan(text, x.height());
        System.out.println("image spans: " + text.getSpans(0, text.length(), ImageSpan.class).length);

        KeyboardHeightProvider provider = new KeyboardHeightProvider(activity)
                .setHeightListener(height -> System.out.println("  keyboard height " + height))
                .init();
        // Idled after init, so anything the provider posted runs before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int screen = metrics.heightPixels;
        System.out.println("screen height " + screen + ", provider showing " + provider.isShowing());
        // Keyboards of a tenth, four tenths and eight tenths of the screen, then 0 for closed. On
        // a 1000 px screen the window becomes 900, 600, 200 and 1000 px tall.
        for (int keyboard : new int[]{screen / 10, screen * 4 / 10, screen * 8 / 10, 0}) {
            System.out.println("keyboard takes " + keyboard + ":");
            // Only the height changes: the window is the screen less the keyboard.
            provider.update(0, 0, 0, screen - keyboard);
            // Idled after each update, so any posted callback runs before the next step.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
