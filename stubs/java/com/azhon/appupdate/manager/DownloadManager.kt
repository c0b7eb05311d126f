// Stand-in for the app-update library (com.azhon.appupdate): downloads an update package over HTTP
// into externalCacheDir/<apkName> on a background thread, resuming a kept part when break-download
// is on, checking the MD5, and telling its listener start/downloading/done/cancel/error on the main
// thread; it shows the progress as a notification with the small icon, and can start the
// installer when done.
package com.azhon.appupdate.manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.azhon.appupdate.config.Constant
import com.azhon.appupdate.listener.OnDownloadListener
import com.azhon.appupdate.util.ApkUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

class DownloadManager private constructor(builder: Builder) {
    private val context: Context = builder.context
    private val apkUrl = builder.apkUrl
    private val apkName = builder.apkName
    private val apkMD5 = builder.apkMD5
    private val breakDownload = builder.breakDownload
    private val showBgdToast = builder.showBgdToast
    private val jumpInstallPage = builder.jumpInstallPage
    private val smallIcon = builder.smallIcon
    private val listener = builder.listener

    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var running = false

    @Volatile
    private var canceled = false

    @Volatile
    private var connection: HttpURLConnection? = null

    /** Starts the download unless this manager is already downloading. */
    fun download() {
        if (running) {
            Log.w(TAG, "download: already downloading $apkUrl")
            return
        }
        if (apkUrl.isEmpty() || apkName.isEmpty()) {
            val e = IllegalArgumentException("apkUrl and apkName are required")
            mainHandler.post { listener?.error(e) }
            return
        }
        running = true
        canceled = false
        // A plain daemon thread owned by this object runs the download. The library itself runs
        // downloads from its own service.
        Thread({ run() }, "appupdate-download").apply { isDaemon = true }.start()
    }

    /** Stops a running download; the part downloaded so far is kept for a later resume. */
    fun cancel() {
        canceled = true
        connection?.disconnect()
    }

