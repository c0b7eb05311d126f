// Stand-in for the one-key login vendor SDK (ShanYan): one agreement shown in the login page's
// privacy text, followed by its separator.
package com.chuanglan.shanyan_sdk.tool

class ConfigPrivacyBean(val name: String, val url: String) {
    internal var separator = "、"

    fun setMidStr(midStr: String) {
        separator = midStr
    }
}
