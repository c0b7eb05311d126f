// Stand-in for the one-key login vendor SDK (ShanYan): the login page's look, as the app sets it
// through the Builder. Sizes and offsets are in dp (text sizes in sp unless setTextSizeIsdp(true));
// offsets count from the top of the page's body.
package com.chuanglan.shanyan_sdk.tool

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View

class ShanYanUIConfig private constructor() {
    var textSizeIsDp = false
    var isDialog = false
    var dialogWidth = 0
    var dialogHeight = 0
    var dialogX = 0
    var dialogY = 0
    var dialogBottom = false
    var fullScreen = false
    var authBackground: Drawable? = null
    val customViews = mutableListOf<CLCustomViewSetting>()

    var navText = ""
    var navTextSize = 17
    var navTextBold = false
    var navTextColor = Color.BLACK
    var navReturnHidden = false

    var logo: Drawable? = null
    var logoWidth = 0
    var logoHeight = 0
    var logoOffsetY = 0

    var numberOffsetY = 80
    var numberHeight = 0
    var numberSize = 18
    var numberBold = false
    var numberColor = Color.BLACK

    var sloganHidden = false
    var sloganOffsetY = 120
    var sloganTextSize = 12

    var privacyState = false
    var privacyOffsetX = 0
    var privacyOffsetY = 150
    var privacyGravityLeft = false
    var privacyTextSize = 12
    var privacyLineSpacingExtra = 0f
    var privacyLineSpacingMultiplier = 1f
    var privacyTexts = listOf("同意", "和", "", "", "")
    var privacyBaseColor = Color.GRAY
    var privacyLinkColor = Color.BLUE
    var morePrivacy: List<ConfigPrivacyBean> = emptyList()
    var privacyActivityEnabled = true
    var checkBoxTipDisable = false
    var checkBoxOffsetX = 0
    var checkBoxOffsetY = 0
    var checkBoxMargins = IntArray(4)
    var checkBoxWidth = 16
    var checkBoxHeight = 16
    var checkedImg: Drawable? = null
    var uncheckedImg: Drawable? = null

    var logBtnOffsetY = 200
    var logBtnWidth = 0
    var logBtnHeight = 45
    var logBtnText = "一键登录"
    var logBtnTextBold = false
    var logBtnTextColor = Color.WHITE
    var logBtnTextSize = 15
    var logBtnImg: Drawable? = null
    var logBtnBackgroundColor = Color.DKGRAY
    var loadingView: View? = null

    class Builder {
        private val c = ShanYanUIConfig()

        fun setTextSizeIsdp(dp: Boolean) = apply { c.textSizeIsDp = dp }
        fun setDialogTheme(dialog: Boolean, width: Int, height: Int, x: Int, y: Int, bottom: Boolean) = apply {
            c.isDialog = dialog; c.dialogWidth = width; c.dialogHeight = height
            c.dialogX = x; c.dialogY = y; c.dialogBottom = bottom
        }
        fun setFullScreen(fullScreen: Boolean) = apply { c.fullScreen = fullScreen }
        fun setAuthBGImgPath(background: Drawable?) = apply { c.authBackground = background }
        fun addCustomView(setting: CLCustomViewSetting) = apply { c.customViews += setting }

        fun setNavText(text: String) = apply { c.navText = text }
        fun setNavTextSize(size: Int) = apply { c.navTextSize = size }
        fun setNavTextBold(bold: Boolean) = apply { c.navTextBold = bold }
        fun setNavTextColor(color: Int) = apply { c.navTextColor = color }
        fun setNavReturnImgHidden(hidden: Boolean) = apply { c.navReturnHidden = hidden }

        fun setLogoImgPath(logo: Drawable?) = apply { c.logo = logo }
        fun setLogoWidth(width: Int) = apply { c.logoWidth = width }
        fun setLogoHeight(height: Int) = apply { c.logoHeight = height }
        fun setLogoOffsetY(offset: Int) = apply { c.logoOffsetY = offset }

