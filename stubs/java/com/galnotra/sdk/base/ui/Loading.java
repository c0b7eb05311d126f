// Stand-in for the publisher SDK's core: its loading dialog, a spinner that the user cannot cancel.
package com.galnotra.sdk.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

public class Loading extends Dialog {
    public Loading(Activity activity) {
        super(activity);
        setContentView(new ProgressBar(activity));
        setCancelable(false);
    }
}
