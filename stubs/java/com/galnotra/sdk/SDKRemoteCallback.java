// Stand-in for the publisher SDK's core: the callback that share calls answer through.
package com.galnotra.sdk;

import android.os.Bundle;

public interface SDKRemoteCallback {
    void onCallback(boolean isSuccessful, int errorCode, Bundle result);
}
