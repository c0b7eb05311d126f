// Stand-in for the one-key login vendor SDK (ShanYan): a view of the app's own that the login page
// places in its navigation bar or body. Width and height are in dp (or MATCH_PARENT /
// WRAP_CONTENT), margins in px, rules are RelativeLayout rules.
package com.chuanglan.shanyan_sdk.tool

import android.view.View
import android.view.ViewGroup

class CLCustomViewSetting {
    var view: View? = null

    /** Whether a tap on the view closes the page. */
    var isFinish = false
    var width = ViewGroup.LayoutParams.WRAP_CONTENT
    var height = ViewGroup.LayoutParams.WRAP_CONTENT

    internal var inNavigationBar = false
    internal val rules = mutableListOf<Int>()
    internal val margins = IntArray(4)

    /** true: in the navigation bar; false: in the body. */
    fun setType(inNavigationBar: Boolean) {
        this.inNavigationBar = inNavigationBar
    }

    fun addHorizontalRule(rule: Int) {
        rules += rule
    }

    fun addVerticalRule(rule: Int) {
        rules += rule
    }

    fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        intArrayOf(left, top, right, bottom).copyInto(margins)
    }
}
