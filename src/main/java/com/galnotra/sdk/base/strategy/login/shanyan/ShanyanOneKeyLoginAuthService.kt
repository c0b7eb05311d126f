/*
 * Wraps the vendor OneKeyLoginManager as a OneKeyLoginAuthService. init must succeed first; after
 * that, accelerate pre-fetches the number, launchAuthPage opens the authorization page, and close
 * dismisses it. Success is tracked in initSuccess, which only init sets and which gates accelerate
 * and launchAuthPage through isAvailable. The page is either a custom UI driven by the shared
 * ShanyanLoginUI object, when a uiDelegate is set, or the vendor's own page styled by configureUI.
 * Vendor result codes are mapped to CallResult values or OneKeyAuthListener calls, with code 1022
 * treated as success for both init and pre-fetch.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import android.content.Context
import android.util.TypedValue
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.account.interfaces.account.Vendor
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.widget.TextDrawable
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.plugin_login.login_shanyan.R
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject
import kotlin.math.roundToInt

open class ShanyanOneKeyLoginAuthService : OneKeyLoginAuthService {

    companion object {
        const val TAG = "ShanyanLoginManager"
    }

    /**
     * Referring to the ShanyanLoginUI object forces its initialization as soon as this service is
     * constructed.
     */
    init {
        ShanyanLoginUI
    }

    /**
     * Reads and writes go straight to ShanyanLoginUI.delegate, so every instance of this service
     * shares one delegate.
     */
    override var uiDelegate: OneKeyLoginUIDelegate? by ShanyanLoginUI::delegate

    override val uiStateFlow: StateFlow<OneKeyLoginAuthService.UIState>
        get() = ShanyanLoginUI.uiStateFlow

    /**
     * Application context saved by init and later handed to the UI; it stays null until init is
     * called.
     */
    @Volatile
    private var context: Context? = null

    /**
     * Volatile because the vendor init callback writes it while isAvailable may read it on other
     * threads.
     */
    @Volatile
    private var initSuccess = false

    /**
     * 1. 初始化 SDK
     */
    override fun init(
        context: Context,
        secret: String,
        callback: ResultCallback<Unit, Unit>
    ): Task {
        val task = ValueHolderTask<Unit>(callback)
        LLog.d(TAG, "init")
        this.context = context.applicationContext
        try {
            val curTimeMillis = System.currentTimeMillis()
            OneKeyLoginManager.getInstance().setDebug(SDKConfig.isDebug)
            OneKeyLoginManager.getInstance().init(
                context,
                secret
            ) { code, result ->
                LLog.d(TAG, "getInitStatus: ${System.currentTimeMillis() - curTimeMillis}ms, $code, $result")
                // Only vendor code 1022 counts as success; any other code is passed on as the
                // error code with an empty message.
                val success = code == 1022
                // Set before the callback runs, so the callback may already pre-fetch or open the
                // page.
                initSuccess = success
                if (success) {
                    callback.onComplete(CallResult.Success(Unit))
                } else {
                    LLog.re(TAG, "getInitStatusFail: $code, $result")
                    callback.onComplete(CallResult.Error(code, "", Unit))
                }
            }

        } catch (e: Throwable) {
            // Exceptions thrown synchronously by setDebug or init are reported as error -1 and
            // leave the service unavailable.
            LLog.re(TAG, "init error", e)
            initSuccess = false
            callback.onComplete(CallResult.Error(-1, "", Unit))
        }
        return task
    }

    /**
     * 2. 预取号
     */
    override fun accelerate(
        timeoutSec: Int,
        callback: ResultCallback<Unit, Unit>?
    ) {
        // Before a successful init the callback is told at once, as for a failed init.
        if (!isAvailable()) {
            callback?.onComplete(CallResult.Error(-1, "", Unit))
            return
        }

        LLog.d(TAG, "accelerate: start")

        // 设置预取号超时时间
        OneKeyLoginManager.getInstance().setTimeOutForPreLogin(timeoutSec)

        // Code 1022 reports success; any other code is forwarded with the vendor message, or with
        // an empty string when the message is null.
        OneKeyLoginManager.getInstance().getPhoneInfo { code, msg ->
            LLog.d(TAG, "getPhoneInfo: $code, $msg")
            if (code == 1022) {
                callback?.onComplete(CallResult.Success(Unit))
            } else {
                callback?.onComplete(CallResult.Error(code, msg ?: "", Unit))
            }
        }
    }

    /**
     * 3. 拉起一键登录授权页
     */
    override fun launchAuthPage(listener: OneKeyAuthListener) {
        // Without a successful init, the listener only learns that the page was not launched.
        if (!isAvailable()) {
            LLog.e(TAG, "launchAuth: not initialized")
            listener.onLaunchAuthPage(false)
            return
        }

        LLog.d(TAG, "launchAuthPage: start！ uiDelegate=$uiDelegate")
        // With a delegate set, the custom UI in ShanyanLoginUI is shown and keeps the listener for
        // its own results; otherwise the vendor page is styled and opened here.
        if (uiDelegate != null) {
            ShanyanLoginUI.oneKeyAuthListener = listener
            ShanyanLoginUI.show(context)
        } else {
            configureUI(context)
            val curTimeMillis = System.currentTimeMillis()
            // The launch listener gets the start time and the caller's listener; the second lambda
            // maps the final login result.
            OneKeyLoginManager.getInstance()
                .openLoginAuth(true,
                    ShanyanLaunchAuthPageListener(curTimeMillis, listener),
                    OneKeyLoginListener { code, msg ->
                        LLog.d(TAG, "getOneKeyLoginStatus: $code, $msg")
                        when (code) {
                            1000 -> {
                                try {
                                    // For code 1000 the message is parsed as JSON and its token
                                    // field is passed on; malformed JSON or a missing token ends
                                    // in onAuthFailed instead.
                                    val token = JSONObject(msg).getString("token")
                                    listener.onAuthSuccess(token)
                                } catch (e: Exception) {
                                    LLog.e(TAG, "getOneKeyLoginStatus: ", e)
                                    listener.onAuthFailed()
                                }
                            }

                            // Code 1011 is reported as a cancel; every other code is a failure and
                            // is logged.
                            1011 -> listener.onAuthCanceled()
                            else -> {
                                listener.onAuthFailed()
                                LLog.re(TAG, "getOneKeyLoginStatus: $code, $msg")
                            }
                        }
                    }
                )
        }
    }

    override fun close() {
        LLog.d(TAG, "close")
        OneKeyLoginManager.getInstance().finishAuthActivity()
    }

    override fun isAvailable(): Boolean {
        // Reflects only the latest init outcome, so a failed re-init makes the service unavailable
        // again.
        return initSuccess
    }

    override fun vendor(): Vendor {
        return Vendor.CHUANG_LAN
    }

    /**
     * Open so subclasses can restyle the vendor page; a null context skips configuration entirely.
     */
    protected open fun configureUI(context: Context?) {
        if (context == null) return
        val metrics = context.resources.displayMetrics

        // The logo slot shows a text drawable, with its 12 sp text size converted to pixels using
        // the display metrics.
        val limitDrawable = TextDrawable(
            "当前流量卡",
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, metrics),
            0xFF999999.toInt()
        )
        // The drawable's pixel size is turned back into dp by dividing by density; for example,
        // 120 px wide at density 3.0 gives 40 dp, which is rounded when set below.
        val logoWidthDp = limitDrawable.intrinsicWidth / metrics.density
        val logoHeightDp = limitDrawable.intrinsicHeight / metrics.density

        val builder: ShanYanUIConfig.Builder = ShanYanUIConfig.Builder()
        builder.setPrivacyState(false)
            .setNavText("免验证码登录")
            .setNavTextSize(18)
            .setNavTextBold(true)
            .setNavTextColor(0xFF333333.toInt())
            .setLogoOffsetY(24)
            .setLogoWidth(logoWidthDp.roundToInt())
            .setLogoHeight(logoHeightDp.roundToInt())
            .setLogoImgPath(limitDrawable)
            .setNumFieldOffsetY(50)
            .setNumberSize(29)
            .setNumberBold(true)
            .setNumberColor(0xFF333333.toInt())
            .setSloganOffsetY(105)
            .setSloganTextSize(12)
            .setPrivacyOffsetY(150)
            .setPrivacyOffsetGravityLeft(true)
            .setPrivacyOffsetX(47)
            .setPrivacyTextSize(12)
            .setPrivacyTextLineSpacing(0f, 1f)
            .setCheckBoxWH(16, 16)
            .setUncheckedImgPath(context.resources.getDrawable(R.drawable.lilith_sdk_common_checkbox_normal))
            .setCheckedImgPath(context.resources.getDrawable(R.drawable.lilith_sdk_common_checkbox_checked))
            .setcheckBoxOffsetXY(0, 8)
            .setLogBtnOffsetY(200)
            .setLogBtnText("一键登录")
            .setLogBtnImgPath(
                context.resources.getDrawable(R.drawable.lilith_park_sdk_selector_button_red_bg)
            )
            .setLogBtnBackgroundColor(0xFFD32F2F.toInt())

        val config: ShanYanUIConfig = builder.build()

        // The same config object is passed as both arguments, so both get identical styling.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(config, config)
    }
}
