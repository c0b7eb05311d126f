// Stand-in for the publisher SDK's core: its toast, Android's Toast shown at the screen's centre.
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class CommonToast {
    private final Toast toast;

    private CommonToast(Toast toast) {
        this.toast = toast;
    }

    public static CommonToast makeCommonText(Context context, CharSequence text, int duration) {
        return new CommonToast(Toast.makeText(context, text, duration));
    }

    public void showAtCenter() {
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
