// Stand-in for the GDT SDK's standard conversion actions: kept by GDTAction like its other calls.
package com.qq.gdt.action;

public class ActionUtils {
    public static void onRegister(String method, boolean success) {
        GDTAction.keep("onRegister", method, success);
    }

    public static void onLogin(String method, boolean success) {
        GDTAction.keep("onLogin", method, success);
    }

    public static void onPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                  String paymentChannel, String currency, int value, boolean success) {
        GDTAction.keep("onPurchase", contentType, contentName, contentId, contentNumber, paymentChannel, currency, value, success);
    }
}
