// Stand-in for the publisher SDK's core: a plain analytics (DAP) event.
package com.galnotra.sdk.report.dap;

public class DAPEvent extends DapBaseEvent {
    public DAPEvent(String eventName) {
        super(eventName);
    }
}
