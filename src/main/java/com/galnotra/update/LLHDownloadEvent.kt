/*
 * The event type that LLHUpdate hands its reporter for downloads, keyed by URL and package MD5.
 */
package com.galnotra.update

import org.json.JSONObject

/** What happened to a download. */
enum class LLHDownloadAction {
    /** LLHUpdate.download was called. */
    CALL_API,
    START,

    /** Progress, reported at each tenth of a package whose size is known. */
    PROGRESS,
    /**
     * The file is complete; extra adds its path and installed.
     */
    DONE,
    CANCEL,
    ERROR,
}

/**
 * One download event. [extra] carries the download's parameters (url, autoInstall,
 * supportBreakDownload, apkName, apkMd5) plus what the action adds (downloadId, max and progress,
 * path and installed, or error).
 */
data class LLHDownloadEvent(
    val url: String,
    val apkMD5: String,
    val action: LLHDownloadAction,
    val extra: JSONObject? = null,
)
