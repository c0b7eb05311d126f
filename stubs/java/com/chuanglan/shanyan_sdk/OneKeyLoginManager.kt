// Stand-in for the one-key login vendor SDK (ShanYan): signs the user in with the phone's own
// number. No carrier gateway is reached here: init needs a network connection, pre-fetch and the
// page need cellular data, the number is the SIM's line-1 number when the app may read it, and the
// login button hands out a fresh token. Codes: 1022 init / pre-fetch done, 1023 not possible (the
// message says why), 1000 page opened / login done (result {"token":…}), 1011 the user went back.
package com.chuanglan.shanyan_sdk

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.widget.CheckBox
import com.chuanglan.shanyan_sdk.listener.ActionListener
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.chuanglan.shanyan_sdk.listener.InitListener
import com.chuanglan.shanyan_sdk.listener.LoginActivityStatusListener
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OnClickPrivacyListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.chuanglan.shanyan_sdk.view.OneKeyLoginActivity

class OneKeyLoginManager private constructor() {
    private var appContext: Context? = null
    private var initialized = false

    /** The number the page shows, read by pre-fetch (or by opening the page); "" when unreadable. */
    internal var phoneNumber: String? = null
    var portraitConfig: ShanYanUIConfig = ShanYanUIConfig.Builder().build()
        private set
    var landscapeConfig: ShanYanUIConfig = portraitConfig
        private set
    internal var privacyClickListener: OnClickPrivacyListener? = null
    internal var actionListener: ActionListener? = null
    internal var activityStatusListener: LoginActivityStatusListener? = null
    internal var openListener: OpenLoginAuthListener? = null

    /** The listener of the last openLoginAuth, which the page's login and back answer. */
    var oneKeyLoginListener: OneKeyLoginListener? = null
        private set
    internal var finishAfterLogin = true
    internal var authActivity: OneKeyLoginActivity? = null

    /** The open page's privacy box, or null when no page is open. */
    val privacyCheckBox: CheckBox?
        get() = authActivity?.privacyCheckBox

    /** Nothing is logged here, so there is no debug output to turn on. */
    fun setDebug(debug: Boolean) {
    }

    fun init(context: Context, appId: String, listener: InitListener) {
        require(appId.isNotBlank()) { "appId is empty" }
        appContext = context.applicationContext
        initialized = network(context) != null
        if (initialized) listener.getInitStatus(CODE_READY, "init done")
        else listener.getInitStatus(CODE_NOT_POSSIBLE, "no network connection")
    }

    /** Answers come at once here, so no pre-fetch can take too long. */
    fun setTimeOutForPreLogin(seconds: Int) {
    }

    fun getPhoneInfo(listener: GetPhoneInfoListener) {
        val failure = whyNot()
        if (failure != null) {
            listener.getPhoneInfoStatus(CODE_NOT_POSSIBLE, failure)
            return
        }
        phoneNumber = readNumber(appContext!!)
        listener.getPhoneInfoStatus(CODE_READY, "pre-fetch done")
    }

    fun setAuthThemeConfig(portrait: ShanYanUIConfig, landscape: ShanYanUIConfig) {
        portraitConfig = portrait
        landscapeConfig = landscape
    }

    fun setPrivacyOnClickListener(listener: OnClickPrivacyListener?) {
        privacyClickListener = listener
    }

    fun setActionListener(listener: ActionListener?) {
        actionListener = listener
    }

    fun setLoginActivityStatusListener(listener: LoginActivityStatusListener?) {
        activityStatusListener = listener
    }

    /** Opens the page; [finishAfterLogin] closes it once the login button has answered. */
    fun openLoginAuth(finishAfterLogin: Boolean, open: OpenLoginAuthListener, login: OneKeyLoginListener) {
        val failure = whyNot()
        if (failure != null) {
            open.getOpenLoginAuthStatus(CODE_NOT_POSSIBLE, failure)
            return
        }
        val context = appContext!!
        this.finishAfterLogin = finishAfterLogin
        openListener = open
        oneKeyLoginListener = login
        if (phoneNumber == null) phoneNumber = readNumber(context)
        context.startActivity(Intent(context, OneKeyLoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun finishAuthActivity() {
        authActivity?.finish()
    }

    private fun whyNot(): String? {
        val context = appContext
        return when {
            !initialized || context == null -> "not initialised"
            network(context)?.type != ConnectivityManager.TYPE_MOBILE -> "cellular data is off"
            else -> null
        }
    }

    @Suppress("DEPRECATION")
    private fun network(context: Context) =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.takeIf { it.isConnected }

    @Suppress("DEPRECATION")
    private fun readNumber(context: Context): String = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).line1Number ?: ""
    } catch (e: SecurityException) {
        ""
    }

    companion object {
        const val CODE_OPENED_OR_LOGGED_IN = 1000
        const val CODE_CANCELED = 1011
        const val CODE_READY = 1022
        const val CODE_NOT_POSSIBLE = 1023

        private val instance = OneKeyLoginManager()

        @JvmStatic
        fun getInstance(): OneKeyLoginManager = instance
    }
}
