/*
 * The static methods forward to the single sInstance through five abstract hooks that a subclass
 * implements. Until getInstance has succeeded, they return without doing anything.
 */
package sdk;

import android.util.Log;

/**
 * Base of the crash reporter. getInstance() creates com.solravik.igame.CrashReporter by name once
 * and runs initReport(); it is made only after privacy consent, so the static calls do nothing
 * before it exists.
 */
public abstract class ICrashReporter {
    private static final String TAG = "[D2Game]";
    protected static ICrashReporter sInstance = null;

    /**
     * These are public mutable settings with empty defaults; nothing in this class reads them.
     */
    public static String CrashSightAppID = "";
    public static String CrashSightUploadUrl = "";

    public static ICrashReporter getInstance() {
        if (sInstance == null) {
            try {
                Class<?> cls = Class.forName("com.solravik.igame.CrashReporter");
                ICrashReporter reporter = (ICrashReporter) cls.getConstructor().newInstance();
                reporter.initReport();
                // sInstance is assigned only after initReport returns. If initReport throws,
                // sInstance stays null and the next getInstance tries the whole creation again.
                sInstance = reporter;
            } catch (Exception e) {
                // Every failure here ends in this log and a null return: a missing class, a
                // constructor that can't be called, a failed cast or an exception from initReport.
                Log.e(TAG, "[error] no com.solravik.igame.CrashReporter found!");
                e.printStackTrace();
            }
        }
        return sInstance;
    }

    public static void reportLog(String log) {
        if (sInstance != null) {
            sInstance.report(log);
        }
    }

    public static void setReportUid(String uid) {
        if (sInstance != null) {
            sInstance.setUid(uid);
        }
    }

    public static void reportException(String type, String content, String stack) {
        if (sInstance != null) {
            sInstance.reportExc(type, content, stack);
        }
    }

    public static void setReportVersion(String version) {
        if (sInstance != null) {
            sInstance.setAppVersion(version);
        }
    }

    protected abstract void initReport();

    protected abstract void setUid(String uid);

    protected abstract void setAppVersion(String appVersion);

    protected abstract void report(String msg);

    /**
     * reportException passes its content as msg and its stack as extras.
     */
    protected abstract void reportExc(String type, String msg, String extras);
}
