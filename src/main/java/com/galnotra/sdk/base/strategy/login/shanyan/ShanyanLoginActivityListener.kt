/*
 * Listens to the one-key login page's lifecycle and resizes its views from size metrics supplied
 * by the host. On creation it stores the activity and an Active state in ShanyanLoginUI, replaces
 * the gamepad input installation and lays the page out once. It then attaches a zero-size helper
 * view whose configuration callback redoes the layout with the new Configuration. adjustLayout
 * resolves the metrics once and passes them to five adjusters, which stack the privacy row, login
 * button and bottom panel with RelativeLayout BELOW rules. On destruction it clears the shared
 * ShanyanLoginUI state and then publishes Inactive.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import android.app.Activity
import android.content.res.Configuration
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.chuanglan.shanyan_sdk.listener.LoginActivityStatusListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginShellSizeMetrics
import com.galnotra.sdk.base.ui.GamepadInputInstaller
import com.galnotra.sdk.plugin_login.login_shanyan.R

/**
 * 闪验登录页面监听器。
 *
 * 通过 LoginActivityStatusListener 监听登录页面生命周期，
 * 在页面创建及配置变化时动态调整登录页面布局。
 */
internal class ShanyanLoginActivityListener : LoginActivityStatusListener {

    override fun onActivityCreated(activity: Activity) {
        ShanyanLoginUI.currentActivity = activity
        ShanyanLoginUI.uiStateFlow.tryEmit(OneKeyLoginAuthService.UIState.Active)
        // Any earlier installation is uninstalled first, so only the one bound to this activity
        // stays active.
        ShanyanLoginUI.gamepadInputInstallation?.uninstall()
        ShanyanLoginUI.gamepadInputInstallation = GamepadInputInstaller.install(activity)

        adjustLayout(activity)

        // The helper view only relays configuration changes: with 0×0 layout params it takes no
        // space, and each change reruns adjustLayout with that new Configuration.
        val helperView = ConfigurationHelperView(activity)
        helperView.setOnConfigurationChangedListener { newConfig ->
            adjustLayout(activity, newConfig)
        }
        activity.addContentView(helperView, ViewGroup.LayoutParams(0, 0))
    }

    /**
     * The state is cleared before Inactive is emitted, so observers of that state find the
     * activity, listener and UI config already released.
     */
    override fun onActivityDestroyed(activity: Activity) {
        ShanyanLoginUI.gamepadInputInstallation?.uninstall()
        ShanyanLoginUI.gamepadInputInstallation = null
        ShanyanLoginUI.currentActivity = null
        ShanyanLoginUI.oneKeyAuthListener = null
        ShanyanLoginUI.clearUIConfig()
        ShanyanLoginUI.uiStateFlow.tryEmit(OneKeyLoginAuthService.UIState.Inactive)
    }

    /**
     * 统一入口：把 Host 的 ShellSizeMetrics 转成实际 View 修改。
     * 使用 [newConfig]（为 null 时取当前配置）创建 themed Context 查询 metrics，
     * 查询不到时沿用上一次的 metrics。
     */
    private fun adjustLayout(activity: Activity, newConfig: Configuration? = null) {
        // 为目标朝向创建 themed Context，确保 DIMEN 资源按新朝向应用
        val config = newConfig ?: activity.resources.configuration
        val configContext = activity.createConfigurationContext(config)
        // The theme wrapper lets the host callback resolve theme attributes against
        // R.style.Theme_LilithSDK on top of the configuration context.
        val themedContext = ContextThemeWrapper(
            configContext,
            R.style.Theme_LilithSDK
        )

        // If there is no delegate, no callback, or the callback returns null, the last cached
        // metrics are used, and these may be null too. The getters then fall back to their
        // built-in defaults.
        val metrics = ShanyanLoginUI.delegate
            ?.onGetShellSizeMetrics?.invoke(themedContext)
            ?.also { ShanyanLoginUI.lastShellMetrics = it }
            ?: ShanyanLoginUI.lastShellMetrics

        val contentPaddingPx = activity.dp2px(getContentPadding(metrics))
        val contentPaddingBottomPx = activity.dp2px(getContentPaddingBottom(metrics))
        // This stays in dp and is converted once later. With the defaults it is 340 - 15 * 2 = 310
        // dp, so the button plus its two side margins fills the dialog width.
        val loginButtonWidthDp = getDialogWidth(metrics) - getContentPadding(metrics) * 2

        // The privacy include and the login button go to non-null parameters, so both must exist
        // in the layout. The bottom panel may be absent and is passed on as nullable.
        val privacyViewInclude = activity.findViewById<View>(R.id.shanyan_view_privacy_include)
        val loginBtn = activity.findViewById<View>(R.id.shanyan_view_bt_one_key_login)
        val bottomPanel = activity.findViewById<View?>(R.id.bottomPanel)

        adjustWindowAndBody(activity, metrics, contentPaddingBottomPx)
        adjustNumberField(activity, metrics)
        adjustPrivacyRow(activity, privacyViewInclude, metrics)
        adjustLoginButton(activity, loginBtn, privacyViewInclude, metrics, loginButtonWidthDp, contentPaddingPx)
        adjustBottomPanel(activity, bottomPanel, loginBtn, metrics)
    }

