/*
 * Base for the game's Robolectric tests. It starts SplashActivity from the launcher intent, drives
 * the main looper by hand, and reads back two outputs: the lines IGameUnityPlayer records as
 * received by native code, and the JSON reports ReportLog writes to its file. launch clears the
 * recorded lines and builds the activity, and start adds ending the splash video and waiting for
 * the line "3". The await helpers poll both outputs against a five-second wall clock and idle the
 * looper on each pass. The controller and activity fields are shared with subclasses and torn down
 * after every test.
 */
package com.solravik.igame;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.galnotra.sdk.base.report.ReportLog;
import host.Launcher;
import com.unity3d.player.IGameUnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game as the launcher does and reads what native code receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * Set by launch. A subclass that destroys the activity itself sets this to null, so
     * finishActivity doesn't run the lifecycle a second time.
     */
    protected ActivityController<SplashActivity> controller;
    protected SplashActivity activity;

    /**
     * The package's launcher intent, taken from the manifest, so the activity starts with the
     * intent a home-screen tap would give.
     */
    protected Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    protected SplashActivity launch(Intent intent) {
        // Cleared first so lines from an earlier launch can't satisfy a later awaitNative.
        IGameUnityPlayer.clearReceived();
        // setup() runs create, start and resume, and idle then runs what those posted to the main
        // looper.
        controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Launches and lets the splash video end, so that the SDK is initialised. */
    protected SplashActivity start() {
        launch(launchIntent());
        endSplash();
        awaitNative("3");
        return activity;
    }

    protected void endSplash() {
        VideoView video = find(activity.getWindow().getDecorView(), VideoView.class);
        // Under Robolectric the video never plays, so its completion listener is called directly
        // to end the splash.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) for the given time. */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits up to five seconds for native code to receive a line that starts with prefix. */
    protected String awaitNative(String prefix) {
        // A line matches only as the whole prefix or the prefix followed by a space, so
        // awaitNative("3") accepts "3" or "3 x" but not "33" or "38".
        return awaitNative(prefix, line -> line.equals(prefix) || line.startsWith(prefix + " "));
    }

    protected String awaitNative(String what, Predicate<String> match) {
        long end = System.currentTimeMillis() + 5000;
        // Work may finish on other threads, so each pass idles the looper, scans every line
        // received so far and sleeps 10 ms before trying again.
        while (System.currentTimeMillis() < end) {
            idle();
            for (String line : IGameUnityPlayer.received()) {
                if (match.test(line)) {
                    return line;
                }
            }
            sleep(10);
        }
        fail("native code got no '" + what + "' in " + IGameUnityPlayer.received());
        return null;
    }

    /** The lines native code has received that start with prefix. */
    protected List<String> nativeLines(String prefix) {
        idle();
        List<String> lines = IGameUnityPlayer.received();
        // Uses the same rule as awaitNative, so nativeLines("8 success") counts both "8 success"
        // and "8 success {...}".
        lines.removeIf(line -> !(line.equals(prefix) || line.startsWith(prefix + " ")));
        return lines;
    }

    /** The reports of that type the SDK has written so far (its log replacement), oldest first. */
    protected static List<JSONObject> reports(String type) {
        List<JSONObject> found = new ArrayList<>();
        File log = ReportLog.file();
        try {
            // Each line of the file is one JSON report. No file yet gives an empty list, while a
            // read error or a line that isn't JSON fails the test.
            if (log != null && log.exists()) {
                for (String line : Files.readAllLines(log.toPath())) {
                    JSONObject report = new JSONObject(line);
                    if (report.getString("type").equals(type)) {
                        found.add(report);
                    }
                }
            }
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
        return found;
    }

    /** Waits up to five seconds for a report of that type and gives the latest. */
    protected JSONObject awaitReport(String type) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            List<JSONObject> found = reports(type);
            if (!found.isEmpty()) {
                // Returns the latest rather than the first, so a test that sends the same kind of
                // event twice sees the second report.
                return found.get(found.size() - 1);
            }
            sleep(10);
        }
        throw new AssertionError("no " + type + " report");
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        return Launcher.find(view, type);
    }

    @After
    public void finishActivity() {
        if (controller != null) {
            // Runs the rest of the lifecycle and then the tasks it posted, so nothing is left on
            // the looper for the next test.
            controller.pause().stop().destroy();
            idle();
        }
    }
}
