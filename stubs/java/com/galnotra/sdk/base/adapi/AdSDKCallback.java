// Stand-in for the publisher SDK's core: where the ad kit hands its reports for the SLS log server.
package com.galnotra.sdk.base.adapi;

import java.util.Map;

public interface AdSDKCallback {
    void thirdSLSReport(String reportType, String event, Map<String, String> params, int code, boolean needReport);
}
