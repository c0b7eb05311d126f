// Stand-in for the publisher SDK's core: an observer of one activity class's results and end, told
// through Observables by the SDK (LilithSDK.onActivityResult, AppLifecycle's activity callbacks).
package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.observer.BaseObserver;

public class ActivityLifeCycleObserver extends BaseObserver {
    /** Args: the activity, request code, result code, data. */
    public static final int MSG_ACTIVITY_RESULT = 101;
    /** Args: the activity. */
    public static final int MSG_ACTIVITY_DESTROYED = 102;

    private final String activityClassName;

    public ActivityLifeCycleObserver(String activityClassName) {
        this.activityClassName = activityClassName;
    }

    @Override
    public void onUpdate(int msgId, Object[] args) {
        if (args == null || args.length == 0 || !(args[0] instanceof Activity)
                || !args[0].getClass().getName().equals(activityClassName)) {
            return;
        }
        if (msgId == MSG_ACTIVITY_RESULT) {
            onActivityResult((Integer) args[1], (Integer) args[2], (Intent) args[3]);
        } else if (msgId == MSG_ACTIVITY_DESTROYED) {
            onDestroy();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onDestroy() {
    }
}
