// Stand-in for ByteDance's game SDK core: the data the core keeps for the SDK's modules (this
// launch's id, the application context, the channel the game is published on).
package com.bytedance.ttgame.tob.common.host.base.api.core

import android.content.Context

interface ICoreDataService {
    val launchId: String
    val appContext: Context?
    val channel: String
}
