// Stand-in for the publisher SDK's core: a callback with a success value and an error payload.
package com.galnotra.sdk.core.async;

public interface SimpleResultCallback<T, E> {
    void onSuccess(T result);

    void onError(int errCode, String errMsg, E extra);
}
