// Stand-in for the publisher SDK's account module interface: a one-key (carrier number) login
// service, which the account module makes, inits, pre-fetches and asks to open its page.
package com.galnotra.sdk.account.interfaces.account

import android.content.Context
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import kotlinx.coroutines.flow.StateFlow

interface OneKeyLoginAuthService {
    /** Whether the service's own login page is showing. */
    enum class UIState { Inactive, Active }

    var uiDelegate: OneKeyLoginUIDelegate?

    val uiStateFlow: StateFlow<UIState>

    fun init(context: Context, secret: String, callback: ResultCallback<Unit, Unit>): Task

    fun accelerate(timeoutSec: Int, callback: ResultCallback<Unit, Unit>?)

    fun launchAuthPage(listener: OneKeyAuthListener)

    fun close()

    fun isAvailable(): Boolean

    fun vendor(): Vendor
}
