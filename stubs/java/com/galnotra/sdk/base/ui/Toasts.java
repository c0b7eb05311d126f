// Stand-in for the publisher SDK's core: its toast helper, showing Android's Toast on the main
// thread.
package com.galnotra.sdk.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Toasts {
    public static void show(Context context, String text) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, text, Toast.LENGTH_LONG).show());
    }
}
