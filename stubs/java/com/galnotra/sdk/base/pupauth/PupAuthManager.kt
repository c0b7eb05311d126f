// Stand-in for the publisher SDK's identity-check (anti-addiction) part: it keeps the game's
// callback, is told by LilithSDK when a signed-in account needs the check, and opens a plain page
// once for each sign-in.
package com.galnotra.sdk.base.pupauth

import android.app.Activity
import android.content.Intent
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.common.util.LLog

object PupAuthManager {
    private const val TAG = "PupAuthManager"

    @Volatile
    private var callback: PupAuthNotifyCallback? = null

    /** What the signed-in account's check asks for, until its page opens; "" when nothing waits. */
    @Volatile
    private var pendingMessage: String = ""

    fun registerPupAuthCallback(callback: PupAuthNotifyCallback) {
        this.callback = callback
    }

    /** Called by LilithSDK as an account signs in, and with "" as it logs out. */
    fun setPendingCheck(message: String) {
        pendingMessage = message
    }

    /** Called by LilithSDK (on the main thread) after a sign-in: the page is ready, unless it opened already. */
    fun notifyReadyShow() {
        val message = pendingMessage
        if (message.isEmpty()) return
        val target = callback
        if (target == null) {
            LLog.w(TAG, "no callback registered: $message")
            return
        }
        target.onReadyShow(message)
    }

    fun startPupAuthActivity(activity: Activity?) {
        val message = pendingMessage
        if (activity == null || message.isEmpty()) {
            LLog.w(TAG, "startPupAuthActivity: no activity, or no check waiting")
            return
        }
        pendingMessage = ""
        activity.startActivity(
            Intent(activity, PupAuthActivity::class.java)
                .putExtra(PupAuthActivity.EXTRA_MESSAGE, message)
                .putExtra(PupAuthActivity.EXTRA_ORIENTATION, LilithSDK.getInstance().orientation)
        )
    }
}
