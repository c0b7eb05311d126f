/*
 * Drives the AppLogEventHandler object as the SDK core and the event pipeline would. A core data
 * service is registered first. Then params are added in each form addParamsInfo takes and one is
 * removed. Two Printing handlers are registered with priorities, and pay_success events of types 1
 * and 2 go through onReceive. Each event gets fresh params with its own region and source, so the
 * printout shows what onReceive changed and which policy came back. Both handlers are unregistered
 * at the end.
 */
package jaldalix.optional.applog

import android.content.Context
import com.bytedance.applog.event.EventBasicData
import com.bytedance.applog.event.EventPolicy
import com.bytedance.applog.event.IEventHandler
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogEventHandler
import org.json.JSONObject

/**
 * Does the ByteDance SDK core's and AppLog's part for AppLogEventHandler: registers the core data,
 * lets modules add and remove params and register handlers, then sends AppLog events through it
 * and prints the params and the policy.
 * Run: ./run jaldalix.optional.applog.AppLogEventHandlerExample
 */
object AppLogEventHandlerExample {
    /**
     * Prints each event it is offered and always answers its fixed policy. type is what acceptType
     * reports.
     */
    private class Printing(val name: String, val type: Int, val policy: EventPolicy) : IEventHandler {
        override fun acceptType() = type

        override fun onReceive(eventType: Int, eventName: String, params: JSONObject, basisData: EventBasicData): EventPolicy {
            println("  $name got $eventName, answers $policy")
            return policy
        }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        ServiceManager.registerService(ICoreDataService::class.java, object : ICoreDataService {
            override val launchId = "example-launch"
            // No context is given, which the nullable declaration allows.
            override val appContext: Context? = null
            override val channel = "Android_Merge"
        })
        val events = AppLogEventHandler
        // Params are added as a constant, a map, a lambda and an IParamsAddHandler. The last two
        // are functions, read only when called.
        events.addParamsInfo("sdk_version", "1.0.0", true)
        events.addParamsInfo(mapOf("region" to "cn", "source" to "sdk"), false)
        // System.nanoTime() % 1000 gives a value from 0 to 999 each time the lambda runs.
        events.addParamsInfo("session_seq", { System.nanoTime() % 1000 }, true)
        events.addParamsInfo("role_id", object : IAppLogEventHandler.IParamsAddHandler {
            override fun getParam(): Any = "role-42"
        }, false)
        // Removes the source key that the map above added.
        events.removeParams("source")

        // acceptType is 1 for the filter and Int.MAX_VALUE for the recorder. The priorities passed
        // below are 10 and 1.
        val filter = Printing("risk filter", 1, EventPolicy.DENY)
        val all = Printing("recorder", Int.MAX_VALUE, EventPolicy.ACCEPT)
        println("register risk filter (10): " + events.registerEventHandler(filter, 10))
        println("register recorder (1): " + events.registerEventHandler(all, 1))
        // The same handler is registered again with a new priority, printing what the second call
        // returns.
        println("register recorder again: " + events.registerEventHandler(all, 5))

        // Types 1 and 2, so the output can be set against the two handlers' acceptType values.
        for (type in listOf(1, 2)) {
            val params = JSONObject().put("region", "us").put("source", "game")
            println("send pay_success, type $type")
            // params is the same object printed next, so changes onReceive made to it show there.
            val policy = events.onReceive(type, "pay_success", params, EventBasicData())
            println("  params $params")
            println("  policy $policy")
        }
        events.unregisterEventHandler(filter)
        events.unregisterEventHandler(all)
    }
}
