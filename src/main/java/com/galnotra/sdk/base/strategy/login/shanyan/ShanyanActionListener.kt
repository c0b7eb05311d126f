/*
 * Logs every action the vendor's page reports. A login-button action with code 0 also makes
 * ShanyanLoginUI check the privacy state.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import com.chuanglan.shanyan_sdk.listener.ActionListener
import com.galnotra.sdk.common.util.LLog

/**
 * The vendor's own unchecked-box tip is off (setCheckBoxTipDisable(true)): a login press with the
 * privacy box unchecked shows the delegate's alert instead.
 */
internal class ShanyanActionListener : ActionListener {

    override fun onAction(type: Int, code: Int, message: String) {
        LLog.d(TAG, "onAction: $type, $code, $message")
        // Other types and codes are only logged.
        if (type == ActionListener.TYPE_LOGIN_BUTTON && code == 0) {
            ShanyanLoginUI.ensurePrivacyState()
        }
    }

    private companion object {
        const val TAG = "Shanyan"
    }
}
