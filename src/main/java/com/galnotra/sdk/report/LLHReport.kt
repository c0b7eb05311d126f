/*
 * Gathers reporting parameters and forwards client logs and attribution events to services looked
 * up from ServiceManager. sendClientLog validates its input and hands the upload to the short task
 * executor. sendDAPEvent logs the event and routes it either to the ad bridge, as a map from
 * buildAdEventParams, or to the DAP report service; for purchase events it may also commit the
 * order id. getGameServerReportParams collects device, app, locale and account fields into one
 * string map, which PaymentReporter also merges into payment logs. A service lookup can return
 * null, and the code then logs and drops the work instead of failing.
 */
package com.galnotra.sdk.report

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.adapi.AdParkBridgeService
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.report.DAPReportService
import com.galnotra.sdk.base.report.GameTrackService
import com.galnotra.sdk.base.report.PurchaseReportService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.report.dap.DAPEvent
import com.galnotra.sdk.report.dap.DAPPurchaseEvent
import com.galnotra.sdk.report.dap.DapBaseEvent

import org.json.JSONObject

object LLHReport {
    private const val TAG = "LLHReport"

    /**
     * The service is looked up on every access and is null when no account service is registered.
     */
    private val accountService: AccountService? get() = ServiceManager.getInstance()[AccountService::class.java]

    fun getSLSTagParam(context: Context): Map<String, String> {
        LLog.d(TAG, "getSLSTagParam")
        // Returns a mutable copy of the tags, or an empty map when GameTrackService is missing.
        val params = ServiceManager.getInstance()[GameTrackService::class.java]?.getSLSTagParam(context)?.toMutableMap()
        return params ?: mutableMapOf()
    }

    fun getSLSCommonParam(): Map<String, String> {
        LLog.d(TAG, "getSLSCommonParam")
        val params: MutableMap<String, String> = ServiceManager.getInstance()[GameTrackService::class.java]?.getSLSCommonParam()?.toMutableMap() ?: mutableMapOf()
        // svr_region is always written here and overrides any value from the track service. A
        // missing env id becomes "".
        params["svr_region"] = SDKConfig.getConfigParams().gmEnvId ?: ""
        return params
    }

    fun sendClientLog(type: String?, content: HashMap<String, String>?, withPlatCommonParams: Boolean = false) {
        // A null or blank type, or a null or empty content map, is rejected before any service
        // lookup.
        if (type.isNullOrBlank() || content.isNullOrEmpty()) {
            LLog.e(TAG, "sendClientLog, type or content is null")
            return
        }
        LLog.d(TAG, "sendClientLog, type = $type, withPlatCommonParams = $withPlatCommonParams")
        val swiftService = ServiceManager.getInstance()[GameTrackService::class.java]
        if (swiftService == null) {
            LLog.w(TAG, "sendClientLog. GameTrackService not found.")
            return
        }
        // The upload runs on the executor, so the calling thread only does the checks and logging
        // above.
        ThreadManager.getInstance().getShortTaskExecutor().execute { swiftService.sendClientLog(type, content, withPlatCommonParams) }
    }

    fun sendDAPEvent(event: DapBaseEvent) {
        if (event is DAPPurchaseEvent) {
            LLog.d(TAG, "sendDAPEvent, name = ${event.eventName}, currency = ${event.currency}, revenue = ${event.revenue}, orderId = ${event.orderId}")
            // A blank order id only triggers a warning, plus a toast in debug builds; the event
            // itself is still processed.
            if (event.orderId.isBlank()) {
                LLog.e(TAG, "sendDAPEvent: orderId is empty, please check your code!")
                if (SDKConfig.getConfigParams().isSDKDebug) {
                    val context = SDKConfig.getContext()
                    context?.run { Toasts.show(this, "!!!!!支付事件上报未传入订单号，请联系开发排查!!!!!") }
                }
            }
            // When the configuration reports purchases from DAP, purchase events stop here and
            // reach neither the ad bridge nor the DAP service.
            if (SDKConfig.getConfigParams().isReportPurchaseFromDap()) {
                LLog.d(TAG, "dap report purchase event, return")
                return
            }
        } else if (event is DAPEvent) {
            LLog.d(TAG, "sendDAPEvent, name = ${event.eventName}, params = ${event.params}")
        }
        // With the ad kit in use, events go only to the bridge, and no order is committed.
        if (SDKConfig.isUseAdKit) {
            val params = buildAdEventParams(event)
            val service = ServiceManager.getInstance()[AdParkBridgeService::class.java]
            if (service == null) {
                LLog.w(TAG, "isUseAdKit=true but AdEventService not available, dropping event")
                return
            }
            service.dispatch("track_event", params)
        } else {
            val swiftService = ServiceManager.getInstance()[DAPReportService::class.java]
            if (swiftService == null) {
                LLog.w(TAG, "sendDAPEvent. ReportService not found.")
            } else {
                swiftService.sendDAPEvent(event)
            }
            // The order is committed only for purchase events with a non-blank order id. This
            // happens after the DAP send attempt, even when the DAP service was missing.
            if (event is DAPPurchaseEvent && !SDKConfig.getConfigParams().isReportPurchaseFromDap && event.orderId.isNotBlank()) {
                val purchaseService = ServiceManager.getInstance()[PurchaseReportService::class.java]
                purchaseService?.commitOrder(event.orderId)
            }
        }
    }

