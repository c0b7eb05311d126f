// Stand-in for the publisher SDK's identity-check (anti-addiction) part: it keeps the game's
// callback, is told by LilithSDK when a signed-in account needs the check, and opens a plain page.
package com.galnotra.sdk.base.pupauth

import android.app.Activity
import android.content.Intent
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.common.util.LLog

object PupAuthManager {
    private const val TAG = "PupAuthManager"

    @Volatile
    private var callback: PupAuthNotifyCallback? = null

    /** What the last check asked for; the page shows it. */
    @Volatile
    private var pendingMessage: String = ""

    fun registerPupAuthCallback(callback: PupAuthNotifyCallback) {
        this.callback = callback
    }

    /** Called by LilithSDK (on the main thread) when the signed-in account needs the check. */
    fun notifyReadyShow(message: String) {
        pendingMessage = message
        val target = callback
        if (target == null) {
            LLog.w(TAG, "no callback registered: $message")
            return
        }
        target.onReadyShow(message)
    }

    fun startPupAuthActivity(activity: Activity?) {
        if (activity == null) {
            LLog.w(TAG, "startPupAuthActivity: no activity")
            return
        }
        activity.startActivity(
            Intent(activity, PupAuthActivity::class.java)
                .putExtra(PupAuthActivity.EXTRA_MESSAGE, pendingMessage)
                .putExtra(PupAuthActivity.EXTRA_ORIENTATION, LilithSDK.getInstance().orientation)
        )
    }
}
