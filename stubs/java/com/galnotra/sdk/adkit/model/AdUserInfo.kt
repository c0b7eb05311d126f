// Stand-in for the ad kit's view of the signed-in user.
package com.galnotra.sdk.adkit.model

class AdUserInfo(val appUid: Long, val lastLoginTime: Long)
