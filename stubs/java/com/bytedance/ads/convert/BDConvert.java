// Stand-in for ByteDance's BDConvert (ad conversion attribution riding on AppLog): keeps the
// context and the AppLog it is joined to; it sends nothing anywhere.
package com.bytedance.ads.convert;

import android.content.Context;

import com.bytedance.applog.AppLog;

public class BDConvert {
    private static final BDConvert INSTANCE = new BDConvert();

    private volatile Context context;
    private volatile AppLog appLog;

    public static BDConvert getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppLog appLog) {
        this.context = context;
        this.appLog = appLog;
        System.out.println("BDConvert <- init");
    }
}
