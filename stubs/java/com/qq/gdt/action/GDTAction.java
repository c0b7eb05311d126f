// Stand-in for Tencent's GDT (Guangdiantong) conversion SDK: it sends nothing anywhere; it keeps
// every call it is told, oldest first, as "method [arguments as JSON]", and prints each as "GDT <- …".
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GDTAction {
    private static final List<String> sent = new ArrayList<>();

    public static void init(Context context, String actionSetId, String secretKey, String channel) {
        keep("init", actionSetId, secretKey, channel);
    }

    public static void start() {
        keep("start");
    }

    public static void logAction(String actionType) {
        keep("logAction", actionType);
    }

    public static void logAction(String actionType, JSONObject params) {
        keep("logAction", actionType, params);
    }

    /** What the SDK has been told so far, oldest first. */
    public static synchronized List<String> sent() {
        return new ArrayList<>(sent);
    }

    public static synchronized void clearSent() {
        sent.clear();
    }

    static synchronized void keep(String method, Object... args) {
        String line = method + " " + new JSONArray(Arrays.asList(args));
        sent.add(line);
        System.out.println("GDT <- " + line);
    }
}
