// Stand-in for ByteDance's game SDK logger: writes to Android's log.
package com.bytedance.ttgame.tob.common.host.framework.alog;

import android.util.Log;

public class ALogger {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
