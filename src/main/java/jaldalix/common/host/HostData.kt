/*
 * Each call looks the service up afresh through ServiceManager and caches nothing, so the values
 * follow whatever the core has registered at that moment. A missing service gives a null context.
 */
package jaldalix.common.host

import android.content.Context
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

// What DebugModeInterceptor reads from the SDK core: the application context it opens its page
// with and the channel its whitelist applies to ("" before the core has registered its data).
internal fun resolveAppContext(): Context? =
    ServiceManager.getService(ICoreDataService::class.java)?.appContext

internal fun resolveChannel(): String =
    ServiceManager.getService(ICoreDataService::class.java)?.channel ?: ""
