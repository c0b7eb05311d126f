/*
 * Null-safe getters that read single dp values from OneKeyLoginShellSizeMetrics and return a fixed
 * default when the metrics object is null, plus a dp-to-pixel conversion. When the host supplies
 * neither fresh nor cached metrics, the login page listener lays out the whole page from these
 * defaults. All values are whole dp, and every one of them goes through dp2px before it reaches a
 * view.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import android.content.Context
import android.util.TypedValue
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginShellSizeMetrics

// ── ShellSizeMetrics 字段安全获取辅助（metrics 为 null 时使用默认值） ──

internal fun getDialogWidth(shellMetrics: OneKeyLoginShellSizeMetrics?): Int =
    shellMetrics?.dialogWidthDp ?: 340

/**
 * This value is used twice: as the login button's left and right margins, and subtracted twice
 * from the dialog width to get the button's width.
 */
internal fun getContentPadding(shellMetrics: OneKeyLoginShellSizeMetrics?): Int =
    shellMetrics?.contentPaddingDp ?: 15

internal fun getContentPaddingBottom(shellMetrics: OneKeyLoginShellSizeMetrics?): Int =
    shellMetrics?.contentPaddingDp ?: 20

internal fun getTitleBarPaddingVertical(shellMetrics: OneKeyLoginShellSizeMetrics?): Int =
    shellMetrics?.titleBarPaddingVerticalDp ?: 12

/**
 * The clear button's parent row also uses this height.
 */
internal fun getInputFieldHeight(shellMetrics: OneKeyLoginShellSizeMetrics?): Int =
    shellMetrics?.inputFieldHeightDp ?: 40

internal fun getInputTextSize(shellMetrics: OneKeyLoginShellSizeMetrics?): Int =
    shellMetrics?.inputTextSizeDp ?: 14

/** 手机号码输入框的竖直偏移量 */
@Suppress("unused")
internal fun getNumFieldOffsetY(shellMetrics: OneKeyLoginShellSizeMetrics?): Int =
    shellMetrics?.numFieldOffsetYDp ?: 20

internal fun getButtonHeight(shellMetrics: OneKeyLoginShellSizeMetrics?): Int =
    shellMetrics?.buttonHeightDp ?: 44

internal fun getButtonTextSize(shellMetrics: OneKeyLoginShellSizeMetrics?): Int =
    shellMetrics?.buttonTextSizeDp ?: 16

internal fun getButtonMarginTop(shellMetrics: OneKeyLoginShellSizeMetrics?): Int =
    shellMetrics?.buttonMarginTopDp ?: 15

internal fun getPrivacyTextSize(shellMetrics: OneKeyLoginShellSizeMetrics?): Int =
    shellMetrics?.privacyTextSizeDp ?: 11

/** 协议区域的竖直偏移量 */
@Suppress("unused")
internal fun getPrivacyOffsetY(shellMetrics: OneKeyLoginShellSizeMetrics?): Int =
    shellMetrics?.privacyOffsetYDp ?: 70

/** 登录按钮与底部面板（第三方登录区域）间的间距 */
internal fun getBottomGap(shellMetrics: OneKeyLoginShellSizeMetrics?): Int =
    shellMetrics?.bottomGapDp ?: 20

/** 第三方登录图标尺寸 */
internal fun getThirdPartyIconSize(shellMetrics: OneKeyLoginShellSizeMetrics?): Int =
    shellMetrics?.thirdPartyIconSizeDp ?: 24

/** 第三方登录图标左右间距 */
internal fun getThirdPartyIconMargin(shellMetrics: OneKeyLoginShellSizeMetrics?): Int =
    shellMetrics?.thirdPartyIconMarginDp ?: 6

/** 隐私协议复选框尺寸 */
internal fun getPrivacyCheckBoxSize(shellMetrics: OneKeyLoginShellSizeMetrics?): Int =
    shellMetrics?.privacyCheckBoxSizeDp ?: 13

/** 隐私协议复选框与文字之间的间距 */
internal fun getPrivacyCheckBoxGap(shellMetrics: OneKeyLoginShellSizeMetrics?): Int =
    shellMetrics?.privacyCheckBoxGapDp ?: 5

/**
 * applyDimension multiplies by the display density and toInt truncates. For example, 15 dp at
 * density 2.75 gives 41.25, which becomes 41 px.
 */
internal fun Context.dp2px(dp: Int): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        resources.displayMetrics
    ).toInt()
}
