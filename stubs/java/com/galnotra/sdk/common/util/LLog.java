// Stand-in for the publisher SDK's core: its logger, writing to Android's log under "LilithSDK".
package com.galnotra.sdk.common.util;

import android.util.Log;

public class LLog {
    private static final String PREFIX = "LilithSDK-";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(PREFIX + tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }

    /** An error the SDK would also report; here it goes to the log like e. */
    public static void re(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void re(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }
}
