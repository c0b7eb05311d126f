/*
 * Receives the vendor's result for opening its login page, logs it with the time taken and passes
 * a success flag on to the account listener.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.common.util.LLog

/**
 * Tells [listener] whether the vendor's page opened (code 1000), logging how long it took since
 * [startTimeMillis].
 */
internal class ShanyanLaunchAuthPageListener(
    private val startTimeMillis: Long,
    private val listener: OneKeyAuthListener
) : OpenLoginAuthListener {

    override fun getOpenLoginAuthStatus(code: Int, result: String?) {
        // Elapsed time is counted from the start time given at construction: a start of 1500 read
        // at 1750 logs 250ms.
        LLog.d(TAG, "getOpenLoginAuthStatus: ${System.currentTimeMillis() - startTimeMillis}ms, $code, $result")
        // Any other code is also logged through a second call before the listener hears false.
        if (code != 1000) LLog.re(TAG, "getOpenLoginAuthStatusFail: $code, $result")
        listener.onLaunchAuthPage(code == 1000)
    }

    private companion object {
        const val TAG = ShanyanOneKeyLoginAuthService.TAG
    }
}
