// Stand-in for the publisher SDK's core: the outcome of an asynchronous call, a value or an error.
package com.galnotra.sdk.core.async

sealed class CallResult<out T, out E> {
    class Success<out T>(val data: T) : CallResult<T, Nothing>()

    class Error<out E>(val errCode: Int, val errMsg: String, val data: E) : CallResult<Nothing, E>()
}
