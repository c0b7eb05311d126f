/*
 * Stand-in for the CrashSight crash reporter. It keeps every call it is given as a line, prints each
 * as "crashsight <- …", and sends nothing anywhere.
 */
package com.uqm.crashsight.core.api.crash;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * reportException records only the category, name, reason and stack, so its extInfo and quit
 * arguments are ignored; reports() returns a copy of the recorded lines, oldest first.
 */
public class UQMCrash {
    private static final List<String> sReports = new ArrayList<>();

    public static void configDebugModeBeforeInit(boolean debug) {
        record("debug " + debug);
    }

    public static void configCrashServerUrlBeforeInit(String url) {
        record("server " + url);
    }

    public static void setEnableGetPackageInfo(boolean enable) {
        record("package_info " + enable);
    }

    public static void setAppVersion(String version) {
        record("version " + version);
    }

    public static void initWithAppId(String appId) {
        record("init " + appId);
    }

    public static void setUserId(String userId) {
        record("uid " + userId);
    }

    public static void reportException(int category, String name, String reason, String stack, Map<String, String> extInfo, int quit) {
        record("exception " + category + " " + name + " " + reason + " " + stack);
    }

    public static synchronized List<String> reports() {
        return new ArrayList<>(sReports);
    }

    private static synchronized void record(String line) {
        sReports.add(line);
        System.out.println("crashsight <- " + line);
    }
}
