// Stand-in for AppLog's game events helper: its calls are kept by AppLog like its other calls.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean success) {
        AppLog.keep("onEventRegister", method, success);
    }

    public static void onEventLogin(String method, boolean success) {
        AppLog.keep("onEventLogin", method, success);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean success, int amount) {
        AppLog.keep("onEventPurchase", contentType, contentName, contentId, contentNumber, paymentChannel, currency, success, amount);
    }
}