        fun setNumFieldOffsetY(offset: Int) = apply { c.numberOffsetY = offset }
        fun setNumFieldHeight(height: Int) = apply { c.numberHeight = height }
        fun setNumberSize(size: Int) = apply { c.numberSize = size }
        fun setNumberBold(bold: Boolean) = apply { c.numberBold = bold }
        fun setNumberColor(color: Int) = apply { c.numberColor = color }

        fun setSloganHidden(hidden: Boolean) = apply { c.sloganHidden = hidden }
        fun setSloganOffsetY(offset: Int) = apply { c.sloganOffsetY = offset }
        fun setSloganTextSize(size: Int) = apply { c.sloganTextSize = size }

        fun setPrivacyState(checked: Boolean) = apply { c.privacyState = checked }
        fun setPrivacyOffsetX(offset: Int) = apply { c.privacyOffsetX = offset }
        fun setPrivacyOffsetY(offset: Int) = apply { c.privacyOffsetY = offset }
        fun setPrivacyOffsetGravityLeft(left: Boolean) = apply { c.privacyGravityLeft = left }
        fun setPrivacyTextSize(size: Int) = apply { c.privacyTextSize = size }
        fun setPrivacyTextLineSpacing(extra: Float, multiplier: Float) = apply {
            c.privacyLineSpacingExtra = extra; c.privacyLineSpacingMultiplier = multiplier
        }
        /** The privacy sentence: [before] the carrier's terms, [between] them and the app's agreements, then [after1], [after2] and [end]. */
        fun setPrivacyText(before: String, between: String, after1: String, after2: String, end: String) = apply {
            c.privacyTexts = listOf(before, between, after1, after2, end)
        }
        fun setAppPrivacyColor(base: Int, link: Int) = apply { c.privacyBaseColor = base; c.privacyLinkColor = link }
        fun setMorePrivacy(items: List<ConfigPrivacyBean>) = apply { c.morePrivacy = items }
        fun setPrivacyActivityEnabled(enabled: Boolean) = apply { c.privacyActivityEnabled = enabled }
        fun setCheckBoxTipDisable(disable: Boolean) = apply { c.checkBoxTipDisable = disable }
        fun setcheckBoxOffsetXY(x: Int, y: Int) = apply { c.checkBoxOffsetX = x; c.checkBoxOffsetY = y }
        fun setCheckBoxMargin(left: Int, top: Int, right: Int, bottom: Int) = apply {
            c.checkBoxMargins = intArrayOf(left, top, right, bottom)
        }
        fun setCheckBoxWH(width: Int, height: Int) = apply { c.checkBoxWidth = width; c.checkBoxHeight = height }
        fun setCheckedImgPath(img: Drawable?) = apply { c.checkedImg = img }
        fun setUncheckedImgPath(img: Drawable?) = apply { c.uncheckedImg = img }

        fun setLogBtnOffsetY(offset: Int) = apply { c.logBtnOffsetY = offset }
        fun setLogBtnWidth(width: Int) = apply { c.logBtnWidth = width }
        fun setLogBtnHeight(height: Int) = apply { c.logBtnHeight = height }
        fun setLogBtnText(text: String) = apply { c.logBtnText = text }
        fun setLogBtnTextBold(bold: Boolean) = apply { c.logBtnTextBold = bold }
        fun setLogBtnTextColor(color: Int) = apply { c.logBtnTextColor = color }
        fun setLogBtnTextSize(size: Int) = apply { c.logBtnTextSize = size }
        fun setLogBtnImgPath(img: Drawable?) = apply { c.logBtnImg = img }
        fun setLogBtnBackgroundColor(color: Int) = apply { c.logBtnBackgroundColor = color }
        fun setLoadingView(view: View?) = apply { c.loadingView = view }

        /** The config itself, not a copy: a builder makes one config. */
        fun build(): ShanYanUIConfig = c
    }
}
