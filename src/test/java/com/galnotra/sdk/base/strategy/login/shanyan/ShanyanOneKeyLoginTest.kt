package com.galnotra.sdk.base.strategy.login.shanyan

import android.app.Application
import android.content.res.Configuration
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.view.OneKeyLoginActivity
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService.UIState
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginShellSizeMetrics
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.plugin_login.login_shanyan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class ShanyanOneKeyLoginTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val service = ShanyanOneKeyLoginAuthService()
    private val events = mutableListOf<String>()
    private val pages = mutableListOf<ActivityController<OneKeyLoginActivity>>()
    /**
     * Each callback becomes a short string, so tests assert order as well as content, e.g. "launch
     * true" then "success <token>".
     */
    private val listener = object : OneKeyAuthListener {
        override fun onLaunchAuthPage(success: Boolean) { events += "launch $success" }
        override fun onAuthSuccess(token: String) { events += "success $token" }
        override fun onAuthFailed() { events += "failed" }
        override fun onAuthCanceled() { events += "canceled" }
    }

    @Before
    fun noDelegate() {
        service.uiDelegate = null
    }

    @After
    fun closePages() {
        // Only pages still alive are torn down, so a test that destroyed its page itself is not
        // destroyed twice.
        pages.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    }

    /**
     * An Error becomes "error <code> <message>", trimmed so that an empty message leaves "error
     * -1". Anything else becomes "ok".
     */
    private fun describe(r: CallResult<Unit, Unit>) =
        if (r is CallResult.Error) "error ${r.errCode} ${r.errMsg}".trim() else "ok"

    /**
     * got holds only what the callback set before init returned; a callback that came later would
     * leave "".
     */
    private fun init(secret: String = "app-1"): String {
        var got = ""
        service.init(app, secret) { got = describe(it) }
        return got
    }

    /**
     * null removes the active network. Any type gives a connected network of that type.
     */
    private fun network(type: Int?) = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        .setActiveNetworkInfo(type?.let {
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
        })

    /** Starts the page the vendor asked Android for. */
    private fun openPage(): OneKeyLoginActivity {
        // nextStartedActivity removes the intent it returns, so each started page is opened once.
        // The !! fails if the vendor started nothing.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(OneKeyLoginActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(OneKeyLoginActivity::class.java, intent).setup().also { pages += it }.get()
    }

    /**
     * Converts dp to pixels with the display density, truncated as the page's own sizes are
     * expected to be.
     */
    private fun dp(value: Int) = (value * app.resources.displayMetrics.density).toInt()

    @Test
    fun initSucceedsOn1022AndReportsAThrowOrOtherCodeAsError() {
        var availableInCallback = false
        // The callback already sees isAvailable true, so availability is set before the callback
        // runs.
        service.init(app, "app-1") { availableInCallback = service.isAvailable() }
        assertTrue(availableInCallback)
        assertEquals("ok", init())
        assertTrue(service.isAvailable())
        // An empty secret gives error -1 and also turns availability off again.
        assertEquals("error -1", init(secret = ""))
        assertFalse(service.isAvailable())
        network(null)
        // With no active network the vendor's answer is error 1023 with no message.
        assertEquals("error 1023", init())
    }

    @Test
    fun accelerateRunsOnlyAfterInitAndPassesOnTheVendorsError() {
        val got = mutableListOf<String>()
        // Before init, accelerate fails with -1 without asking the vendor.
        service.accelerate(3) { got += describe(it) }
        init()
        service.accelerate(3) { got += describe(it) }
        // A Wi-Fi-only connection makes the vendor fail with 1023 and the message "cellular data
        // is off".
        network(ConnectivityManager.TYPE_WIFI)
        service.accelerate(3) { got += describe(it) }
        assertEquals(listOf("error -1", "ok", "error 1023 cellular data is off"), got)
    }

    @Test
    fun vendorPageIsThemedAndItsLoginGivesTheToken() {
        init()
        service.launchAuthPage(listener)
        val page = openPage()
        val button = page.findViewById<TextView>(R.id.shanyan_view_bt_one_key_login)
        assertEquals("一键登录", button.text.toString())
        // Ticking the privacy box first is what lets the login click go through to a token.
        page.findViewById<CheckBox>(R.id.shanyan_view_privacy_checkbox).performClick()
        button.performClick()
        assertEquals("launch true", events[0])
        assertTrue(events[1], events[1].matches(Regex("success \\w+")))
        assertTrue(page.isFinishing)
    }

    @Test
    fun authPageFailuresAndCancelReachTheListener() {
        // A launch before init reports "launch false" and opens no page, so the openPage below
        // finds the second launch's intent.
        service.launchAuthPage(listener)
        init()
        service.launchAuthPage(listener)
        // Pressing back on the page reaches the listener as "canceled".
        openPage().onBackPressed()
        // Calling the vendor's listener directly stands for a later vendor status; code 1000
        // reaches the listener as "failed".
        OneKeyLoginManager.getInstance().oneKeyLoginListener!!.getOneKeyLoginStatus(1000, "{\"tok\":1}")
        assertEquals(listOf("launch false", "launch true", "canceled", "failed"), events)
    }

    @Test
    fun delegatePageTakesTheDelegatesLookAndTheShellMetrics() {
        var cleared = false
        val metrics = OneKeyLoginShellSizeMetrics(
            dialogWidthDp = 300, contentPaddingDp = 20, inputFieldHeightDp = 48,
            buttonHeightDp = 50, bottomGapDp = 30, thirdPartyIconSizeDp = 32
        )
        service.uiDelegate = OneKeyLoginUIDelegate().apply {
            // Landscape asks for a 400dp dialog, so the configuration change below can be seen to
            // query the metrics again.
            onGetShellSizeMetrics = {
                if (it.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    metrics.copy(dialogWidthDp = 400)
                } else metrics
            }
            onGetButtonText = { "本机号码登录" }
            onGetPrimaryTextColor = { Color.BLUE }
            onGetPrivacyList = { listOf(OneKeyLoginUIDelegate.PrivacyItem("用户协议", "http://localhost/terms")) }
            onCreateTitlePanel = { a, _, _ -> TextView(a) }
            onCreateBottomPanel = { a, _, _ -> LinearLayout(a).apply { addView(View(a), LinearLayout.LayoutParams(1, 1)) } }
            onClearInput = { cleared = true }
        }
        init()
        service.launchAuthPage(listener)
        val page = openPage()
        // The service reports Active while its page is open.
        assertEquals(UIState.Active, service.uiStateFlow.value)
        val button = page.findViewById<TextView>(R.id.shanyan_view_bt_one_key_login)
        val number = page.findViewById<TextView>(R.id.shanyan_view_tv_per_code)
        assertEquals("本机号码登录", button.text.toString())
        assertEquals(Color.BLUE, number.currentTextColor)
        // The privacy item's name shows in the text inside 《》.
        assertTrue(page.findViewById<TextView>(R.id.shanyan_view_privacy_text).text.contains("《用户协议》，并授权"))
        assertEquals(dp(300), page.window.attributes.width)
        assertEquals(dp(48), number.layoutParams.height)
        // The button spans the dialog less padding on both sides: 300 - 2 × 20 = 260dp.
        assertEquals(dp(260), button.layoutParams.width)
        assertEquals(dp(50), button.layoutParams.height)
        // The button is placed below the privacy block.
        assertEquals(R.id.shanyan_view_privacy_include, (button.layoutParams as RelativeLayout.LayoutParams).getRule(RelativeLayout.BELOW))
        val bottom = page.findViewById<ViewGroup>(R.id.bottomPanel)
        // bottomGapDp becomes the bottom panel's top margin.
        assertEquals(dp(30), (bottom.layoutParams as RelativeLayout.LayoutParams).topMargin)
        // This 12dp padding is not one of the given metrics.
        assertEquals(dp(12), page.findViewById<ViewGroup>(R.id.titlePanel).getChildAt(0).paddingTop)
        // thirdPartyIconSizeDp sets the width of the first view inside the bottom panel's first
        // child.
        assertEquals(dp(32), (bottom.getChildAt(0) as ViewGroup).getChildAt(0).layoutParams.width)

        // After the change the dialog takes the landscape width of 400dp, while the icon size
        // stays 32dp.
        pages[0].configurationChange(Configuration(page.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
        })
        assertEquals(dp(400), page.window.attributes.width)
        assertEquals(dp(32), (bottom.getChildAt(0) as ViewGroup).getChildAt(0).layoutParams.width)

        // A gamepad's A button presses the focused clear button: the page closes for typed input.
        page.findViewById<View>(R.id.clearButton).requestFocus()
        // Both a down and an up event are sent, making one full press of the A button.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            page.window.decorView.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BUTTON_A))
        }
        assertTrue(cleared)
        assertTrue(page.isFinishing)
        // Destroying the page turns the state to Inactive and leaves no custom views in the
        // vendor's portrait config.
        pages[0].pause().stop().destroy()
        assertEquals(UIState.Inactive, service.uiStateFlow.value)
        assertTrue(OneKeyLoginManager.getInstance().portraitConfig.customViews.isEmpty())
        // A vendor status arriving after the page is gone adds no event, so only the launch stays
        // recorded.
        OneKeyLoginManager.getInstance().oneKeyLoginListener!!.getOneKeyLoginStatus(1011, "")
        assertEquals(listOf("launch true"), events)
    }

    @Test
    fun privacyCheckAlertsWhileTheBoxIsUncheckedAndDefaultSizesApplyWithoutMetrics() {
        // check is the third argument passed to onCreateTitlePanel; the test calls it to read the
        // privacy box's state.
        var check: (() -> Boolean)? = null
        val alerts = mutableListOf<CheckBox>()
        service.uiDelegate = OneKeyLoginUIDelegate().apply {
            onCreateTitlePanel = { a, _, c -> check = c; TextView(a) }
            onAlertPrivacyState = { _, box -> alerts += box }
        }
        init()
        service.launchAuthPage(listener)
        val page = openPage()
        val button = page.findViewById<View>(R.id.shanyan_view_bt_one_key_login)
        // Without shell metrics the dialog is 340dp wide and the button 310dp, 30dp narrower than
        // the dialog.
        assertEquals(dp(340), page.window.attributes.width)
        assertEquals(dp(310), button.layoutParams.width)
        // A click with the box unchecked yields no token and two alerts, and check reports false.
        button.performClick()
        assertFalse(check!!())
        assertEquals(2, alerts.size)
        // Once the box is ticked, check turns true with no further alert, and the listener still
        // has only the launch.
        page.findViewById<CheckBox>(R.id.shanyan_view_privacy_checkbox).isChecked = true
        assertTrue(check!!())
        assertEquals(2, alerts.size)
        assertEquals(listOf("launch true"), events)
    }
}
