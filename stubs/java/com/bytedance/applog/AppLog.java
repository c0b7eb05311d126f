// Stand-in for ByteDance's AppLog (Toutiao's analytics SDK): it sends nothing anywhere; it keeps its
// set-up and every event it is told, oldest first, as "method [arguments as JSON]", and prints each
// as "AppLog <- …".
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppLog {
    private static final AppLog INSTANCE = new AppLog();
    private static final List<String> sent = new ArrayList<>();

    public static AppLog getInstance() {
        return INSTANCE;
    }

    public static void setEncryptAndCompress(boolean enable) {
        keep("setEncryptAndCompress", enable);
    }

    public static void init(Context context, InitConfig config) {
        keep("init", config.appId, config.channel);
    }

    public static void setUserUniqueID(String id) {
        keep("setUserUniqueID", id);
    }

    public static void onEventV3(String event, JSONObject params) {
        keep("onEventV3", event, params);
    }

    /** What AppLog has been told so far, oldest first. */
    public static synchronized List<String> sent() {
        return new ArrayList<>(sent);
    }

    public static synchronized void clearSent() {
        sent.clear();
    }

    /** Also keeps the calls of AppLog's game helper. */
    public static synchronized void keep(String method, Object... args) {
        String line = method + " " + new JSONArray(Arrays.asList(args));
        sent.add(line);
        System.out.println("AppLog <- " + line);
    }
}
