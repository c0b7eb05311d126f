// Stand-in for the publisher SDK's report servers: what would be sent is written instead, one JSON
// line per report, to the file the settings name (report_log_file) under the app's files dir.
package com.galnotra.sdk.base.report;

import android.content.Context;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.util.LLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public final class ReportLog {
    private static final String TAG = "ReportLog";

    private ReportLog() {
    }

    /** The log file, or null before the SDK has a context. */
    public static File file() {
        Context context = SDKConfig.INSTANCE.getContext();
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), SDKConfig.INSTANCE.getConfigParams().getReportLogFile());
    }

    /**
     * Appends {"type":type,"time":millis, ...fields} as one line. Returns false when it could not
     * be written (no context yet, or an I/O error).
     */
    public static synchronized boolean write(String type, JSONObject fields) {
        File file = file();
        try {
            JSONObject line = new JSONObject().put("type", type).put("time", System.currentTimeMillis());
            for (java.util.Iterator<String> it = fields.keys(); it.hasNext(); ) {
                String key = it.next();
                line.put(key, fields.get(key));
            }
            LLog.d(TAG, line.toString());
            if (file == null) {
                LLog.w(TAG, "no context yet, " + type + " not written");
                return false;
            }
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                out.write(line.toString());
                out.write('\n');
            }
            return true;
        } catch (JSONException | IOException e) {
            LLog.w(TAG, "writing " + type + " failed", e);
            return false;
        }
    }
}