    /**
     * Values keep their original types because the bridge takes Map<String, Any?>. event_params is
     * left out when the event's params are null or empty.
     */
    private fun buildAdEventParams(event: DapBaseEvent): Map<String, Any?> {
        val result = mutableMapOf<String, Any?>()

        // 通用字段：event_params
        event.params
            ?.takeIf { it.isNotEmpty() }
            ?.also { result["event_params"] = it }

        // 按事件类型拼装专属字段
        when (event) {
            is DAPPurchaseEvent -> {
                result["event_name"] = event.eventName
                result["revenue"] = event.revenue
                result["currency"] = event.currency
                result["order_id"] = event.orderId
            }
            is DAPEvent -> {
                result["event_name"] = event.eventName
            }
        }

        return result
    }

    fun getGameServerReportParams(context: Context): Map<String, String> {
        LLog.d(TAG, "getGameServerReportParams")
        val params = mutableMapOf<String, String>()
        val pm: PackageManager? = context.packageManager //packagemanager对象管理类
        // Flag 0 requests basic package info. A missing versionName yields an empty app_version.
        val pi: PackageInfo? = pm?.getPackageInfo(context.packageName, 0)
        val appFullVersion = pi?.versionName ?: ""
        val androidId = DeviceUtils.getAndroidId(context)
        // Only the session id lookup is guarded. A failure there logs a warning and sends an empty
        // log_session_id.
        val aliLogSessionId = runCatching { DeviceUtils.getAliLogSessionId() }.getOrElse { e ->
            LLog.w(TAG, "Failed to get log_session_id", e)
            ""
        }
        val googleAid = DeviceUtils.getGoogleAdIdFromCache(context)
        // The same value is written under both os and os_type.
        val osType = if (DeviceUtils.isHarmonyOS()) "harmony" else "android"
        params["game_id"] = SDKConfig.getConfigParams().gameId
        params["pkg"] = SDKConfig.getConfigParams().packName
        params["channel"] = SDKConfig.getConfigParams().channelId
        params["android_id"] = androidId
        params["google_aid"] = googleAid
        params["os"] = osType
        params["os_version"] = DeviceUtils.getOSVersion()
        params["app_version"] = appFullVersion
        params["device_model"] = DeviceUtils.getDeviceModel()
        params["language"] = SDKConfig.getLocale().let { DeviceUtils.getLilithLanguageCode(it) }
        // Without an account service or a signed-in user, these account fields are empty strings.
        params["lilith_id"] = accountService?.getCurrentUser()?.userInfo?.lilithId?:""
        params["sdk_region"] = accountService?.getCurrentUser()?.userInfo?.sdkServerRegion?:""
        // The SDK version is read from Android resources by name and falls back to "" if the
        // lookup returns null.
        params["sdk_version"] = AndroidResConfig.getConfigValue(
            context,
            "lilith_sdk_version_name",
            String::class.java,
            ""
        )?: ""
        params["os_type"] = osType
        params["open_id"] = accountService?.getCurrentUser()?.userInfo?.gmOpenId?:""
        // device_ext is a JSON object text that holds only the oaid read from shared preferences,
        // using the SDK's stored context rather than the context argument.
        params["device_ext"] = JSONObject().put("oaid", ReportUtil.getOaIdFromSp(SDKConfig.getContext())).toString()
        params["svr_region"] = SDKConfig.getConfigParams().gmEnvId ?: ""
        params["log_session_id"] = aliLogSessionId
        return params
    }

    /**
     * Same as calling the three-argument overload with withPlatCommonParams set to false.
     */
    fun sendClientLog(type: String?, content: HashMap<String, String>?) {
        sendClientLog(type, content, false)
    }
}
