// Stand-in for ByteDance AppLog: a handler AppLog gives each event of its accepted type before
// sending it; it may change the params and accept or deny the event.
package com.bytedance.applog.event;

import org.json.JSONObject;

public interface IEventHandler {
    int acceptType();

    EventPolicy onReceive(int eventType, String eventName, JSONObject params, EventBasicData basisData);
}
