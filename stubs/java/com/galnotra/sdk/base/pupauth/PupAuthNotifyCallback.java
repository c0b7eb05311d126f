// Stand-in for the publisher SDK's core: told when the signed-in account needs the identity check.
package com.galnotra.sdk.base.pupauth;

public interface PupAuthNotifyCallback {
    void onReadyShow(String message);
}
