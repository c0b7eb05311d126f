package com.galnotra.update

import org.json.JSONObject

/** What happened to an install. */
enum class LLHInstallAction {
    /** The system installer was started for a package. */
    LAUNCH_INSTALL_PAGE,
}

/** One install event; [extra] carries the package file's path as "apk". */
data class LLHInstallEvent(
    val action: LLHInstallAction,
    val packageName: String,
    val extra: JSONObject? = null,
)
