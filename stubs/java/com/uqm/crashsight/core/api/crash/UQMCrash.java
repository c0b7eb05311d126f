/*
 * Stand-in for the CrashSight crash reporter. It keeps its configuration and every report it is
 * given, prints each as "crashsight <- …", and sends nothing anywhere.
 */
package com.uqm.crashsight.core.api.crash;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UQMCrash {
    private static boolean sDebug;
    private static String sServerUrl;
    private static boolean sGetPackageInfo = true;
    private static String sAppId;
    private static String sAppVersion;
    private static String sUserId;
    private static final List<String> sReports = new ArrayList<>();

    public static void configDebugModeBeforeInit(boolean debug) {
        sDebug = debug;
    }

    public static void configCrashServerUrlBeforeInit(String url) {
        sServerUrl = url;
    }

    public static void setEnableGetPackageInfo(boolean enable) {
        sGetPackageInfo = enable;
    }

    public static void setAppVersion(String version) {
        sAppVersion = version;
        record("version " + version);
    }

    public static void initWithAppId(String appId) {
        sAppId = appId;
        record("init " + appId);
    }

    public static void setUserId(String userId) {
        sUserId = userId;
        record("uid " + userId);
    }

    public static void reportException(int category, String name, String reason, String stack, Map<String, String> extInfo, int quit) {
        record("exception " + category + " " + name + " " + reason + " " + stack);
    }

    public static synchronized List<String> reports() {
        return new ArrayList<>(sReports);
    }

    public static String getAppId() {
        return sAppId;
    }

    public static String getAppVersion() {
        return sAppVersion;
    }

    public static String getUserId() {
        return sUserId;
    }

    private static synchronized void record(String line) {
        sReports.add(line);
        System.out.println("crashsight <- " + line);
    }
}
