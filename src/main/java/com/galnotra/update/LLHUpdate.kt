/*
 * Runs APK updates through the appupdate DownloadManager. download builds and starts a manager and
 * keeps it in a single field, which cancel later uses. install hands ApkUtil a file, either one
 * given directly or one looked up by name in the external cache directory. An optional reporter,
 * set via setReporter, receives download and install events, and setReporter also hooks ApkUtil so
 * that opening the install page is reported. Exceptions thrown by the reporter are caught and
 * logged, so a failing reporter does not stop the download or install.
 */
package com.galnotra.update

import android.app.Activity
import android.util.Log
import com.azhon.appupdate.config.Constant
import com.azhon.appupdate.manager.DownloadManager
import com.azhon.appupdate.util.ApkUtil
import java.io.File
import org.json.JSONObject

object LLHUpdate {

    private const val TAG = "LLHUpdate"

    /**
     * Holds only the most recent download's manager, because each download call replaces it, so
     * cancel reaches only the latest one.
     */
    private var manager: DownloadManager? = null

    /**
     * Stays null until setReporter is called, and until then both report methods do nothing.
     */
    private var reporter: LLHUpdateReporter? = null

    fun download(
        activity: Activity,
        url: String,
        autoInstall: Boolean,
        supportBreakDownload: Boolean,
        apkName: String,
        apkMd5: String,
        callback: LLHUpdateCallback,
    ) {
        Log.d(TAG, "update: url = $url, autoInstall = $autoInstall, apkName = $apkName")
        // The same parameters go into the CALL_API event and into the listener, so the events of
        // one download carry them.
        val extra = JSONObject().apply {
            put("url", url)
            put("autoInstall", autoInstall)
            put("supportBreakDownload", supportBreakDownload)
            put("apkName", apkName)
            put("apkMd5", apkMd5)
        }
        // These start values, 0 and false, are handed to the listener as plain arguments, so the
        // listener works on its own copies.
        var downloadId = 0L
        var installed = false
        reportDownloadEvent(LLHDownloadEvent(url = url, apkMD5 = apkMd5, action = LLHDownloadAction.CALL_API, extra = extra))
        manager = DownloadManager.Builder(activity).run {
            apkUrl(url)
            supportBreakDownload(supportBreakDownload)
            apkName(apkName)
            apkMD5(apkMd5)
            showBgdToast(false)
            jumpInstallPage(autoInstall)
            smallIcon(R.drawable.lilith_sdk_wrapper_logo)
            onDownloadListener(LLHUpdateDownloadListener(callback, url, apkMd5, extra, downloadId, installed))
            build()
        }
        manager?.download()
    }

    fun cancel() {
        Log.d(TAG, "cancel")

        manager?.cancel()
    }

    fun install(activity: Activity, apk: File) {
        Log.d(TAG, "install by file: ${apk.absolutePath}")
        try {
            // If AUTHORITIES is null, the !! throws, and the catch below logs that like any other
            // install failure.
            ApkUtil.installApk(activity, Constant.AUTHORITIES!!, apk)
        } catch (ex: Exception) {
            Log.w(TAG, "install: exception", ex)
        }
    }

    fun install(activity: Activity, apkName: String) {
        Log.d(TAG, "install by apkName: $apkName")
        try {
            // Looks only in the external cache directory; if the file is missing, this is logged
            // and nothing is installed.
            val apk = File(activity.externalCacheDir, apkName)
            if (apk.exists()) {
                ApkUtil.installApk(activity, Constant.AUTHORITIES!!, apk)
            } else {
                Log.e(TAG, "install: file not exist")
            }
        } catch (ex: Exception) {
            Log.w(TAG, "install: exception", ex)
        }
    }

    fun setReporter(reporter: LLHUpdateReporter) {
        Log.d(TAG, "setReporter: $reporter")

        this.reporter = reporter

        // The hook is registered again on each call, and the event's extra carries the APK's
        // absolute path.
        ApkUtil.setOnInstallApk { apk, packageName ->
            reportInstallEvent(
                LLHInstallEvent(
                    action = LLHInstallAction.LAUNCH_INSTALL_PAGE,
                    packageName = packageName,
                    extra = JSONObject().apply {
                        put("apk", apk.absolutePath)
                    }
                )
            )
        }
    }

    internal fun reportDownloadEvent(event: LLHDownloadEvent) {
        reporter?.let {
            // A failure in the reporter is logged and swallowed here, so the download or install
            // that called this goes on.
            runCatching {
                it.onDownloadEvent(event)
            }.onFailure { ex ->
                Log.e(TAG, "reportDownloadEvent: exception", ex)
            }
        }
    }

    internal fun reportInstallEvent(event: LLHInstallEvent) {
        reporter?.let {
            runCatching {
                it.onInstallEvent(event)
            }.onFailure { ex ->
                Log.e(TAG, "reportInstallEvent: exception", ex)
            }
        }
    }
}
