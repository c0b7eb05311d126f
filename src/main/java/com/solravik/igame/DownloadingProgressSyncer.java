/*
 * Holds the engine's latest download percent and speed in static fields. beginSyncProgress posts a
 * notification at once, then once a second hands the latest values to the activity's
 * updateDownloadingProcess. The loop stops when isDownloading turns false or that call returns
 * true. Then the notification is removed.
 */
package com.solravik.igame;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * Keeps the engine's download progress and, while the game is in the background, mirrors it in
 * the activity's custom notification once a second until the download ends.
 */
public class DownloadingProgressSyncer {
    private static final long SYNC_INTERVAL_MS = 1000;

    public static boolean isDownloading = false;

    private static float sProgress = 0;
    private static float sMbPerSecond = 0;
    private static DownloadingNotificationActivity sActivity;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Runnable sSyncTask;

    public static boolean isDownloading() {
        return isDownloading;
    }

    public static void setProgress(float percent, float mbPerSecond) {
        sProgress = percent;
        sMbPerSecond = mbPerSecond;
    }

    public static void setActivity(DownloadingNotificationActivity activity) {
        sActivity = activity;
    }

    public static void beginSyncProgress() {
        // Captured so the loop keeps updating the activity that started it, even if setActivity
        // changes later.
        final DownloadingNotificationActivity activity = sActivity;
        // With no activity, or a loop already running, the call does nothing; repeated calls never
        // start a second loop.
        if (activity == null || sSyncTask != null) {
            return;
        }
        String message = String.format(Locale.getDefault(), activity.getString(R.string.downloading_message), sProgress, sMbPerSecond);
        // The percent is truncated for the progress value, so 42.7 shows as 42.
        activity.sendCustomNotification(message, (int) sProgress);
        sSyncTask = new Runnable() {
            @Override
            public void run() {
                // Only the task currently stored keeps going; one left over after endSyncProgress
                // or a newer start stops here.
                if (sSyncTask != this) {
                    return;
                }
                // A true result from the activity ends the loop just as the download ending does.
                if (!isDownloading || activity.updateDownloadingProcess(sProgress, sMbPerSecond)) {
                    endSyncProgress();
                    removeNotification();
                } else {
                    sHandler.postDelayed(this, SYNC_INTERVAL_MS);
                }
            }
        };
        sHandler.postDelayed(sSyncTask, SYNC_INTERVAL_MS);
    }

    public static void endSyncProgress() {
        // Clearing sSyncTask lets a later beginSyncProgress start a new loop.
        if (sSyncTask != null) {
            sHandler.removeCallbacks(sSyncTask);
            sSyncTask = null;
        }
    }

    public static void removeNotification() {
        if (sActivity != null) {
            sActivity.removeCustomNotification();
        }
    }

    /**
     * Stops the loop and removes the notification in one call.
     */
    public static void ClearNotify() {
        endSyncProgress();
        removeNotification();
    }
}
