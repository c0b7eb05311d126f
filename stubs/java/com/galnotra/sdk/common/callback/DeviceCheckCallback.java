// Stand-in for the publisher SDK's core: the answer to DeviceUtils.deviceCheck.
package com.galnotra.sdk.common.callback;

public interface DeviceCheckCallback {
    /** The emulator score, 0 (no emulator sign) to 100. */
    void checkScore(int score);
}