    /**
     * 调整窗口大小、标题栏、内容区间距。
     */
    private fun adjustWindowAndBody(
        activity: Activity,
        shellMetrics: OneKeyLoginShellSizeMetrics?,
        contentPaddingBottomPx: Int
    ) {
        val window = activity.window
        if (window != null) {
            val layoutParams = window.attributes
            layoutParams.width = activity.dp2px(getDialogWidth(shellMetrics))
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // The attributes are assigned back because only that call makes the window apply the
            // changed width and height.
            window.attributes = layoutParams
        }

        val navigationBarLayout = activity.findViewById<View>(R.id.shanyan_view_navigationbar_include)
        val navigationBarParams = navigationBarLayout.layoutParams
        navigationBarParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Layout params are assigned back here and below because setLayoutParams is what requests
        // a new layout.
        navigationBarLayout.layoutParams = navigationBarParams

        val loginBodyLayout = activity.findViewById<View>(R.id.shanyan_view_login_boby)
        // Only the bottom padding is replaced. The other three sides keep their current values.
        loginBodyLayout.setPadding(
            loginBodyLayout.paddingLeft,
            loginBodyLayout.paddingTop,
            loginBodyLayout.paddingRight,
            contentPaddingBottomPx
        )
        val loginBodyParams = loginBodyLayout.layoutParams
        loginBodyParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        loginBodyLayout.layoutParams = loginBodyParams

        val titleVerticalPaddingPx = activity.dp2px(getTitleBarPaddingVertical(shellMetrics))
        // The title panel is optional. Only its first child gets the vertical padding, with the
        // same value top and bottom (12 dp by default).
        val titlePanel = activity.findViewById<ViewGroup?>(R.id.titlePanel)
        if (titlePanel != null) {
            val titleBar = titlePanel.getChildAt(0)
            if (titleBar != null) {
                titleBar.setPadding(
                    titleBar.paddingLeft,
                    titleVerticalPaddingPx,
                    titleBar.paddingRight,
                    titleVerticalPaddingPx
                )
            }
        }
    }

    /**
     * 调整手机号输入框区域。
     */
    private fun adjustNumberField(
        activity: Activity,
        shellMetrics: OneKeyLoginShellSizeMetrics?
    ) {
        val fieldHeightPx = activity.dp2px(getInputFieldHeight(shellMetrics))
        val numberInput = activity.findViewById<View?>(R.id.shanyan_view_tv_per_code)
        (numberInput as? TextView)?.apply {
            // COMPLEX_UNIT_DIP sizes the text in dp rather than sp, so it does not follow the
            // system font scale.
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, getInputTextSize(shellMetrics).toFloat())
            gravity = Gravity.CENTER
        }
        // The height is set even when the view is not a TextView.
        numberInput?.let {
            val params = it.layoutParams
            params.height = fieldHeightPx
            it.layoutParams = params
        }

