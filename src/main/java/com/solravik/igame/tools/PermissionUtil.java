/*
 * Sorts a permission into one of four listener calls, using the system grant state and rationale
 * flag plus a stored flag per permission.
 */
package com.solravik.igame.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Tells which of four states a runtime permission is in. "Asked before" is remembered in
 * SharedPreferences, since Android does not say whether a denied permission was ever requested.
 */
public class PermissionUtil {
    private static final String PREFS_NAME = "igame_permissions";

    public interface PermissionAskListener {
        void onPermissionAsk();

        void onPermissionPreviouslyDenied();

        void onPermissionDisabled();

        void onPermissionGranted();
    }

    public static void checkPermission(Activity activity, String permission, PermissionAskListener listener) {
        // Granted is checked first, so the stored flag is never consulted once the permission is
        // held.
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted();
        } else if (activity.shouldShowRequestPermissionRationale(permission)) {
            listener.onPermissionPreviouslyDenied();
        } else {
            // The key is the permission name itself.
            SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (!prefs.getBoolean(permission, false)) {
                // The flag is stored before the listener runs; so on a first check the answer is
                // Ask, and after a permanent denial it is Disabled.
                prefs.edit().putBoolean(permission, true).apply();
                listener.onPermissionAsk();
            } else {
                listener.onPermissionDisabled();
            }
        }
    }
}
