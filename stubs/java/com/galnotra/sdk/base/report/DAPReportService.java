// Stand-in for the publisher SDK's analytics (DAP) service: each event is written to ReportLog.
package com.galnotra.sdk.base.report;

import com.galnotra.sdk.report.dap.DAPPurchaseEvent;
import com.galnotra.sdk.report.dap.DapBaseEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class DAPReportService {
    public void sendDAPEvent(DapBaseEvent event) {
        try {
            JSONObject fields = new JSONObject()
                    .put("event_name", event.getEventName())
                    .put("params", event.getParams() == null ? new JSONObject() : new JSONObject(event.getParams()));
            if (event instanceof DAPPurchaseEvent) {
                DAPPurchaseEvent purchase = (DAPPurchaseEvent) event;
                fields.put("currency", purchase.getCurrency())
                        .put("revenue", purchase.getRevenue())
                        .put("order_id", purchase.getOrderId());
            }
            ReportLog.write("dap_event", fields);
        } catch (JSONException e) {
            throw new IllegalArgumentException("event not reportable: " + event.getEventName(), e);
        }
    }
}
