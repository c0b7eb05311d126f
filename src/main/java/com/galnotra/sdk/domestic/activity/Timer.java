/*
 * Schedules callbacks on the main thread through one private Handler, keeping references to the
 * pending runnables so that a later call can cancel them.
 */
package com.galnotra.sdk.domestic.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main looper: at most one repeating task and one delayed task at a time, so a
 * new repeat or post takes the place of the one before; stop ends both.
 */
public class Timer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable repeating;
    private Runnable delayed;

    /** Runs the task every period ms, the first time one period from now. */
    public void repeat(long period, Runnable task) {
        if (repeating != null) {
            handler.removeCallbacks(repeating);
        }
        repeating = new Runnable() {
            @Override
            public void run() {
                // The next run is queued before the task runs, so a task that calls stop or repeat
                // still cancels that queued run.
                handler.postDelayed(this, period);
                task.run();
            }
        };
        handler.postDelayed(repeating, period);
    }

    /** Runs the task once, delay ms from now. */
    public void post(long delay, Runnable task) {
        if (delayed != null) {
            handler.removeCallbacks(delayed);
        }
        delayed = task;
        handler.postDelayed(task, delay);
    }

    public void stop() {
        // Passing null clears every pending post on this handler, which only this Timer can reach.
        handler.removeCallbacksAndMessages(null);
        repeating = null;
        delayed = null;
    }
}
