// Stand-in for the publisher SDK's toast: an Android Toast that can be shown in the middle of the
// screen.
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
