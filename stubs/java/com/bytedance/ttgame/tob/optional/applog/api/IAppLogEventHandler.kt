// Stand-in for ByteDance's game SDK AppLog module API: the event handler that adds common params to
// every AppLog event and hands the event on to handlers registered with a priority.
package com.bytedance.ttgame.tob.optional.applog.api

import com.bytedance.applog.event.IEventHandler

interface IAppLogEventHandler {
    fun addParamsInfo(key: String, value: Any, replace: Boolean)

    fun addParamsInfo(map: Map<String, Any>, replace: Boolean)

    fun addParamsInfo(key: String, handler: () -> Any, replace: Boolean)

    fun addParamsInfo(key: String, handler: IParamsAddHandler, replace: Boolean)

    fun removeParams(key: String)

    fun registerEventHandler(handler: IEventHandler, priority: Int): Boolean

    fun unregisterEventHandler(handler: IEventHandler)

    /** Gives a param's value when an event is sent. */
    interface IParamsAddHandler {
        fun getParam(): Any
    }
}
