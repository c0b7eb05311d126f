/*
 * Opens a tapped privacy agreement's URL with ACTION_VIEW from the page held in
 * ShanyanLoginUI.currentActivity.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import android.content.Intent
import android.net.Uri
import com.chuanglan.shanyan_sdk.listener.OnClickPrivacyListener
import com.galnotra.sdk.common.util.LLog

/**
 * The vendor's own agreement page is off (setPrivacyActivityEnabled(false)), so a tapped agreement
 * opens in the browser from the login page.
 */
internal class ShanyanOnClickPrivacyListener : OnClickPrivacyListener {

    override fun onClick(name: String, url: String) {
        LLog.d(TAG, "onClickPrivacy: $name, $url")
        // With no current activity, the tap is only logged.
        val activity = ShanyanLoginUI.currentActivity ?: return
        // A failed start, such as having no app that can view the URL, is logged rather than
        // thrown.
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            LLog.e(TAG, "onClickPrivacy: ", e)
        }
    }

    private companion object {
        const val TAG = "Shanyan"
    }
}
