// Stand-in for the app-update library (com.azhon.appupdate): its shared constants.
package com.azhon.appupdate.config

object Constant {
    /**
     * The file provider authority install URIs go through: "<package>.fileProvider", served by
     * AppUpdateFileProvider as the app's manifest declares it. Set by the SDK at init and by the
     * first DownloadManager.Builder; null before either.
     */
    @JvmField
    var AUTHORITIES: String? = null

    /** The authority the app declares for its package. */
    @JvmStatic
    fun authoritiesFor(packageName: String): String = "$packageName.fileProvider"
}
