/*
 * Stand-in for androidx.core's ViewCompat (not served): hands on to Android's own call.
 */
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
