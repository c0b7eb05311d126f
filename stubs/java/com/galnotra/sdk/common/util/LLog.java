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

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }

    /** An error that is also sent (written to ReportLog) as an "error_log" report. */
    public static void re(String tag, String msg) {
        e(tag, msg);
        report("error_log", tag, msg);
    }

    public static void re(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
        report("error_log", tag, msg);
    }

    /** A trace line, sent (written to ReportLog) as a "trace_log" report. */
    public static void reportTraceLog(String tag, String msg) {
        d(tag, String.valueOf(msg));
        report("trace_log", tag, msg);
    }

    private static void report(String type, String tag, String msg) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("tag", tag).put("message", String.valueOf(msg));
        } catch (JSONException ignored) {
        }
        ReportLog.write(type, fields);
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
}
