/*
 * Stores the single region string in a private preferences file.
 */
package com.solravik.igame.tools;

import android.content.Context;

/**
 * The game server region chosen by the game, kept across starts.
 */
public class PreferencesUtil {
    private static final String PREFS_NAME = "igame_server";
    private static final String KEY_SERVER_REGION = "svr_region";

    public static void setServerRegion(Context context, String region) {
        // apply writes in the background, but a get right after already sees the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_SERVER_REGION, region).apply();
    }

    public static String getServerRegion(Context context) {
        // Returns "" when no region was ever set.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_SERVER_REGION, "");
    }
}
