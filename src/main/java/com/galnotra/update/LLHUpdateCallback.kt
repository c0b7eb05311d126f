/*
 * The game's view of one download, fed by LLHUpdateDownloadListener after each event is reported.
 */
package com.galnotra.update

import java.io.File

/**
 * What LLHUpdate.download tells the game about one download, on the main thread.
 */
interface LLHUpdateCallback {
    fun start()

    /** [max] is the package size in bytes, or -1 when the server does not say. */
    fun downloading(max: Long, progress: Long)

    /**
     * Receives the finished package file.
     */
    fun done(file: File)

    fun cancel()

    fun error(throwable: Throwable)
}