        val clearBtn = activity.findViewById<View?>(R.id.clearButton)
        // The clear button's parent gets the same height as the number field, so the two rows line
        // up.
        val clearBtnParent = clearBtn?.parent as? View
        if (clearBtnParent != null) {
            val params = clearBtnParent.layoutParams
            params.height = fieldHeightPx
            clearBtnParent.layoutParams = params
        }
    }

    /**
     * 调整隐私协议区域（复选框 + 文本）。
     */
    private fun adjustPrivacyRow(
        activity: Activity,
        privacyViewInclude: View,
        shellMetrics: OneKeyLoginShellSizeMetrics?
    ) {
        val privacyText = activity.findViewById<TextView>(R.id.shanyan_view_privacy_text)
        val privacyCheckBox = activity.findViewById<CheckBox>(R.id.shanyan_view_privacy_checkbox)

        val privacyViewIncludeParams = privacyViewInclude.layoutParams
        privacyViewIncludeParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        privacyViewInclude.layoutParams = privacyViewIncludeParams

        // With the padding cleared and includeFontPadding turned off below, the text's height
        // comes only from its lines plus the 2 dp extra spacing per line.
        privacyText.setPadding(0, 0, 0, 0)

        privacyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getPrivacyTextSize(shellMetrics).toFloat())

        privacyText.setLineSpacing(activity.dp2px(2).toFloat(), 1f)
        privacyText.includeFontPadding = false

        // 关闭 chws 字体特性（标点的上下文半角间距调整）
        privacyText.fontFeatureSettings = "chws off"

        // 点击文字时联动切换复选框
        privacyText.isFocusable = true
        // performClick toggles the checkbox and runs its own click listener, just as a tap on the
        // box would.
        privacyText.setOnClickListener {
            privacyCheckBox.performClick()
        }

        privacyCheckBox.isFocusable = true
        val checkBoxSizePx = activity.dp2px(getPrivacyCheckBoxSize(shellMetrics))
        val checkBoxMarginEndPx = activity.dp2px(getPrivacyCheckBoxGap(shellMetrics))
        // The cast requires the checkbox's parent to supply MarginLayoutParams, or it throws
        // ClassCastException.
        val checkBoxParams = privacyCheckBox.layoutParams as ViewGroup.MarginLayoutParams
        checkBoxParams.width = checkBoxSizePx
        checkBoxParams.height = checkBoxSizePx
        checkBoxParams.marginEnd = checkBoxMarginEndPx
        privacyCheckBox.layoutParams = checkBoxParams
    }

    /**
     * 调整登录按钮。
     */
    private fun adjustLoginButton(
        activity: Activity,
        loginBtn: View,
        privacyViewInclude: View,
        shellMetrics: OneKeyLoginShellSizeMetrics?,
        loginButtonWidthDp: Int,
        contentPaddingPx: Int
    ) {
        loginBtn.isFocusable = true
        // The cast requires the button's parent to be a RelativeLayout.
        val params = loginBtn.layoutParams as RelativeLayout.LayoutParams
        params.width = activity.dp2px(loginButtonWidthDp)
        params.height = activity.dp2px(getButtonHeight(shellMetrics))
        params.leftMargin = contentPaddingPx
        params.rightMargin = contentPaddingPx
        params.topMargin = activity.dp2px(getButtonMarginTop(shellMetrics))
        // 清除顶部对齐规则，使按钮位于隐私协议下方
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
        // The login button is positioned by the include's id, so the privacy row must carry one.
        params.addRule(RelativeLayout.BELOW, privacyViewInclude.id)
        loginBtn.layoutParams = params

        // The text size is applied only when the button is a TextView, which includes Button.
        if (loginBtn is TextView) {
            loginBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getButtonTextSize(shellMetrics).toFloat())
        }
    }

    /**
     * 调整底部面板（第三方登录区域）。
     */
    private fun adjustBottomPanel(
        activity: Activity,
        bottomPanel: View?,
        loginBtn: View,
        shellMetrics: OneKeyLoginShellSizeMetrics?
    ) {
        if (bottomPanel != null) {
            val params = bottomPanel.layoutParams as RelativeLayout.LayoutParams
            // 清除顶部与底部对齐规则，使面板紧跟登录按钮下方，间距仅为 topMargin
            params.topMargin = activity.dp2px(getBottomGap(shellMetrics))
            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.BELOW, loginBtn.id)
            bottomPanel.layoutParams = params
        }

        val iconSizePx = activity.dp2px(getThirdPartyIconSize(shellMetrics))
        val iconMarginPx = activity.dp2px(getThirdPartyIconMargin(shellMetrics))
        // Icons are resized only when the bottom panel is a ViewGroup whose first child is also a
        // ViewGroup. Every child of that inner group is treated as one icon.
        val bottomPanelRoot: ViewGroup? = bottomPanel as? ViewGroup
        val thirdPartyLoginLayout = (bottomPanelRoot?.getChildAt(0) as? ViewGroup)
        if (thirdPartyLoginLayout != null) {
            for (i in 0 until thirdPartyLoginLayout.childCount) {
                val thirdPartyItem = thirdPartyLoginLayout.getChildAt(i)
                // Each icon's parent must supply MarginLayoutParams. With the defaults each icon
                // takes 24 dp plus 6 dp on both sides, so 36 dp per icon.
                val itemParams = thirdPartyItem.layoutParams as ViewGroup.MarginLayoutParams
                itemParams.width = iconSizePx
                itemParams.height = iconSizePx
                itemParams.marginStart = iconMarginPx
                itemParams.marginEnd = iconMarginPx
                thirdPartyItem.layoutParams = itemParams
            }
        }
    }

}
