/*
 * Measures the notch and gesture area of the activity's window into static fields that other code
 * reads. On Huawei devices it asks the brand helper and reads the system hide-notch setting.
 * Elsewhere it reads the DisplayCutout. Each init overwrites the previous results, so the last
 * activity measured wins.
 */
package com.solravik.igame;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import com.solravik.igame.notch.brand.HUAWEIScreen;

import java.util.List;

/**
 * Notch and gesture-area facts of the current screen, filled by init() and read by
 * ISDKInterface.getDeviceInfo. Huawei devices answer through HwNotchSizeUtil, others through the
 * window's DisplayCutout.
 */
public class NotchScreenHandler {
    public static boolean isNotchScreen = false;
    public static boolean isSystemNotchAreaShowing = false;
    public static boolean isNotchSettingsOn_HW = false;
    // {width, height}
    public static int[] notchSize = new int[]{0, 0};
    public static String notchInfoStr = "";
    public static int androidBottomGestureBounds = 0;

    public static void init(Activity activity) {
        Window window = activity.getWindow();
        // The manufacturer check ignores case.
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            HUAWEIScreen screen = new HUAWEIScreen();
            isNotchScreen = screen.isNotch(window);
            // The "hide notch" setting of EMUI: 1 when the user blacks the notch area out.
            isNotchSettingsOn_HW = Settings.Secure.getInt(activity.getContentResolver(), "display_notch_status", 0) == 1;
            // The notch counts as showing only when the device has one and the user has not
            // blacked it out.
            isSystemNotchAreaShowing = isNotchScreen && !isNotchSettingsOn_HW;
            // Only the height comes from the Huawei helper, so the width stays 0; a height of 80
            // gives "huawei:80".
            notchSize = new int[]{0, screen.getNotchHeight(window)};
            notchInfoStr = "huawei:" + notchSize[1];
        } else {
            initFromCutout(window);
        }
        // Insets are null before the decor view is attached; the gesture bound then keeps its
        // previous value.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        // System gesture insets exist only from API 29.
        if (insets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Insets gesture = insets.getSystemGestureInsets();
            androidBottomGestureBounds = gesture.bottom;
        }
    }

    /**
     * The fields are reset first, so an old API level, missing insets or no cutout all report no
     * notch instead of stale values.
     */
    private static void initFromCutout(Window window) {
        isNotchScreen = false;
        isSystemNotchAreaShowing = false;
        notchSize = new int[]{0, 0};
        notchInfoStr = "";
        // DisplayCutout exists only from API 28.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return;
        }
        List<Rect> rects = cutout.getBoundingRects();
        if (rects.isEmpty()) {
            return;
        }
        // Only the first cutout sizes notchSize; all of them are listed in notchInfoStr.
        Rect rect = rects.get(0);
        isNotchScreen = true;
        isSystemNotchAreaShowing = true;
        notchSize = new int[]{rect.width(), rect.height()};
        StringBuilder info = new StringBuilder();
        for (Rect r : rects) {
            if (info.length() > 0) {
                info.append(';');
            }
            // Two cutouts give something like "[0,0][100,80];[980,0][1080,80]", in Rect's short
            // form.
            info.append(r.toShortString());
        }
        notchInfoStr = info.toString();
    }
}
