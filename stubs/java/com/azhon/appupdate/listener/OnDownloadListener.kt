// Stand-in for the app-update library (com.azhon.appupdate): what a download tells its listener,
// always on the main thread.
package com.azhon.appupdate.listener

import java.io.File

interface OnDownloadListener {
    fun start()

    /** [max] is the file size in bytes, or -1 when the server does not say. */
    fun downloading(max: Long, progress: Long)

    fun done(apk: File)

    fun cancel()

    fun error(e: Throwable)
}
