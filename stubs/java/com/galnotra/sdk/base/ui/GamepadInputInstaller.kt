// Stand-in for the publisher SDK's core: lets a gamepad work a page. While installed, the page's
// window hands button A to the focused view as a click and button B to the page as back.
package com.galnotra.sdk.base.ui

import android.app.Activity
import android.view.KeyEvent
import android.view.Window

class GamepadInputInstaller private constructor(private val activity: Activity) {
    private val window: Window = activity.window
    private val original: Window.Callback = window.callback

    private val callback = object : Window.Callback by original {
        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            val code = event.keyCode
            if (code != KeyEvent.KEYCODE_BUTTON_A && code != KeyEvent.KEYCODE_BUTTON_B) {
                return original.dispatchKeyEvent(event)
            }
            if (event.action == KeyEvent.ACTION_UP) {
                if (code == KeyEvent.KEYCODE_BUTTON_A) window.decorView.findFocus()?.performClick()
                else activity.onBackPressed()
            }
            return true
        }
    }

    fun uninstall() {
        if (window.callback === callback) window.callback = original
    }

    companion object {
        fun install(activity: Activity): GamepadInputInstaller =
            GamepadInputInstaller(activity).also { activity.window.callback = it.callback }
    }
}
