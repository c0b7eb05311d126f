/*
 * GdtAdReporter forwards the SDK's lifecycle, channel and event callbacks to GDTAction and
 * ActionUtils. Each entry point first asks the AdParamsProvider whether the "gdt" channel is
 * filtered, and returns early if it is. start has to run first: it stores the AdContext that
 * reportRegister reads, and it initialises GDTAction with the app id and key from AdConfig before
 * any action is logged. Most failures from the tracking calls are caught and only logged, so
 * callers never see them.
 */
package com.galnotra.sdk.adkit.report.gdt

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.adkit.api.nullIfNotInWhite
import com.galnotra.sdk.adkit.model.AdUserInfo
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.adapi.AdSDKCallback
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.qq.gdt.action.ActionUtils
import com.qq.gdt.action.GDTAction
import com.tencent.vasdolly.helper.ChannelReaderUtil
import org.json.JSONException
import org.json.JSONObject

class GdtAdReporter(reportType: String) : BaseAdStrategy(reportType) {

    private val TAG = "GdtAdReporter"
    /**
     * Set only by start and null until then; while null, reportRegister skips its extra login call
     * and sends the SLS report with the flag false.
     */
    private var mAdContext: AdContext? = null
    private val LOGIN_METHOD = "Mobile"

    /**
     * This is looked up in ServiceManager on every read, so it can be null. Callers compare the
     * result with `== true`, which means a missing provider counts as not filtered.
     */
    private val paramsProvider: AdParamsProvider?
        get() = ServiceManager.getInstance().get(AdParamsProvider::class.java)

    /**
     * This is resolved on every read like paramsProvider; when it is null, the SLS report in
     * reportRegister is silently skipped.
     */
    private val adCallback: AdSDKCallback?
        get() = ServiceManager.getInstance().get(AdSDKCallback::class.java)

    override fun start(sdkContext: SDKContext, adContext: AdContext) {
        LLog.d(TAG, "initGdt")
        // The context is stored before the filter and null checks, so it is available to
        // reportRegister even when initialisation returns early.
        mAdContext = adContext
        val application = sdkContext.application
        try {
            val params = paramsProvider
            if (params?.isChannelFiltered("gdt") == true) {
                LLog.d(TAG, "onCreate filter: gdt")
                return
            }
            if (application == null) {
                LLog.d(TAG, "onCreate  ===application is null")
                return
            }
            // The id and key both come from the guangDianTong section of AdConfig; if either is
            // null or empty, GDTAction is never initialised.
            val adConfigInfo = AdConfig.adConfigInfo
            val actionSetID = adConfigInfo?.guangDianTong?.appId
            val appSecretKey = AdConfig.adConfigInfo?.guangDianTong?.appKey
            if (actionSetID.isNullOrEmpty() || appSecretKey.isNullOrEmpty()) {
                LLog.d(TAG, "actionSetID or appSecretKey is null")
                return
            }
            // The calls run in a fixed order: init, then start, then the first START_APP action.
            GDTAction.init(application, actionSetID, appSecretKey, "")
            GDTAction.start()
            GDTAction.logAction("START_APP")
        } catch (t: Exception) {
            LLog.e(TAG, "start error", t)
        }
    }

    override fun onGameActivityResume(activity: Activity) {
        try {
            if (paramsProvider?.isChannelFiltered("gdt") == true) {
                LLog.d(TAG, "onGameActivityResume filter: gdt")
                return
            }
            // START_APP is logged again on every resume, in addition to the single one logged by
            // start.
            GDTAction.logAction("START_APP")
        } catch (e: Exception) {
            LLog.w(TAG, "onGameActivityResume error!", e)
        }
    }

    /**
     * 获取渠道号
     */
    override fun initChannelInfo(context: Context) {
        val params = paramsProvider
        if (params?.isChannelFiltered("gdt") == true) {
            LLog.d("GDTReport", "onCreateOtherInfo filter: gdt")
            return
        }
        try {
            // The channel is read from the installed package and then handed to the provider to
            // store; it is also sent as a trace log.
            val gdtChannel = ChannelReaderUtil.getChannel(context)
            paramsProvider?.saveChannelInfo(gdtChannel)
            LLog.reportTraceLog("lilith_dap_channel", gdtChannel)
        } catch (e: Exception) {
            LLog.re(TAG, "onCreateOtherInfo: $e")
        }
    }

