/*
 * A single hook that receives LLHUpdate's download and install events, one call per event.
 */
package com.galnotra.update

/**
 * Receives every download and install event of LLHUpdate (set with LLHUpdate.setReporter).
 * Exceptions it throws are logged by LLHUpdate and do not stop the download.
 */
interface LLHUpdateReporter {
    fun onDownloadEvent(event: LLHDownloadEvent)

    fun onInstallEvent(event: LLHInstallEvent)
}
