// Stand-in for the publisher SDK's core: receives the outcome of an asynchronous call.
package com.galnotra.sdk.core.async

fun interface ResultCallback<T, E> {
    fun onComplete(result: CallResult<T, E>)
}
