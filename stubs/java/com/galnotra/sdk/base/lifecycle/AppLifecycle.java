// Stand-in for the publisher SDK's core: watches the app's activities (LilithSDK.init registers it)
// and keeps the last launch from a third-party app.
package com.galnotra.sdk.base.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.util.LLog;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class AppLifecycle {
    private static final String TAG = "AppLifecycle";

    private static volatile Tracker tracker;
    private static volatile LaunchFrom launchFrom;
    private static volatile Bundle launchExtras;

    private AppLifecycle() {
    }

    /** Starts watching the application's activities (once per application). */
    public static synchronized void register(Application app) {
        if (tracker == null || tracker.app != app) {
            tracker = new Tracker(app);
            app.registerActivityLifecycleCallbacks(tracker);
        }
    }

    /** The app's activities created and not yet destroyed. */
    public static int getActivityCount() {
        Tracker current = tracker;
        return current == null ? 0 : current.live.size();
    }

    public static void notifyLaunchFromThirdParty(LaunchFrom from, Bundle extras) {
        LLog.d(TAG, "launched from " + from + ": " + extras);
        launchFrom = from;
        launchExtras = extras;
    }

    /** Where the last third-party launch came from, or null. */
    public static LaunchFrom getLaunchFrom() {
        return launchFrom;
    }

    /** What the last third-party launch carried, or null. */
    public static Bundle getLaunchExtras() {
        return launchExtras;
    }

    private static final class Tracker implements Application.ActivityLifecycleCallbacks {
        final Application app;
        final Set<Activity> live = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

        Tracker(Application app) {
            this.app = app;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            live.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            live.remove(activity);
            Observables.getInternal().notifyCmd(ActivityLifeCycleObserver.MSG_ACTIVITY_DESTROYED, activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
