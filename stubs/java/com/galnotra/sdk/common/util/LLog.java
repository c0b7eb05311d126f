// Stand-in for the publisher SDK's core: its logger, writing to Android's log under "LilithSDK".
package com.galnotra.sdk.common.util;

import android.util.Log;

import com.galnotra.sdk.base.report.ReportLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LLog {
    private static final String PREFIX = "LilithSDK-";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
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

    /** A third-party SDK's error, sent (written to ReportLog) as a "third_error" report. */
    public static void reportThirdErrorLog(String source, String code, String message) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("source", source).put("code", code).put("message", message);
        } catch (JSONException ignored) {
        }
        ReportLog.write("third_error", fields);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }

    /** An error the SDK also sends to its log server; no such server here, so it is only logged. */
    public static void re(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void re(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }
}
