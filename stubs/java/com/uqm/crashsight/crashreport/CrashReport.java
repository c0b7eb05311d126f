/*
 * Stand-in for CrashSight's Java report interface: it hands on to UQMCrash's stand-in.
 */
package com.uqm.crashsight.crashreport;

import com.uqm.crashsight.core.api.crash.UQMCrash;

public class CrashReport {
    public static void setAppVersion(String version) {
        UQMCrash.setAppVersion(version);
    }
}
