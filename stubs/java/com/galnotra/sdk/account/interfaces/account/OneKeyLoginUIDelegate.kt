// Stand-in for the publisher SDK's account module interface: how the account module styles a
// one-key login page and fills its panels. Each part it leaves null keeps the page's own.
package com.galnotra.sdk.account.interfaces.account

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

class OneKeyLoginUIDelegate {
    /** One agreement the user accepts: its title and page. */
    class PrivacyItem(val text: String, val url: String)

    var onGetShellSizeMetrics: ((Context) -> OneKeyLoginShellSizeMetrics?)? = null
    var onGetBackgroundDrawable: ((Context) -> Drawable?)? = null
    var onGetButtonBackgroundDrawable: ((Context) -> Drawable?)? = null
    var onGetInputBackgroundDrawable: ((Context) -> Drawable?)? = null
    var onGetPrimaryTextColor: ((Context) -> Int?)? = null
    var onGetLinkColor: ((Context) -> Int?)? = null
    var onGetButtonTextColor: ((Context) -> Int?)? = null
    var onGetButtonText: ((Context) -> String?)? = null
    var onGetPrivacyList: ((Context) -> List<PrivacyItem>?)? = null
    var onGetPrivacyTextSuffix: ((Context) -> String?)? = null

    /** Gets the page, the panel to fill and a check that tells (and alerts) whether privacy is agreed. */
    var onCreateTitlePanel: ((Activity, ViewGroup, () -> Boolean) -> View?)? = null
    var onCreateBottomPanel: ((Activity, ViewGroup, () -> Boolean) -> View?)? = null

    var onClearInput: (() -> Unit)? = null
    var onAlertPrivacyState: ((Activity, CheckBox) -> Unit)? = null
}
