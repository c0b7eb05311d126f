/*
 * Builds and launches a share Intent aimed at the com.xingin.xhs package. share turns the
 * command's file paths into content URIs through the provider, buildIntent picks the action and
 * MIME type, grantRead gives the target package read access, and the intent is resolved before it
 * is started. The result is 0 once the activity starts, -22 when no activity in the target package
 * handles the intent, and -1 for every other failure.
 */
package com.galnotra.sdk.base.strategy.login.xiaohongshu

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.provider.LilithShareProvider
import java.io.File

/**
 * 小红书分享辅助类.
 *
 * Android 小红书分享流程: 经典的 Intent.ACTION_SEND / SEND_MULTIPLE,
 *   - 拿到 content:// URI 后, 通过 Intent 的 EXTRA_STREAM + FLAG_GRANT_READ_URI_PERMISSION 交给小红书
 *   - Intent 显式 setPackage(PACKAGE_NAME)
 */
object XiaoHongShuShareHelper {

    private const val TAG = "XiaoHongShuShareHelper"
    private const val MIME_TEXT = "text/plain"
    private const val MIME_IMAGE = "image/*"
    private const val MIME_VIDEO = "video/*"
    const val PACKAGE_NAME = "com.xingin.xhs"

    /**
     * @return 0 表示已拉起分享界面; 其他值表示失败.
     */
    fun share(activity: Activity, cmd: Int, params: Bundle): Int {
        val text = params.getString("share_text")
        // Paths that cannot become URIs are dropped silently, so three paths with one failing
        // still share the other two.
        val uris: List<Uri> = when (cmd) {
            // 纯文本分享
            12 -> emptyList()
            10,
            19,
            13 -> {
                val filePaths = collectFilePaths(cmd, params)
                filePaths.mapNotNull { toShareUri(activity, it) }
            }
            else -> {
                LLog.w(TAG, "unsupported cmd: $cmd")
                return -1
            }
        }
        // A null intent, from empty text for command 12 or from no usable URIs otherwise, gives
        // -1.
        val intent = buildIntent(cmd, text, uris) ?: return -1
        intent.setPackage(PACKAGE_NAME)
        grantRead(activity, intent, uris)
        // A missing app and an app without a matching activity both return -22; they differ only
        // in the log.
        if (intent.resolveActivity(activity.packageManager) == null) {
            if (!AppUtils.isPackageInstalled(activity, PACKAGE_NAME)) {
                LLog.w(TAG, "$PACKAGE_NAME not installed")
            } else {
                LLog.w(TAG, "no activity in $PACKAGE_NAME can handle ${intent.action}/${intent.type}")
            }
            return -22
        }
        return try {
            activity.startActivity(intent)
            0
        } catch (e: Exception) {
            LLog.w(TAG, "startActivity failed:", e)
            -1
        }
    }

    internal fun buildIntent(cmd: Int, text: String?, uris: List<Uri>): Intent? {
        if (cmd == 12) {
            if (text.isNullOrEmpty()) {
                LLog.w(TAG, "share text is empty")
                return null
            }
            return Intent(Intent.ACTION_SEND).apply {
                type = MIME_TEXT
                putExtra(Intent.EXTRA_TEXT, text)
            }
        }
        if (uris.isEmpty()) {
            LLog.w(TAG, "no valid uri for cmd $cmd")
            return null
        }
        // One URI uses ACTION_SEND with a single EXTRA_STREAM; two or more use
        // ACTION_SEND_MULTIPLE with a list.
        val intent = if (uris.size > 1) {
            Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
            }
        } else {
            Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_STREAM, uris[0])
            }
        }
        // Command 13 is shared as video; 10 and 19 are shared as images.
        intent.type = if (cmd == 13) MIME_VIDEO else MIME_IMAGE
        if (!text.isNullOrEmpty()) {
            intent.putExtra(Intent.EXTRA_TEXT, text)
        }
        return intent
    }

    internal fun collectFilePaths(cmd: Int, params: Bundle): List<String> {
        // Command 13 reads one path from share_file_path; other commands read the share_arryimg
        // list, dropping null or empty entries, and a missing key yields an empty list.
        if (cmd == 13) {
            val path = params.getString("share_file_path")
            return if (path.isNullOrEmpty()) emptyList() else listOf(path)
        }
        val raw = params.getStringArrayList("share_arryimg")
        return raw?.filterNot { it.isNullOrEmpty() } ?: emptyList()
    }

    private fun toShareUri(activity: Activity, path: String): Uri? {
        return try {
            LilithShareProvider.getUriForFile(
                activity,
                "${activity.packageName}.lilith_file_provider",
                File(path)
            )
        } catch (e: Exception) {
            LLog.w(TAG, "getUriForFile failed for $path:", e)
            null
        }
    }

    private fun grantRead(activity: Activity, intent: Intent, uris: List<Uri>) {
        if (uris.isEmpty()) return
        // Besides the intent flag, each URI is granted to the package directly; a failed grant is
        // only logged and sharing continues.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        for (uri in uris) {
            try {
                activity.grantUriPermission(PACKAGE_NAME, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: Exception) {
                LLog.w(TAG, "grantUriPermission failed:", e)
            }
        }
    }
}
