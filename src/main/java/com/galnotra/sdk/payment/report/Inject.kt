/*
 * A lazy delegate: the ServiceManager lookup runs on first access and throws then if nothing is
 * registered.
 */
package com.galnotra.sdk.payment.report

import com.galnotra.sdk.base.spi.ServiceManager

/** The service registered in ServiceManager for T, looked up on first use. */
inline fun <reified T : Any> inject(): Lazy<T> = lazy {
    ServiceManager.getInstance().get(T::class.java)
        ?: throw IllegalStateException("no ${T::class.java.name} registered")
}
