/*
 * A brand-specific notch lookup that is queried with the activity's window.
 */
package com.solravik.igame.notch;

import android.view.Window;

/**
 * Notch queries of one device brand.
 */
public interface IScreen {
    boolean isNotch(Window window);

    int getNotchHeight(Window window);
}
