// Stand-in for the publisher SDK's core: the answer to LilithSDK.initSDKConfig.
package com.galnotra.sdk.common.callback;

public interface ParkInitCallback {
    void initSuccess();

    void initFail(String failResponse);
}
