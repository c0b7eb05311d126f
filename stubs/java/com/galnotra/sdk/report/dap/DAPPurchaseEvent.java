// Stand-in for the publisher SDK's core: an analytics (DAP) event carrying revenue.
package com.galnotra.sdk.report.dap;

public class DAPPurchaseEvent extends DapBaseEvent {
    private final String currency;
    private final double revenue;
    private final String orderId;

    public DAPPurchaseEvent(String eventName, String currency, double revenue, String orderId) {
        super(eventName);
        this.currency = currency;
        this.revenue = revenue;
        this.orderId = orderId == null ? "" : orderId;
    }

    public String getCurrency() {
        return currency;
    }

    public double getRevenue() {
        return revenue;
    }

    /** "" when the game gave none. */
    public String getOrderId() {
        return orderId;
    }
}
