// Stand-in for the publisher SDK's core: the bridge to the ad kit, looked up in ServiceManager when
// the settings turn the ad kit on; AdParkBridge registers itself.
package com.galnotra.sdk.base.adapi;

import java.util.Map;

public interface AdParkBridgeService {
    void dispatch(String action, Map<String, Object> params);
}
