/*
 * Sets up and opens the Shanyan one-key login page as a themed dialog, and forwards its results to
 * whatever OneKeyAuthListener is set at callback time. show builds a ShanYanUIConfig from the
 * delegate's hooks, falling back to bundled resources. It registers that config and the privacy,
 * action and activity-status listeners on the OneKeyLoginManager singleton, then opens the page.
 * State lives in mutable fields of this object: delegate and oneKeyAuthListener should be set
 * before show, and other code must set currentActivity so the custom panels and the clear button
 * can use it. clearUIConfig replaces the registration with an empty config and null listeners.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.view.ViewCompat

import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.tool.CLCustomViewSetting
import com.chuanglan.shanyan_sdk.tool.ConfigPrivacyBean
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginShellSizeMetrics
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.base.ui.GamepadInputInstaller
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.plugin_login.login_shanyan.R

import kotlinx.coroutines.flow.MutableStateFlow

import org.json.JSONObject

internal object ShanyanLoginUI {
    private const val TAG = "Shanyan"

    /**
     * Starts as Inactive; no code in this object writes a new value.
     */
    val uiStateFlow = MutableStateFlow<OneKeyLoginAuthService.UIState>(
        OneKeyLoginAuthService.UIState.Inactive
    )
    /**
     * Read by the panel attach callbacks, the clear button and ensurePrivacyState. While it is
     * null, the panels stay unfilled, the clear button only calls onClearInput, and
     * ensurePrivacyState returns true.
     */
    var currentActivity: Activity? = null

    var gamepadInputInstallation: GamepadInputInstaller? = null

    var oneKeyAuthListener: OneKeyAuthListener? = null
    var delegate: OneKeyLoginUIDelegate? = null

    /**
     * Written on each configureUI run that has a context, including null when the delegate
     * supplies no metrics.
     */
    var lastShellMetrics: OneKeyLoginShellSizeMetrics? = null

    /**
     * Only code 1000 reports a successful launch; every other code is passed on as false. The
     * listener field is read when the callback fires, so a listener assigned after show still gets
     * the result.
     */
    private val shanyanOpenLoginAuthListener = OpenLoginAuthListener { code, result ->
        LLog.i(TAG, "getOpenLoginAuthStatus: $code, $result")
        oneKeyAuthListener?.onLaunchAuthPage(code == 1000)
    }

    // 1000: authorized, 1011: canceled by the user, anything else: failed
    private val shanyanOneKeyLoginListener = OneKeyLoginListener { code, result ->
        LLog.i(TAG, "getOneKeyLoginStatus: $code, $result")
        // Reads the field once so every branch below reports to the same listener.
        val listener = oneKeyAuthListener
        when (code) {
            1000 -> try {
                // A 1000 result that is not JSON, or has no "token" string, throws here and is
                // reported through onAuthFailed instead.
                val token = JSONObject(result).getString("token")
                listener?.onAuthSuccess(token)
            } catch (e: Exception) {
                LLog.e(TAG, "getOneKeyLoginStatus: ", e)
                listener?.onAuthFailed()
            }

            1011 -> listener?.onAuthCanceled()
            else -> listener?.onAuthFailed()
        }
    }

    /**
     * The getter fetches the SDK singleton on every access rather than caching it.
     */
    private val shanyanLoginManager: OneKeyLoginManager
        get() = OneKeyLoginManager.getInstance()

    /**
     * A delegate hook wins when both the delegate and the hook are non-null; otherwise the bundled
     * resource is used. The four functions below follow the same rule.
     */
    private fun backgroundDrawable(context: Context): Drawable =
        delegate?.onGetBackgroundDrawable?.invoke(context)
            ?: context.resources.getDrawable(R.drawable.lilith_sdk_modal_bg)

    private fun buttonBackgroundDrawable(context: Context): Drawable =
        delegate?.onGetButtonBackgroundDrawable?.invoke(context)
            ?: context.resources.getDrawable(R.drawable.lilith_sdk_btn_primary)

    private fun primaryTextColor(context: Context): Int =
        delegate?.onGetPrimaryTextColor?.invoke(context)
            ?: context.resources.getColor(R.color.lilith_sdk_primary_text_color)

    private fun linkColor(context: Context): Int =
        delegate?.onGetLinkColor?.invoke(context)
            ?: context.resources.getColor(R.color.lilith_sdk_theme_color)

    private fun buttonTextColor(context: Context): Int =
        delegate?.onGetButtonTextColor?.invoke(context)
            ?: context.resources.getColor(R.color.lilith_sdk_btn_primary_text_color)

    /**
     * A size from the metrics is used as is; otherwise the resource pixel size is converted, e.g.
     * 42 px at density 3.0 gives 14.5, truncated to 14 dp.
     */
    private fun privacyTextSizeDp(context: Context, metrics: OneKeyLoginShellSizeMetrics?): Int =
        if (metrics != null) metrics.privacyTextSizeDp
        else pxToDp(context, context.resources.getDimensionPixelOffset(R.dimen.lilith_sdk_font_size_body_primary))

    private fun buttonTextSizeDp(context: Context, metrics: OneKeyLoginShellSizeMetrics?): Int =
        if (metrics != null) metrics.buttonTextSizeDp
        else pxToDp(context, context.resources.getDimensionPixelOffset(R.dimen.lilith_sdk_font_size_button_primary))

    fun show(context: Context?) {
        // Must run before openLoginAuth so the page opens with this config; with a null context it
        // returns early and the page uses whatever config the manager already holds.
        configureUI(context)
        shanyanLoginManager.openLoginAuth(false, shanyanOpenLoginAuthListener, shanyanOneKeyLoginListener)
    }

    private fun configureUI(context: Context?) {
        if (context == null) {
            return
        }
        // Wraps the caller's context in the SDK theme, so every resource and inflation below
        // resolves against that theme.
        val themedContext = ContextThemeWrapper(context, R.style.Theme_LilithSDK)
        val r = themedContext.resources
        val shellMetrics = delegate?.onGetShellSizeMetrics?.invoke(themedContext)
        lastShellMetrics = shellMetrics

        val dialogWidth = shellMetrics.dialogWidth
        val contentPadding = shellMetrics.contentPadding
        // The button spans the dialog minus padding on both sides, e.g. dialogWidth 320 and
        // contentPadding 24 give 272.
        val buttonWidth = dialogWidth - (contentPadding * 2)
        val paddingPx = themedContext.dp2px(contentPadding)

        // Each delegate privacy entry becomes a link bean; with no delegate or no hook, the list
        // is empty.
        val privacyItems = delegate?.onGetPrivacyList?.invoke(themedContext)?.map { item ->
            ConfigPrivacyBean(item.text, item.url)
        } ?: emptyList()
        // Only the final privacy entry gets an empty middle string; earlier entries keep whatever
        // the bean holds by default.
        privacyItems.lastOrNull()?.setMidStr("")

        // Trailing privacy text that embeds the app's label from the package manager; a delegate
        // suffix is appended after it.
        var controlText = "，并授权${themedContext.applicationInfo.loadLabel(themedContext.packageManager)}获取本机号码。"
        delegate?.onGetPrivacyTextSuffix?.invoke(themedContext)?.let { suffix ->
            controlText += suffix
        }

        // The login button shows an empty label when the delegate provides no text.
        val finalButtonText = delegate?.onGetButtonText?.invoke(themedContext) ?: ""

        val themeConfig = CLCustomViewSetting().apply {
            // The title panel is inflated empty and filled by onCreateTitlePanel, which receives
            // the activity, the container and ensurePrivacyState so the delegate's views can check
            // consent first.
            view = View.inflate(themedContext, R.layout.lilith_sdk_shanyan_title_panel, null).apply {
                // The panel content needs an activity, so it is created once the panel is attached
                if (ViewCompat.isAttachedToWindow(this)) {
                    currentActivity?.let {
                        val childView = delegate?.onCreateTitlePanel?.invoke(it, this as ViewGroup, ::ensurePrivacyState)
                        if (childView != null) {
                            (this as ViewGroup).addView(childView)
                        } else {
                            // If the delegate returns no view, the empty container is hidden so it
                            // takes up no space.
                            visibility = View.GONE
                        }
                    }
                } else {
                    val thisView = this
                    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) {
                            // Removes itself first so the panel is filled at most once, even if
                            // the view is attached again.
                            thisView.removeOnAttachStateChangeListener(this)
                            currentActivity?.let {
                                val childView = delegate?.onCreateTitlePanel?.invoke(it, thisView as ViewGroup, ::ensurePrivacyState)
                                if (childView != null) {
                                    (thisView as ViewGroup).addView(childView)
                                } else {
                                    thisView.visibility = View.GONE
                                }
                            }
                        }

                        override fun onViewDetachedFromWindow(v: View) {

                        }
                    })
                }
            }
            isFinish = false
            setType(true)
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            addHorizontalRule(RelativeLayout.CENTER_HORIZONTAL)
            addVerticalRule(RelativeLayout.ALIGN_PARENT_TOP)
        }

        // Overlays the SDK's number field: the same height and the same numFieldOffsetY (converted
        // to px as the top margin), so the decoration lines up with the drawn number.
        val numberInputDecorationConfig = CLCustomViewSetting().apply {
            view = createInputDecoration(themedContext)
            isFinish = false
            setType(false)
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = shellMetrics.inputFieldHeight
            setMargins(paddingPx, themedContext.dp2px(shellMetrics.numFieldOffsetY), paddingPx, 0)
            addHorizontalRule(RelativeLayout.CENTER_HORIZONTAL)
            addVerticalRule(RelativeLayout.ALIGN_PARENT_TOP)
        }

        // Works like the title panel but calls onCreateBottomPanel, with bottomGap as its top
        // margin.
        val bottomPanelConfig = CLCustomViewSetting().apply {
            view = View.inflate(themedContext, R.layout.lilith_sdk_shanyan_bottom_panel, null).apply {
                if (ViewCompat.isAttachedToWindow(this)) {
                    currentActivity?.let {
                        val childView = delegate?.onCreateBottomPanel?.invoke(it, this as ViewGroup, ::ensurePrivacyState)
                        if (childView != null) {
                            (this as ViewGroup).addView(childView)
                        } else {
                            visibility = View.GONE
                        }
                    }
                } else {
                    val thisView = this
                    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) {
                            thisView.removeOnAttachStateChangeListener(this)
                            currentActivity?.let {
                                val childView = delegate?.onCreateBottomPanel?.invoke(it, thisView as ViewGroup, ::ensurePrivacyState)
                                if (childView != null) {
                                    (thisView as ViewGroup).addView(childView)
                                } else {
                                    thisView.visibility = View.GONE
                                }
                            }
                        }

                        override fun onViewDetachedFromWindow(v: View) {

                        }
                    })
                }
            }
            isFinish = false
            setType(false)
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setMargins(paddingPx, themedContext.dp2px(shellMetrics.bottomGap), paddingPx, 0)
            addHorizontalRule(RelativeLayout.CENTER_HORIZONTAL)
        }

        // Hides or zeroes the SDK's own navigation text, return icon, slogan and logo, so only the
        // custom views, number field, privacy line and button remain. Sizes are read as dp. The
        // privacy checkbox starts unchecked with the SDK's tip disabled, so an unchecked box only
        // surfaces through ensurePrivacyState and the delegate's onAlertPrivacyState.
        val uiConfig = ShanYanUIConfig.Builder()
            .setTextSizeIsdp(true)
            .setDialogTheme(true, dialogWidth, 300, 0, 0, false)
            .setFullScreen(true)
            .setAuthBGImgPath(backgroundDrawable(themedContext))
            .addCustomView(themeConfig)
            .addCustomView(numberInputDecorationConfig)
            .addCustomView(bottomPanelConfig)
            .setNavReturnImgHidden(true)
            .setNavText("")
            .setSloganHidden(true)
            .setLogoWidth(0)
            .setLogoHeight(0)
            .setNumFieldOffsetY(shellMetrics.numFieldOffsetY)
            .setNumFieldHeight(shellMetrics.inputFieldHeight)
            .setNumberSize(shellMetrics.inputTextSize)
            .setNumberBold(true)
            .setNumberColor(primaryTextColor(themedContext))
            .setPrivacyActivityEnabled(false)
            .setMorePrivacy(privacyItems)
            .setPrivacyText("同意", "和", "", "", controlText)
            .setPrivacyOffsetX(contentPadding)
            .setPrivacyOffsetY(shellMetrics.privacyOffsetY)
            .setPrivacyState(false)
            .setPrivacyOffsetGravityLeft(true)
            .setAppPrivacyColor(primaryTextColor(themedContext), linkColor(themedContext))
            .setPrivacyTextSize(privacyTextSizeDp(themedContext, shellMetrics))
            .setCheckBoxTipDisable(true)
            .setcheckBoxOffsetXY(0, 0)
            .setCheckBoxMargin(CHECK_BOX_EDGE_MARGIN_DP, CHECK_BOX_EDGE_MARGIN_DP, 0, CHECK_BOX_EDGE_MARGIN_DP)
            .setCheckBoxWH(
                shellMetrics.privacyCheckBoxSize,
                shellMetrics.privacyCheckBoxSize
            )
            .setCheckedImgPath(r.getDrawable(R.drawable.lilith_sdk_checkbox_checked))
            .setUncheckedImgPath(r.getDrawable(R.drawable.lilith_sdk_checkbox_unchecked))
            .setLogBtnOffsetY(127)
            .setLogBtnWidth(buttonWidth)
            .setLogBtnHeight(shellMetrics.buttonHeight)
            .setLogBtnText(finalButtonText)
            .setLogBtnTextBold(true)
            .setLogBtnTextColor(buttonTextColor(themedContext))
            .setLogBtnTextSize(buttonTextSizeDp(themedContext, shellMetrics))
            .setLogBtnImgPath(buttonBackgroundDrawable(themedContext))
            .setLoadingView(RelativeLayout(themedContext))
            .build()
        shanyanLoginManager.also {
            // The same config goes in both arguments; the listeners are new instances on each call
            // and replace any set earlier.
            it.setAuthThemeConfig(uiConfig, uiConfig)
            it.setPrivacyOnClickListener(ShanyanOnClickPrivacyListener())
            it.setActionListener(ShanyanActionListener())
            it.setLoginActivityStatusListener(ShanyanLoginActivityListener())
        }
    }

    /**
     * Builds the number decoration, using the delegate's input background when it gives one.
     */
    private fun createInputDecoration(context: Context): View {
        val view = View.inflate(context, R.layout.lilith_sdk_shanyan_input_decoration, null)
        delegate?.onGetInputBackgroundDrawable?.invoke(context)?.let {
            view.background = it
        }
        view.findViewById<View>(R.id.clearButton).apply {
            isFocusable = true
            // Clearing the input closes the auth page with no exit animation, then tells the
            // delegate, handing control back to its own input flow.
            setOnClickListener {
                currentActivity?.apply {
                    finish()
                    overridePendingTransition(0, 0)
                }
                delegate?.onClearInput?.invoke()
            }
        }
        return view
    }

    fun clearUIConfig() {
        // An empty builder config, plus null listeners, drops this object's views and callbacks
        // from the manager.
        val uiConfig = ShanYanUIConfig.Builder().build()
        shanyanLoginManager.also {
            it.setAuthThemeConfig(uiConfig, uiConfig)
            it.setPrivacyOnClickListener(null)
            it.setActionListener(null)
            it.setLoginActivityStatusListener(null)
        }
    }

    /**
     * Returns false only when an activity is known and the SDK's checkbox is unchecked, after
     * letting the delegate alert the user; no checkbox, no activity, or a checked box all give
     * true.
     */
    fun ensurePrivacyState(): Boolean {
        val activity = currentActivity
        return shanyanLoginManager.privacyCheckBox?.let { checkBoxView ->
            if (activity != null && !checkBoxView.isChecked) {
                delegate?.onAlertPrivacyState?.invoke(activity, checkBoxView)
                // Non-local return: leaves ensurePrivacyState with false instead of yielding a
                // value from the let block.
                return false
            }
            true
        } ?: true
    }

    /**
     * Adding 0.5 before truncation rounds positive values half up.
     */
    private fun pxToDp(context: Context, px: Int): Int =
        (px / context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Checkbox margin in dp on the left, top and bottom edges; the right margin is passed as 0.
     */
    const val CHECK_BOX_EDGE_MARGIN_DP = 5
}
