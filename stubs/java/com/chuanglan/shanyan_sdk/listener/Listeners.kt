// Stand-in for the one-key login vendor SDK (ShanYan): the callbacks it answers through. Each gets
// the outcome's code (see OneKeyLoginManager) and a message.
package com.chuanglan.shanyan_sdk.listener

import android.app.Activity

fun interface InitListener {
    fun getInitStatus(code: Int, result: String?)
}

fun interface GetPhoneInfoListener {
    fun getPhoneInfoStatus(code: Int, result: String?)
}

fun interface OpenLoginAuthListener {
    fun getOpenLoginAuthStatus(code: Int, result: String?)
}

fun interface OneKeyLoginListener {
    fun getOneKeyLoginStatus(code: Int, result: String?)
}

/** The login page's life. */
interface LoginActivityStatusListener {
    fun onActivityCreated(activity: Activity)

    fun onActivityDestroyed(activity: Activity)
}

/** An agreement's link was tapped on the login page. */
fun interface OnClickPrivacyListener {
    fun onClick(name: String, url: String)
}

/** The user worked a control of the login page: [type] is a TYPE_ constant, [code] 1 when the box is checked, else 0. */
fun interface ActionListener {
    fun onAction(type: Int, code: Int, message: String)

    companion object {
        const val TYPE_PRIVACY_CHECKBOX = 2
        const val TYPE_LOGIN_BUTTON = 3
    }
}
