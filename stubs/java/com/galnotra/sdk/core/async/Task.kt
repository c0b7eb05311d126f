// Stand-in for the publisher SDK's core: the handle of an asynchronous call in progress.
package com.galnotra.sdk.core.async

interface Task

/**
 * A task whose outcome goes to the callback it holds.
 */
class ValueHolderTask<T>(val callback: ResultCallback<T, *>?) : Task
