/*
 * Enriches each outgoing event's params and then hands the event to registered handlers, whose
 * results decide whether it is accepted or denied. Params come from three concurrent maps: fixed
 * values, values computed per event, and keys to strip. `onReceive` applies them in that order, so
 * a removed key is dropped even if it was added again later. Handlers live in `handlerSet` and
 * `sortedHandlers`, which are changed only under `lock`. Dispatch works on a copy of
 * `sortedHandlers` taken under that lock.
 */
package jaldalix.optional.applog

import com.bytedance.applog.event.EventBasicData
import com.bytedance.applog.event.EventPolicy
import com.bytedance.applog.event.IEventHandler
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogEventHandler
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object AppLogEventHandler : IEventHandler, IAppLogEventHandler {
    data class HandlerWrapper(
        val handler: IEventHandler,
        val priority: Int
    )

    /**
     * The Boolean is the replace flag. When it is true the value overwrites a key already in
     * params; when it is false it only fills a missing key. For example, with a stored `("a",
     * Pair(1, false))`, params `{a:5}` stays at 5.
     */
    private val paramValues = ConcurrentHashMap<String, Pair<Any, Boolean>>()
    /**
     * These lambdas are called on every event. That is why `event_id` gets a fresh UUID each time.
     * With replace true, a key present in both maps ends up with the lambda's value, because this
     * map is applied second.
     */
    private val paramHandlers = ConcurrentHashMap<String, Pair<() -> Any, Boolean>>()
    /**
     * Only the keys are read. The value is a fixed non-null marker because `ConcurrentHashMap`
     * rejects null values. Nothing here ever clears an entry, so a removal lasts for the life of
     * the object.
     */
    private val removedParams = ConcurrentHashMap<String, String>()
    private val removedMarker = "1"

    // Higher priority first; equal priorities in the order of registration (handlerSet keeps it),
    // so that neither is taken for the other.
    private val sortedHandlers = sortedSetOf<HandlerWrapper>(comparator = Comparator { lhs, rhs ->
        rhs.priority.compareTo(lhs.priority).takeIf { it != 0 }
            ?: handlerSet.indexOf(lhs.handler).compareTo(handlerSet.indexOf(rhs.handler))
    })
    /**
     * Because this is a `LinkedHashSet`, `indexOf` gives the registration order used as the
     * tie-breaker.
     */
    private val handlerSet = mutableSetOf<IEventHandler>()
    private val lock = ReentrantLock()

    init {
        // The init block runs on first access to the object. The launch ID is read once and stored
        // as a fixed value, while `event_id` is stored as a lambda.
        val launchId = ServiceManager.getService(ICoreDataService::class.java).launchId
        addParamsInfo("launch_id", launchId, true)
        addParamsInfo("event_id", { UUID.randomUUID().toString() }, true)
    }

    override fun addParamsInfo(key: String, value: Any, replace: Boolean) {
        paramValues.put(key, Pair(value, replace))
    }

    override fun addParamsInfo(map: Map<String, Any>, replace: Boolean) {
        if (map.isEmpty()) {
            return
        }
        map.forEach {
            paramValues.put(it.key, Pair(it.value, replace))
        }
    }

    override fun addParamsInfo(key: String, handler: () -> Any, replace: Boolean) {
        paramHandlers.put(key, Pair(handler, replace))
    }

    override fun addParamsInfo(
        key: String,
        handler: IAppLogEventHandler.IParamsAddHandler,
        replace: Boolean
    ) {
        // The interface handler is wrapped as a lambda so both handler kinds are stored in one
        // form.
        paramHandlers.put(key, Pair({ handler.getParam() }, replace))
    }

    override fun removeParams(key: String) {
        removedParams.put(key, removedMarker)
    }

    override fun registerEventHandler(
        handler: IEventHandler,
        priority: Int
    ): Boolean {
        return lock.withLock {
            if (!handlerSet.contains(handler)) {
                // The handler must be in `handlerSet` before the wrapper is inserted, because the
                // comparator calls `indexOf` on it. An absent handler would index as -1.
                handlerSet.add(handler)
                sortedHandlers.add(HandlerWrapper(handler, priority))
                return@withLock true
            }
            return@withLock false
        }
    }

    override fun unregisterEventHandler(handler: IEventHandler) {
        lock.withLock {
            if (handlerSet.remove(handler)) {
                // The priority is unknown here, so the wrapper is found by scanning for the
                // handler. At most one wrapper exists per handler, so the scan stops at the first
                // match.
                val iterator = sortedHandlers.iterator()
                while (iterator.hasNext()) {
                    val handle = iterator.next().handler
                    if (handle == handler) {
                        iterator.remove()
                        break
                    }
                }
            }
        }
    }

    override fun onReceive(
        eventType: Int,
        eventName: String,
        params: JSONObject,
        basisData: EventBasicData
    ): EventPolicy {
        // Each stage has its own try block, so a failure in one stage doesn't skip the later ones.
        // A throw partway through a loop leaves params partly updated.
        try {
            if (paramValues.isNotEmpty()) {
                paramValues.forEach { (key, value) ->
                    if (value.second || !params.has(key)) {
                        params.put(key, value.first)
                    }
                }
            }
        } catch (throwable: Throwable) {
        }
        try {
            if (paramHandlers.isNotEmpty()) {
                paramHandlers.forEach {
                    if (it.value.second || !params.has(it.key)) {
                        params.put(it.key, it.value.first())
                    }
                }
            }
        } catch (throwable: Throwable) {
        }
        try {
            if (removedParams.isNotEmpty()) {
                removedParams.forEach {
                    params.remove(it.key)
                }
            }
        } catch (throwable: Throwable) {
        }
        var deny = false
        // Copying under the lock lets handlers register or unregister during dispatch, since the
        // handler callbacks run outside the lock.
        val iterator = try {
            lock.withLock {
                ArrayList(sortedHandlers)
            }.iterator()
        } catch (throwable: Throwable) {
            return EventPolicy.ACCEPT
        }
        // Every matching handler still receives the event after a denial
        try {
            while (iterator.hasNext()) {
                val handler = iterator.next().handler
                // `Int.MAX_VALUE` acts as a wildcard that matches every event type.
                if (handler.acceptType() == eventType || handler.acceptType() == Int.MAX_VALUE) {
                    if (handler.onReceive(
                            eventType,
                            eventName,
                            params,
                            basisData
                        ) == EventPolicy.DENY
                    ) {
                        try {
                            ALogger.w("AppLogEventHandler", "$eventName is deny by $handler!")
                            deny = true
                        } catch (throwable: Throwable) {
                            // If logging throws, the method returns at once and the remaining
                            // handlers are skipped.
                            return EventPolicy.DENY
                        }
                    }
                }
            }
        } catch (throwable: Throwable) {
        }
        // A throw from a handler ends the loop early, but a denial already recorded is still
        // returned.
        if (deny) {
            return EventPolicy.DENY
        }
        return EventPolicy.ACCEPT
    }

    override fun acceptType(): Int {
        // The wildcard value means this object matches every type under the same check it applies
        // to others.
        return Int.MAX_VALUE
    }
}
