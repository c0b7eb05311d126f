// Stand-in for the publisher SDK's core: the device score handed to observers' mobileScoreCall.
package com.galnotra.sdk.base.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MobileScoreInfo {
    private final Map<String, String> firstMobileScoreMap;

    public MobileScoreInfo(Map<String, String> firstMobileScoreMap) {
        this.firstMobileScoreMap = Collections.unmodifiableMap(new LinkedHashMap<>(firstMobileScoreMap));
    }

    public Map<String, String> getFirstMobileScoreMap() {
        return firstMobileScoreMap;
    }
}
