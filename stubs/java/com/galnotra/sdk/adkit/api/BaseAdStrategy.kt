// Stand-in for the ad kit's base of its reporters, one per ad platform, named by reportType.
package com.galnotra.sdk.adkit.api

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.adkit.model.AdUserInfo
import com.galnotra.sdk.context.SDKContext

abstract class BaseAdStrategy(val reportType: String) {
    abstract fun initChannelInfo(context: Context)

    abstract fun start(sdkContext: SDKContext, adContext: AdContext)

    /** Nothing unless the platform reports resumes. */
    open fun onGameActivityResume(activity: Activity) {}

    abstract fun report(name: String, token: String?, parameters: Map<String, String>?)

    abstract fun reportWithRevenue(name: String, token: String?, currency: String, revenue: Double, parameters: Map<String, String>?)

    abstract fun reportRegister(user: AdUserInfo)

    abstract fun reportLogin(user: AdUserInfo)
}
