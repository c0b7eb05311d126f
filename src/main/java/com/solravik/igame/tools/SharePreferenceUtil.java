/*
 * Reads and writes the shell's boolean flags in one private preferences file.
 */
package com.solravik.igame.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean flags of the game shell (is_first_launch, is_wide_screen, …).
 */
public class SharePreferenceUtil {
    private static final String PREFS_NAME = "igame_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // apply writes in the background; reads after this see the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
