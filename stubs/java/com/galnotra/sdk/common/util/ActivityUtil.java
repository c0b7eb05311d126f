// Stand-in for the publisher SDK's core: activity helpers.
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.base.lifecycle.AppLifecycle;

public class ActivityUtil {
    private static final String TAG = "ActivityUtil";

    /** How many of the app's activities are alive. */
    public static int getActivityNumber(Context context) {
        return AppLifecycle.getActivityCount();
    }

    /** Starts the app's launcher activity in a new task. */
    public static void launchMainActivity(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            LLog.w(TAG, "no launcher activity in " + context.getPackageName());
            return;
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
