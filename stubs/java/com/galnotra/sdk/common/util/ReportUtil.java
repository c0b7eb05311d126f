// Stand-in for the publisher SDK's core: report helpers.
package com.galnotra.sdk.common.util;

import android.content.Context;

public class ReportUtil {
    static final String PREFS = "lilith_sdk_device";
    static final String KEY_OAID = "oaid";

    /**
     * The OAID kept in the SDK's preferences, or "" when none was kept (no OAID provider runs
     * here, so nothing stores one unless the app does) or there is no context.
     */
    public static String getOaIdFromSp(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_OAID, "");
    }
}
