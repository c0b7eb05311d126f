/*
 * ToutiaoAdReporter forwards the SDK's channel, lifecycle and event callbacks to AppLog, BDConvert
 * and GameReportHelper. Each entry point first checks whether the provider filters the "toutiao"
 * channel. initChannelInfo reads the package channel through HumeSDK and stores it in the
 * provider. start builds an InitConfig from AdConfig, initialises BDConvert and AppLog, and sets
 * the Android id as the user id. Plain events go out through AppLog.onEventV3 with empty keys and
 * values removed, and purchases go through GameReportHelper. Only initChannelInfo and start catch
 * exceptions.
 */
package com.galnotra.sdk.adkit.report.toutiao

import android.content.Context
import android.text.TextUtils
import com.bytedance.ads.convert.BDConvert
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.applog.game.GameReportHelper
import com.bytedance.hume.readapk.HumeSDK
import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.adkit.model.AdUserInfo
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import org.json.JSONObject

class ToutiaoAdReporter(reportType: String) : BaseAdStrategy(reportType) {

    private val TAG = "ToutiaoAdReporter"

    /**
     * This is looked up in ServiceManager on every read, so it can be null; a missing provider
     * means the channel is not filtered and logging is off.
     */
    private val paramsProvider: AdParamsProvider?
        get() = ServiceManager.getInstance().get(AdParamsProvider::class.java)

    /**
     * 获取渠道号
     */
    override fun initChannelInfo(context: Context) {
        val params = paramsProvider
        if (params?.isChannelFiltered("toutiao") == true) {
            LLog.e(TAG, "onCreateOtherInfo filter: toutiao")
            return
        }
        try {
            val humeChannel = HumeSDK.getChannel(context)
            LLog.d(TAG, "onCreateOtherInfo: hume channel = $humeChannel")
            // The channel value is stored in the provider and also sent as a trace log under the
            // same key that the GDT reporter uses.
            paramsProvider?.saveChannelInfo(humeChannel)
            LLog.reportTraceLog("lilith_dap_channel", humeChannel)
        } catch (e: Exception) {
            LLog.re(TAG, "onCreateOtherInfo: $e")
        }
    }

