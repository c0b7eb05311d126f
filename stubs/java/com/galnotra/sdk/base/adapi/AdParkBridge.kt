// Stand-in for the publisher SDK's core: its join to the ad kit. When the settings turn the ad kit
// on (use_ad_kit), LilithSDK.init starts the GDT and Toutiao reporters, after registering what they
// look up (AdParamsProvider: the settings' ad_kit.channel_filter, the channel kept in the
// "lilith_sdk_ad" preferences; AdSDKCallback: SLS reports written to ReportLog as "third_sls"), and
// registers this as the AdParkBridgeService LLHReport hands its events to. Sign-ins and resumes are
// handed on to the reporters.
package com.galnotra.sdk.base.adapi

import android.app.Activity
import android.app.Application
import android.content.Context
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.adkit.model.AdUserInfo
import com.galnotra.sdk.adkit.report.gdt.GdtAdReporter
import com.galnotra.sdk.adkit.report.toutiao.ToutiaoAdReporter
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.report.ReportLog
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.log.LLHDebug
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import org.json.JSONArray
import org.json.JSONObject

object AdParkBridge : AdParkBridgeService {
    private const val TAG = "AdParkBridge"
    const val PREFS = "lilith_sdk_ad"

    /** None while the ad kit is off. */
    @Volatile
    private var reporters: List<BaseAdStrategy> = emptyList()

    @JvmStatic
    fun start(app: Application) {
        reporters = emptyList()
        if (!SDKConfig.isUseAdKit) {
            return
        }
        val settings = SDKConfig.getConfigParams().adKitSettings ?: JSONObject()
        val filtered = strings(settings.optJSONArray("channel_filter"))
        val services = ServiceManager.getInstance()
        services.register(AdParamsProvider::class.java, object : AdParamsProvider {
            override fun isChannelFiltered(channel: String) = channel in filtered

            override fun saveChannelInfo(channel: String?) {
                if (!channel.isNullOrEmpty()) {
                    app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("channel", channel).apply()
                }
            }

            override fun isLogDebug() = LLHDebug.debugMode
        })
        services.register(AdSDKCallback::class.java, AdSDKCallback { reportType, event, params, code, needReport ->
            if (needReport) {
                ReportLog.write("third_sls", JSONObject().put("report_type", reportType).put("event", event)
                        .put("params", JSONObject(params)).put("code", code))
            }
        })
        val lists = settings.optJSONObject("white_lists") ?: JSONObject()
        val adContext = AdContext(lists.keys().asSequence().associateWith { strings(lists.optJSONArray(it)) })
        val started = listOf(GdtAdReporter("gdt"), ToutiaoAdReporter("toutiao"))
        for (reporter in started) {
            reporter.initChannelInfo(app)
            reporter.start(SDKContext(app), adContext)
        }
        reporters = started
        services.register(AdParkBridgeService::class.java, this)
    }

    /** "track_event": to each reporter's report, or reportWithRevenue when the event has a revenue. */
    override fun dispatch(action: String, params: Map<String, Any?>) {
        if (action != "track_event") {
            LLog.w(TAG, "dispatch: unknown action $action")
            return
        }
        val name = params["event_name"] as? String ?: ""
        @Suppress("UNCHECKED_CAST")
        val eventParams = params["event_params"] as? Map<String, String>
        val revenue = params["revenue"] as? Number
        for (reporter in reporters) {
            if (revenue == null) {
                reporter.report(name, null, eventParams)
            } else {
                reporter.reportWithRevenue(name, null, params["currency"] as? String ?: "", revenue.toDouble(), eventParams)
            }
        }
    }

    /** A sign-in: a new account is a register, any other a login. */
    @JvmStatic
    fun signedIn(user: User) {
        val info = AdUserInfo(user.appUid, System.currentTimeMillis())
        for (reporter in reporters) {
            if (user.userInfo.isNewReg) reporter.reportRegister(info) else reporter.reportLogin(info)
        }
    }

    @JvmStatic
    fun onResume(activity: Activity) {
        for (reporter in reporters) {
            reporter.onGameActivityResume(activity)
        }
    }

    private fun strings(array: JSONArray?): Set<String> =
        (0 until (array?.length() ?: 0)).map { array!!.optString(it) }.toSet()
}
