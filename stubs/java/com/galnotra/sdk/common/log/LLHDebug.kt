// Stand-in for the publisher SDK's core: its debug switches.
package com.galnotra.sdk.common.log

object LLHDebug {
    /** The SDK's debug mode (LilithSDK.isDebugMode); LilithSDK.init sets it from the settings. */
    @Volatile
    var debugMode: Boolean = false

    /** Marks what the game-track replacement writes as pre-test logs. */
    @Volatile
    var slsPretest: Boolean = false
}
