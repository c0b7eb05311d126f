// Stand-in for the publisher SDK's WeChat mini-program kit: it opens the mini program through the
// WeChat OpenSDK when the settings give a WeChat app id and WeChat is installed, and otherwise
// answers why it cannot.
package com.galnotra.sdk.gamekit.miniprogram

import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.strategy.minipro.MiniProReq
import com.galnotra.sdk.base.strategy.minipro.MiniProgramCallback
import com.galnotra.sdk.common.util.LLog
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object MiniProgramManager {
    private const val TAG = "MiniProgramManager"
    private const val WECHAT_PACKAGE = "com.tencent.mm"

    /** Result codes. */
    private const val OK = 0
    private const val ERR_NOT_INITIALISED = 1
    private const val ERR_NO_WECHAT_APP_ID = 2
    private const val ERR_WECHAT_NOT_INSTALLED = 3
    private const val ERR_SEND_FAILED = 4

    private val mainHandler get() = Handler(Looper.getMainLooper())

    /** Answers on the main thread. */
    fun startMiniProgram(req: MiniProReq, callback: MiniProgramCallback) {
        LLog.d(TAG, "startMiniProgram: id=${req.id}, path=${req.path}, ext=${req.ext}, state=${req.state}")
        val context = SDKConfig.getContext()
        val appId = SDKConfig.getConfigParams().wechatAppId
        val (code, message) = when {
            context == null -> ERR_NOT_INITIALISED to "SDK not initialised"
            appId.isEmpty() -> ERR_NO_WECHAT_APP_ID to "no WeChat app id in the settings"
            !isInstalled(context.packageManager) -> ERR_WECHAT_NOT_INSTALLED to "WeChat is not installed"
            else -> {
                val api = WXAPIFactory.createWXAPI(context, appId, false)
                val launch = WXLaunchMiniProgram.Req().apply {
                    userName = req.id
                    path = req.path
                    extData = req.ext
                    miniprogramType = when (req.state) {
                        "1" -> WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST
                        "2" -> WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
                        else -> WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                    }
                }
                if (api.sendReq(launch)) OK to "sent" else ERR_SEND_FAILED to "WeChat refused the request"
            }
        }
        mainHandler.post { callback.onResult(code, message) }
    }

    private fun isInstalled(pm: PackageManager): Boolean = try {
        pm.getPackageInfo(WECHAT_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
