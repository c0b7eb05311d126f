/*
 * Maps payment error codes to localised text, with two codes getting specific messages.
 */
package com.galnotra.sdk.domestic.utils

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.lilith_payment_domestic.R

/** The text shown for a third-party payment error code. */
object TppErrMsgUtils {
    fun getTppErrMsg(errCode: Int): String {
        // Without a context, only the number is returned, so -45 gives "-45".
        val context = SDKConfig.getContext() ?: return errCode.toString()
        // Any other code is formatted into the generic message.
        return when (errCode) {
            -2 -> context.getString(R.string.lilith_sdk_domestic_err_network)
            -45 -> context.getString(R.string.lilith_sdk_domestic_err_third_party_pay_not_installed)
            else -> context.getString(R.string.lilith_sdk_domestic_err_third_party_pay, errCode)
        }
    }
}
