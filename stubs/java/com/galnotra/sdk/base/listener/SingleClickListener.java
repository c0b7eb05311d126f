// Stand-in for the publisher SDK's core: a click listener that passes a click on to the listener it
// wraps, but not a second click that comes within half a second of the last one passed on.
package com.galnotra.sdk.base.listener;

import android.os.SystemClock;
import android.view.View;

public class SingleClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 500;

    private final View.OnClickListener listener;
    private long lastClick = -1;

    public SingleClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.uptimeMillis();
        if (lastClick >= 0 && now - lastClick < INTERVAL_MS) {
            return;
        }
        lastClick = now;
        listener.onClick(view);
    }
}
