// Stand-in for the publisher SDK's purchase-report service: each committed order is written to
// ReportLog.
package com.galnotra.sdk.base.report;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseReportService {
    public void commitOrder(String orderId) {
        try {
            ReportLog.write("purchase_commit", new JSONObject().put("order_id", orderId));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