    override fun start(sdkContext: SDKContext, adContext: AdContext) {
        try {
            val params = paramsProvider
            if (params?.isChannelFiltered("toutiao") == true) {
                LLog.d(TAG, "onCreate filter: toutiao")
                return
            }
            val application = sdkContext.application
            if (application == null) {
                LLog.d(TAG, "application is null")
                return
            }
            val adConfigInfo = AdConfig.adConfigInfo
            val channelId = adConfigInfo?.packInfo?.channelId
            val appId = AdConfig.adConfigInfo?.toutiao?.appId
            if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(appId)) {
                LLog.d(TAG, "appid or channelId is null")
            }
            val config = InitConfig(appId, channelId)
            // IMEI collection is turned off. Console logging follows the provider's isLogDebug
            // flag and defaults to false when there is no provider.
            config.setImeiEnable(false)
            config.setUriConfig(0)
            config.setEnablePlay(true)
            config.setAutoTrackEnabled(true)
            config.setLogEnable(paramsProvider?.isLogDebug() ?: false)
            // Encryption and compression of the uploads are on unless AdConfig is in SDK debug
            // mode.
            AppLog.setEncryptAndCompress(!AdConfig.isSDKDebug)
            // BDConvert is bound to the AppLog instance before AppLog.init runs with the config.
            BDConvert.getInstance().init(application, AppLog.getInstance())
            AppLog.init(application.applicationContext, config)
            val androidId = DeviceUtils.getAndroidId(application)
            // The Android id is only set as the user unique id when it is non-empty.
            if (!TextUtils.isEmpty(androidId)) {
                LLog.d(TAG, "toutiao setUserUniqueID $androidId")
                AppLog.setUserUniqueID(androidId)
            }
            LLog.d(TAG, "wrapEvent==start")
        } catch (e: Exception) {
            LLog.e(TAG, "start error!", e)
        }
    }

    override fun report(name: String, token: String?, parameters: Map<String, String>?) {
        LLog.d(TAG, "report: ToutiaoReporter:$name")
        val params = paramsProvider
        if (params?.isChannelFiltered("toutiao") == true) {
            LLog.d(TAG, "report filter: toutiao")
            return
        }
        if (TextUtils.isEmpty(name)) {
            LLog.d(TAG, "name is null")
            return
        }
        // The copy goes into a LinkedHashMap, so it keeps the key iteration order, and it drops
        // empty keys and values: {"a":"1","b":""} sends {"a":"1"}. A null map still sends the
        // event, with an empty JSON object.
        val map = parameters?.let { p ->
            val m: MutableMap<String, Any> = LinkedHashMap()
            for (key in p.keys) {
                val value = p[key]
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    // The non-null assertion holds because TextUtils.isEmpty returned false for
                    // this value.
                    m[key] = p[key]!!
                }
            }
            m
        } ?: mutableMapOf<String, Any>()
        AppLog.onEventV3(name, mapToJSONObject(map))
    }

    override fun reportLogin(user: AdUserInfo) {
        LLog.d(TAG, "reportLogin")
        val params = paramsProvider
        if (params?.isChannelFiltered("toutiao") == true) {
            LLog.d(TAG, "reportLogin filter: toutiao")
            return
        }
        // The login method string is fixed, and the user argument is not read.
        GameReportHelper.onEventLogin("login", true)

    }

    override fun reportRegister(user: AdUserInfo) {
        LLog.d(TAG, "reportRegister")
        val params = paramsProvider
        if (params?.isChannelFiltered("toutiao") == true) {
            LLog.d(TAG, "reportRegister filter: toutiao")
            return
        }
        // The register method is always "wechat", whatever the user's info.
        GameReportHelper.onEventRegister("wechat", true)

    }

    override fun reportWithRevenue(name: String, token: String?, currency: String, revenue: Double, parameters: Map<String, String>?) {
        LLog.d(TAG, "reportWithRevenue: ToutiaoReporter:$name")
        val params = paramsProvider
        if (params?.isChannelFiltered("toutiao") == true) {
            LLog.d(TAG, "reportWithRevenue filter: toutiao")
            return
        }
        // Pairs are joined as "=key=value" in key iteration order, so {"sku":"gem"} gives
        // "=sku=gem". Unlike report, this method has no empty-name check.
        val sb = StringBuilder()
        if (parameters != null && !parameters.isEmpty()) {
            for (key in parameters.keys) {
                val value = parameters[key]
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    sb.append("=").append(key)
                    sb.append("=").append(value)
                }
            }
        }
        if ("Purchase".equals(name, ignoreCase = true)) {
            // 购买类型
            GameReportHelper.onEventPurchase(name, "", sb.toString(), 1, "", currency, true, revenue.toInt())
        } else {
            val map = parameters?.let { p ->
                val m: MutableMap<String, Any> = LinkedHashMap()
                for (key in p.keys) {
                    val value = p[key]
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        m[key] = p[key]!!
                    }
                }
                m
            } ?: mutableMapOf<String, Any>()
            // These entries are written after the copied parameters, so they overwrite any
            // parameter keys named currency or revenue.
            map["currency"] = currency
            map["revenue"] = revenue
            AppLog.onEventV3(name, mapToJSONObject(map))
        }
    }

    /**
     * Entries are copied one by one with JSONObject.put, which throws JSONException for NaN or
     * infinite numbers. No try surrounds these callers, so that exception reaches them.
     */
    private fun mapToJSONObject(params: Map<String, *>): JSONObject {
        val message = JSONObject()
        for ((key, value) in params) {
            message.put(key, value)
        }
        return message
    }
}
