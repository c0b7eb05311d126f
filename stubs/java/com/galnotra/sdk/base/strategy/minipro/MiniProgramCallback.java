// Stand-in for the publisher SDK's core: the answer to MiniProgramManager.startMiniProgram.
package com.galnotra.sdk.base.strategy.minipro;

public interface MiniProgramCallback {
    void onResult(int code, String message);
}
