// Stand-in for the publisher SDK's account module interface: what a one-key login page tells the
// account module.
package com.galnotra.sdk.account.interfaces.account

interface OneKeyAuthListener {
    fun onLaunchAuthPage(success: Boolean)

    fun onAuthSuccess(token: String)

    fun onAuthFailed()

    fun onAuthCanceled()
}