    override fun report(name: String, token: String?, parameters: Map<String, String>?) {
        try {
            val params = paramsProvider
            if (params?.isChannelFiltered("gdt") == true) {
                LLog.d(TAG, "report filter: gdt")
                return
            }
            LLog.d(TAG, "report====$name")
            if (TextUtils.isEmpty(name)) {
                return
            }
            // Keys and values are copied unfiltered, unlike in reportWithRevenue.
            val jsonObject = JSONObject(parameters)
            LLog.d(TAG, "jsonObject====$jsonObject")
            // An event whose parameter map is empty is not sent at all; it is only logged.
            if (jsonObject.length() > 0) {
                GDTAction.logAction(name, jsonObject)
            } else {
                LLog.d(TAG, "report param is null")
            }
        } catch (e: Exception) {
            LLog.w(TAG, "report error!", e)
        }
    }

    override fun reportWithRevenue(name: String, token: String?, currency: String, revenue: Double, parameters: Map<String, String>?) {
        val params = paramsProvider
        if (params?.isChannelFiltered("gdt") == true) {
            LLog.d(TAG, "reportWithRevenue filter: gdt")
            return
        }
        LLog.d(TAG, "reportWithRevenue name: $name")
        if (TextUtils.isEmpty(name)) {
            return
        }
        val sb = StringBuilder()
        // Non-empty pairs are joined in key iteration order, each prefixed with "=", so
        // {"sku":"gem","n":"2"} becomes "=sku=gem=n=2". That string is used as content_id.
        if (parameters != null && !parameters.isEmpty()) {
            for (key in parameters.keys) {
                val paramValue = parameters[key]
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(paramValue)) {
                    sb.append("=").append(key).append("=").append(paramValue)
                }
            }
        }
        val revenueParams = JSONObject()
        // The revenue is converted to hundredths and truncated to an Int, so 12.5 becomes 1250.
        val value = (revenue * 100).toInt()
        val parameterString = sb.toString()
        try {
            revenueParams.putOpt("content_type", name)
            revenueParams.putOpt("content_name", "")
            revenueParams.putOpt("content_id", parameterString)
            revenueParams.putOpt("content_number", 1)
            revenueParams.putOpt("payment_channel", "")
            revenueParams.putOpt("real_currency_type", currency)
            revenueParams.putOpt("is_success", true)
            revenueParams.putOpt("value", value)
        } catch (e: JSONException) {
            LLog.w(TAG, "reportWithRevenue error!", e)
        }
        try {
            LLog.d(TAG, "json====$revenueParams")
            // A name equal to "Purchase" in any letter case goes to ActionUtils.onPurchase with
            // the same values passed positionally. In that case revenueParams is only written to
            // the log.
            if ("Purchase".equals(name, ignoreCase = true)) {
                ActionUtils.onPurchase(name, "", parameterString, 1, "", currency, value, true)
            } else {
                GDTAction.logAction(name, revenueParams)
            }
        } catch (e: Exception) {
            LLog.w(TAG, "e $e")
        }
    }

    override fun reportRegister(user: AdUserInfo) {
        try {
            val params = paramsProvider
            if (params?.isChannelFiltered("gdt") == true) {
                LLog.d(TAG, "reportRegister filter: gdt")
                return
            }
            LLog.reportTraceLog("GDTReport", "reportRegister==main==")
            // Registration is always reported. The login call that follows happens only when a
            // context is present and nullIfNotInWhite returns non-null for "sdklogin".
            ActionUtils.onRegister(LOGIN_METHOD, true)
            if (mAdContext != null && nullIfNotInWhite(this, mAdContext!!, "sdklogin") != null) {
                ActionUtils.onLogin(LOGIN_METHOD, true)
            }
            val appId = AdConfig.adConfigInfo?.appInfo?.appId ?: ""
            // With appId "100" and appUid 42 this gives "100-42"; when no appId is configured it
            // becomes "-42".
            val cuid = "$appId-${user.appUid}"
            // The flag is false when start has not yet supplied a context.
            val needReportSLS = mAdContext?.needReport(reportType, "sdklogin") ?: false

            LLog.d(TAG, "dap to sls report login event.")
            adCallback?.thirdSLSReport(reportType, "sdklogin", mapOf(
                    "id" to cuid,
                    "lastLoginTime" to user.lastLoginTime.toString()
            ), 0, needReportSLS
            )
        } catch (e: Exception) {
            LLog.w(TAG, "reportRegister error!", e)
        }
    }

    override fun reportLogin(user: AdUserInfo) {
        try {
            val params = paramsProvider
            if (params?.isChannelFiltered("gdt") == true) {
                LLog.d(TAG, "reportLogin filter: gdt")
                return
            }
            LLog.reportTraceLog("GDTReport", "reportLogin==main==")
            // Only the login action is sent here; unlike reportRegister, there is no SLS report
            // and no user data.
            ActionUtils.onLogin(LOGIN_METHOD, true)
        } catch (e: Exception) {
            LLog.w(TAG, "reportLogin error!", e)
        }
    }
}
