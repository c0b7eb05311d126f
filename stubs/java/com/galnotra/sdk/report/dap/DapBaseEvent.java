// Stand-in for the publisher SDK's core: the base of the events LLHReport.sendDAPEvent sends.
package com.galnotra.sdk.report.dap;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DapBaseEvent {
    private final String eventName;
    private Map<String, String> params;

    protected DapBaseEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    /** The event's parameters, or null when none were set. */
    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params == null ? null : new LinkedHashMap<>(params);
    }
}
