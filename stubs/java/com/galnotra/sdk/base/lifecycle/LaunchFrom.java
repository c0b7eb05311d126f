// Stand-in for the publisher SDK's core: the third-party apps that can open the game.
package com.galnotra.sdk.base.lifecycle;

public enum LaunchFrom {
    WX
}