    private fun run() {
        val apk = File(context.externalCacheDir ?: context.cacheDir, apkName)
        try {
            onMain {
                if (showBgdToast) Toast.makeText(context, "正在后台下载新版本…", Toast.LENGTH_SHORT).show()
                showNotification("0%", 0, 0)
                listener?.start()
            }
            if (!breakDownload) apk.delete()
            var offset = if (apk.isFile) apk.length() else 0L
            var conn = open(offset)
            if (conn.responseCode == HTTP_RANGE_NOT_SATISFIABLE && offset > 0) {
                // The kept part does not fit the file on the server: start over.
                conn.disconnect()
                apk.delete()
                offset = 0
                conn = open(0)
            }
            val code = conn.responseCode
            if (code !in 200..299) throw IOException("HTTP $code for $apkUrl")
            val append = offset > 0 && code == HttpURLConnection.HTTP_PARTIAL
            if (!append) offset = 0
            val length = conn.contentLengthLong
            val max = if (length >= 0) offset + length else -1L
            var lastPercent = -1L
            var lastReported = offset
            conn.inputStream.use { input ->
                FileOutputStream(apk, append).use { output ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    while (!canceled) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        offset += n
                        val percent = if (max > 0) offset * 100 / max else -1L
                        if ((max > 0 && percent != lastPercent) || (max <= 0 && offset - lastReported >= UNKNOWN_SIZE_STEP)) {
                            lastPercent = percent
                            lastReported = offset
                            val progress = offset
                            onMain {
                                showNotification(if (percent >= 0) "$percent%" else "${progress / 1024} KB", percent.toInt(), 100)
                                listener?.downloading(max, progress)
                            }
                        }
                    }
                }
            }
            if (canceled) {
                finishCanceled()
                return
            }
            if (apkMD5.isNotEmpty()) {
                val actual = md5(apk)
                if (!actual.equals(apkMD5, ignoreCase = true)) {
                    apk.delete()
                    throw IOException("md5 mismatch: expected $apkMD5, got $actual")
                }
            }
            onMain {
                cancelNotification()
                listener?.done(apk)
                if (jumpInstallPage) {
                    try {
                        ApkUtil.installApk(context, Constant.AUTHORITIES ?: Constant.authoritiesFor(context.packageName), apk)
                    } catch (e: Exception) {
                        Log.w(TAG, "install after download failed", e)
                    }
                }
            }
        } catch (e: Exception) {
            if (canceled) {
                finishCanceled()
            } else {
                Log.w(TAG, "download failed: $apkUrl", e)
                onMain {
                    cancelNotification()
                    listener?.error(e)
                }
            }
        } finally {
            connection?.disconnect()
            connection = null
            running = false
        }
    }

    private fun finishCanceled() {
        onMain {
            cancelNotification()
            listener?.cancel()
        }
    }

    private fun open(offset: Long): HttpURLConnection {
        val conn = URL(apkUrl).openConnection() as HttpURLConnection
        conn.connectTimeout = TIMEOUT_MS
        conn.readTimeout = TIMEOUT_MS
        if (offset > 0) conn.setRequestProperty("Range", "bytes=$offset-")
        connection = conn
        return conn
    }

    private fun onMain(block: () -> Unit) {
        mainHandler.post(block)
    }

    private fun showNotification(text: String, progress: Int, max: Int) {
        if (smallIcon == 0) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "App update", NotificationManager.IMPORTANCE_LOW)
            )
            Notification.Builder(context, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }
        val notification = builder.setSmallIcon(smallIcon)
            .setContentTitle(apkName)
            .setContentText(text)
            .setProgress(max, progress.coerceAtLeast(0), max == 0 || progress < 0)
            .setOngoing(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    private fun cancelNotification() {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(NOTIFICATION_ID)
    }

    class Builder(internal val context: Context) {
        internal var apkUrl = ""
        internal var apkName = ""
        internal var apkMD5 = ""
        internal var breakDownload = false
        internal var showBgdToast = true
        internal var jumpInstallPage = true
        internal var smallIcon = 0
        internal var listener: OnDownloadListener? = null

        init {
            if (Constant.AUTHORITIES == null) {
                Constant.AUTHORITIES = Constant.authoritiesFor(context.packageName)
            }
        }

        fun apkUrl(apkUrl: String) = apply { this.apkUrl = apkUrl }

        fun apkName(apkName: String) = apply { this.apkName = apkName }

        /** The expected MD5 in hex; "" skips the check. */
        fun apkMD5(apkMD5: String) = apply { this.apkMD5 = apkMD5 }

        fun supportBreakDownload(breakDownload: Boolean) = apply { this.breakDownload = breakDownload }

        fun showBgdToast(showBgdToast: Boolean) = apply { this.showBgdToast = showBgdToast }

        fun jumpInstallPage(jumpInstallPage: Boolean) = apply { this.jumpInstallPage = jumpInstallPage }

        fun smallIcon(smallIcon: Int) = apply { this.smallIcon = smallIcon }

        fun onDownloadListener(listener: OnDownloadListener) = apply { this.listener = listener }

        fun build() = DownloadManager(this)
    }

    private companion object {
        const val TAG = "DownloadManager"
        const val CHANNEL_ID = "appupdate_download"
        const val NOTIFICATION_ID = 0x4150
        const val TIMEOUT_MS = 15_000
        const val BUFFER_SIZE = 16 * 1024
        const val UNKNOWN_SIZE_STEP = 256 * 1024L
        const val HTTP_RANGE_NOT_SATISFIABLE = 416

        fun md5(file: File): String {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { input ->
                val buffer = ByteArray(BUFFER_SIZE)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    digest.update(buffer, 0, n)
                }
            }
            return digest.digest().joinToString("") { "%02x".format(it) }
        }
    }
}
