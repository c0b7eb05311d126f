// Stand-in for the publisher SDK's core: the answer to a file upload.
package com.galnotra.sdk.gamekit.fau;

public interface FauResultCallback {
    void onResult(boolean success, int code, String message);

    void onProgress(float progress);
}
