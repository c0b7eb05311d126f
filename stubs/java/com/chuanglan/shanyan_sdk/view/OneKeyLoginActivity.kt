// Stand-in for the one-key login vendor SDK (ShanYan): its login page, laid out from the config
// set for the current orientation: navigation bar, then a body with the logo, the masked number,
// the slogan, the privacy row (box and agreements) and the login button, plus the app's custom views.
package com.chuanglan.shanyan_sdk.view

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.R
import com.chuanglan.shanyan_sdk.listener.ActionListener
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import org.json.JSONObject
import java.util.UUID

class OneKeyLoginActivity : Activity() {
    private val manager = OneKeyLoginManager.getInstance()
    private lateinit var config: ShanYanUIConfig
    lateinit var privacyCheckBox: CheckBox
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        config = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            manager.landscapeConfig
        } else {
            manager.portraitConfig
        }
        layOut()
        manager.authActivity = this
        manager.activityStatusListener?.onActivityCreated(this)
        manager.openListener?.getOpenLoginAuthStatus(OneKeyLoginManager.CODE_OPENED_OR_LOGGED_IN, "page open")
    }

    override fun onDestroy() {
        super.onDestroy()
        if (manager.authActivity === this) manager.authActivity = null
        manager.activityStatusListener?.onActivityDestroyed(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        manager.oneKeyLoginListener?.getOneKeyLoginStatus(OneKeyLoginManager.CODE_CANCELED, "the user went back")
        finish()
    }

    private fun login() {
        val checked = privacyCheckBox.isChecked
        manager.actionListener?.onAction(ActionListener.TYPE_LOGIN_BUTTON, if (checked) 1 else 0, "login button")
        if (!checked) {
            if (!config.checkBoxTipDisable) Toast.makeText(this, "请先阅读并同意协议", Toast.LENGTH_SHORT).show()
            return
        }
        val token = UUID.randomUUID().toString().replace("-", "")
        manager.oneKeyLoginListener?.getOneKeyLoginStatus(
            OneKeyLoginManager.CODE_OPENED_OR_LOGGED_IN, JSONObject().put("token", token).toString()
        )
        if (manager.finishAfterLogin) finish()
    }

    private fun layOut() {
        val c = config
        if (c.fullScreen) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (c.isDialog) {
            window.setLayout(dp(c.dialogWidth), dp(c.dialogHeight))
            window.attributes = window.attributes.apply {
                gravity = if (c.dialogBottom) Gravity.BOTTOM else Gravity.CENTER
                x = dp(c.dialogX)
                y = dp(c.dialogY)
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        val root = RelativeLayout(this)
        root.background = c.authBackground ?: ColorDrawable(Color.WHITE)

        val nav = RelativeLayout(this).apply { id = R.id.shanyan_view_navigationbar_include }
        root.addView(nav, RelativeLayout.LayoutParams(MATCH, dp(NAV_HEIGHT_DP)))
        TextView(this).apply {
            text = "‹"
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f)
            setPadding(dp(12), 0, dp(12), 0)
            gravity = Gravity.CENTER
            visibility = if (c.navReturnHidden) View.GONE else View.VISIBLE
            setOnClickListener { onBackPressed() }
            nav.addView(this, RelativeLayout.LayoutParams(WRAP, MATCH))
        }
        text(c.navText, c.navTextSize, c.navTextColor, c.navTextBold).apply {
            nav.addView(this, RelativeLayout.LayoutParams(WRAP, WRAP).apply { addRule(RelativeLayout.CENTER_IN_PARENT) })
        }

        val body = RelativeLayout(this).apply { id = R.id.shanyan_view_login_boby }
        root.addView(body, RelativeLayout.LayoutParams(MATCH, MATCH).apply {
            addRule(RelativeLayout.BELOW, nav.id)
        })
        // The app's views lie under the page's own, so a decoration can back the number field.
        for (custom in c.customViews) {
            val view = custom.view ?: continue
            (view.parent as? ViewGroup)?.removeView(view)
            if (custom.isFinish) view.setOnClickListener { finish() }
            val params = RelativeLayout.LayoutParams(size(custom.width), size(custom.height))
            params.setMargins(custom.margins[0], custom.margins[1], custom.margins[2], custom.margins[3])
            custom.rules.forEach { params.addRule(it) }
            (if (custom.inNavigationBar) nav else body).addView(view, params)
        }

        if (c.logo != null && c.logoWidth > 0 && c.logoHeight > 0) {
            ImageView(this).apply {
                setImageDrawable(c.logo)
                body.addView(this, atTop(dp(c.logoWidth), dp(c.logoHeight), c.logoOffsetY))
            }
        }
        text(mask(manager.phoneNumber ?: ""), c.numberSize, c.numberColor, c.numberBold).apply {
            id = R.id.shanyan_view_tv_per_code
            gravity = Gravity.CENTER
            body.addView(this, atTop(MATCH, if (c.numberHeight > 0) dp(c.numberHeight) else WRAP, c.numberOffsetY))
        }
        if (!c.sloganHidden) {
            text("认证服务由运营商提供", c.sloganTextSize, Color.GRAY, false).apply {
                body.addView(this, atTop(WRAP, WRAP, c.sloganOffsetY))
            }
        }
        body.addView(privacyRow(c), atTop(MATCH, WRAP, c.privacyOffsetY).apply {
            leftMargin = dp(c.privacyOffsetX)
            rightMargin = dp(c.privacyOffsetX)
        })
        Button(this).apply {
            id = R.id.shanyan_view_bt_one_key_login
            text = c.logBtnText
            isAllCaps = false
            setTextColor(c.logBtnTextColor)
            setTextSize(textUnit(), c.logBtnTextSize.toFloat())
            if (c.logBtnTextBold) typeface = Typeface.DEFAULT_BOLD
            background = c.logBtnImg ?: ColorDrawable(c.logBtnBackgroundColor)
            setOnClickListener { login() }
            body.addView(this, atTop(if (c.logBtnWidth > 0) dp(c.logBtnWidth) else MATCH, dp(c.logBtnHeight), c.logBtnOffsetY))
        }
        c.loadingView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.visibility = View.GONE
            root.addView(it, RelativeLayout.LayoutParams(MATCH, MATCH))
        }
        setContentView(root)
    }

    private fun privacyRow(c: ShanYanUIConfig): View {
        val row = LinearLayout(this).apply {
            id = R.id.shanyan_view_privacy_include
            gravity = if (c.privacyGravityLeft) Gravity.START else Gravity.CENTER_HORIZONTAL
        }
        privacyCheckBox = CheckBox(this).apply {
            id = R.id.shanyan_view_privacy_checkbox
            if (c.checkedImg != null || c.uncheckedImg != null) {
                buttonDrawable = null
                background = StateListDrawable().apply {
                    c.checkedImg?.let { addState(intArrayOf(android.R.attr.state_checked), it) }
                    c.uncheckedImg?.let { addState(intArrayOf(), it) }
                }
            }
            isChecked = c.privacyState
            translationX = dp(c.checkBoxOffsetX).toFloat()
            translationY = dp(c.checkBoxOffsetY).toFloat()
            setOnCheckedChangeListener { _, checked ->
                manager.actionListener?.onAction(ActionListener.TYPE_PRIVACY_CHECKBOX, if (checked) 1 else 0, "privacy box")
            }
        }
        row.addView(privacyCheckBox, LinearLayout.LayoutParams(dp(c.checkBoxWidth), dp(c.checkBoxHeight)).apply {
            val m = c.checkBoxMargins
            setMargins(dp(m[0]), dp(m[1]), dp(m[2]), dp(m[3]))
        })
        val t = c.privacyTexts
        val sentence = SpannableStringBuilder(t[0]).append("《运营商认证服务条款》").append(t[1])
        for (item in c.morePrivacy) {
            val start = sentence.length
            sentence.append("《${item.name}》")
            sentence.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = openPrivacy(item.name, item.url)
            }, start, sentence.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sentence.setSpan(ForegroundColorSpan(c.privacyLinkColor), start, sentence.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sentence.append(item.separator)
        }
        sentence.append(t[2]).append(t[3]).append(t[4])
        text("", c.privacyTextSize, c.privacyBaseColor, false).apply {
            id = R.id.shanyan_view_privacy_text
            text = sentence
            movementMethod = LinkMovementMethod.getInstance()
            setLineSpacing(c.privacyLineSpacingExtra, c.privacyLineSpacingMultiplier)
            row.addView(this, LinearLayout.LayoutParams(0, WRAP, 1f))
        }
        return row
    }

    private fun openPrivacy(name: String, url: String) {
        if (config.privacyActivityEnabled) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        manager.privacyClickListener?.onClick(name, url)
    }

    private fun text(value: String, size: Int, color: Int, bold: Boolean) = TextView(this).apply {
        text = value
        setTextColor(color)
        setTextSize(textUnit(), size.toFloat())
        if (bold) typeface = Typeface.DEFAULT_BOLD
    }

    private fun atTop(width: Int, height: Int, offsetYDp: Int) = RelativeLayout.LayoutParams(width, height).apply {
        addRule(RelativeLayout.ALIGN_PARENT_TOP)
        addRule(RelativeLayout.CENTER_HORIZONTAL)
        topMargin = dp(offsetYDp)
    }

    private fun textUnit() = if (config.textSizeIsDp) TypedValue.COMPLEX_UNIT_DIP else TypedValue.COMPLEX_UNIT_SP

    private fun size(dpOrSpecial: Int) = if (dpOrSpecial < 0) dpOrSpecial else dp(dpOrSpecial)

    private fun dp(value: Int) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    /** 13800001234 → 138****1234. */
    private fun mask(number: String) =
        if (number.length >= 7) number.take(3) + "****" + number.takeLast(4) else number

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
        const val NAV_HEIGHT_DP = 50
    }
}
