/*
 * Each call from the download library first reports an event, then forwards to the game's
 * callback. All events copy the shared extra JSON and stamp it with the download id. Progress is
 * reported at most once per tenth of the package.
 */
package com.galnotra.update

import com.azhon.appupdate.listener.OnDownloadListener
import org.json.JSONObject
import java.io.File

/**
 * Turns the download manager's listener calls into [LLHUpdateCallback] calls and download events
 * for LLHUpdate's reporter. A [downloadId] of 0 gets a new id when the download starts, so all
 * events of one download carry the same id; [installed] records whether the finished package goes
 * on to the installer (the download's autoInstall).
 */
internal class LLHUpdateDownloadListener(
    private val callback: LLHUpdateCallback,
    private val url: String,
    private val apkMd5: String,
    private val extra: JSONObject,
    private var downloadId: Long,
    private var installed: Boolean,
) : OnDownloadListener {

    /**
     * Starts at -1 so that the first progress call, whose tenth is 0, is reported.
     */
    private var lastReportedTenth = -1L

    override fun start() {
        if (downloadId == 0L) {
            // This is wall-clock milliseconds, set once, so later events of this download reuse
            // it.
            downloadId = System.currentTimeMillis()
        }
        report(LLHDownloadAction.START)
        callback.start()
    }

    override fun downloading(max: Long, progress: Long) {
        // An unknown size (-1) or zero skips the report, but the game still gets the call below.
        if (max > 0) {
            // Integer tenths: with max 1000, progress 250 to 299 all give 2, so only the first of
            // them is reported.
            val tenth = progress * 10 / max
            if (tenth != lastReportedTenth) {
                lastReportedTenth = tenth
                report(LLHDownloadAction.PROGRESS) {
                    put("max", max)
                    put("progress", progress)
                }
            }
        }
        callback.downloading(max, progress)
    }

    override fun done(apk: File) {
        // Reset from the extra's autoInstall when the download finishes, overriding the
        // constructor value; a missing key gives false.
        installed = extra.optBoolean("autoInstall", false)
        report(LLHDownloadAction.DONE) {
            put("path", apk.absolutePath)
            put("installed", installed)
        }
        callback.done(apk)
    }

    override fun cancel() {
        report(LLHDownloadAction.CANCEL)
        callback.cancel()
    }

    override fun error(e: Throwable) {
        report(LLHDownloadAction.ERROR) {
            put("error", e.message ?: e.toString())
        }
        callback.error(e)
    }

    private fun report(action: LLHDownloadAction, details: JSONObject.() -> Unit = {}) {
        // The extra is copied through its text, so the puts below never change the shared extra or
        // an earlier event's copy.
        val eventExtra = JSONObject(extra.toString()).put("downloadId", downloadId)
        eventExtra.details()
        LLHUpdate.reportDownloadEvent(LLHDownloadEvent(url = url, apkMD5 = apkMd5, action = action, extra = eventExtra))
    }
}
