/*
 * Covers two update paths. The first is syncDownloadingProgress, mirrored as a system notification
 * while the activity is in the background. The second is the downloadApp, beginAppUpdate and
 * cancelAppUpdate messages, run against a local HTTP server. Download progress comes back to
 * native code as "60 {json}" lines, whose event field awaitEvent matches. Each download test calls
 * serve before start, and the server is stopped after each test so its fixed port is free for the
 * next one.
 */
package com.solravik.igame;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.galnotra.update.LLHDownloadEvent;
import com.galnotra.update.LLHInstallEvent;
import com.galnotra.update.LLHUpdate;
import com.galnotra.update.LLHUpdateReporter;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends GameTest {
    /**
     * 200,000 bytes of one fixed value, so its md5 is the same on every run. The length is a
     * multiple of the 10,000-byte chunks serve writes.
     */
    private static final byte[] APK = new byte[200_000];
    private HttpServer server;

    static {
        Arrays.fill(APK, (byte) 7);
    }

    private int notifications() {
        // Idles first so posted notification work has run before the count is read.
        idle();
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void backgroundDownloadIsMirroredInANotificationUntilItFinishes() {
        start();
        // Stopping the activity mid-download shows the background toast and one notification,
        // which is still there three seconds later.
        IJavaInterface.syncDownloadingProgress(0.4f, 1024 * 1024, false);
        controller.pause().stop();
        TextView text = find(ShadowToast.getLatestToast().getView(), TextView.class);
        assertEquals(activity.getString(R.string.toast_message), text.getText().toString());
        assertEquals(1, notifications());
        idleFor(3000);
        assertEquals(1, notifications());

        // With the last argument true, the notification is gone within a second.
        IJavaInterface.syncDownloadingProgress(0.6f, 0, true);
        idleFor(1000);
        assertEquals(0, notifications());
    }

    @Test
    public void notificationEndsPastNinetyNineNineAndInTheForegroundWhenNotDownloading() {
        start();
        IJavaInterface.syncDownloadingProgress(0.5f, 0, false);
        controller.pause().stop();
        // A progress of 0.9995, above 99.9%, ends the notification while the activity is still in
        // the background.
        IJavaInterface.syncDownloadingProgress(0.9995f, 0, false);
        idleFor(1000);
        assertEquals(0, notifications());

        IJavaInterface.syncDownloadingProgress(0.5f, 0, false);
        // Progress reported with false while stopped leaves one notification after restart. With
        // true it is removed, and destroying the activity removes it too.
        controller.restart();
        assertEquals(1, notifications());
        controller.pause().stop();
        IJavaInterface.syncDownloadingProgress(0.5f, 0, true);
        controller.restart();
        assertEquals(0, notifications());
        IJavaInterface.syncDownloadingProgress(0.5f, 0, false);
        controller.pause().stop();
        controller.destroy();
        // The activity is already destroyed here, so finishActivity must not run the lifecycle
        // again.
        controller = null;
        assertEquals(0, notifications());
    }

    private void serve(int chunkDelayMs) throws Exception {
        // A fixed local port, which is why stopServer must release it before the next test binds
        // again.
        server = HttpServer.create(new InetSocketAddress("localhost", 18765), 0);
        server.createContext("/update/", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            // The body is 20 chunks of 10,000 bytes with chunkDelayMs between them, so serve(100)
            // stretches it over about two seconds, long enough to cancel mid-download. A write
            // fails when the client goes away, and that exception is dropped so the exchange is
            // still closed.
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < APK.length; i += 10_000) {
                    out.write(APK, i, 10_000);
                    out.flush();
                    sleep(chunkDelayMs);
                }
            } catch (Exception closedByClient) {
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // %02x on a byte prints its unsigned value in two digits: -1 gives ff and 10 gives 0a.
            // The result is therefore 32 lowercase hex characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String download(String version, String md5) {
        // The request is built by concatenation, so version and md5 go into the JSON as they are.
        return IJavaInterface.callApp("{\"msg\":\"downloadApp\",\"dap_version\":\"" + version + "\",\"auto_update\":\"false\",\"md5\":\""
                + md5 + "\",\"filename\":\"game.apk\",\"use_break_download\":true}");
    }

    private String awaitEvent(String event) {
        // Matches only when event is the first key of the JSON after "60 ".
        return awaitNative(event, line -> line.startsWith("60 {\"event\":\"" + event + "\""));
    }

    @Test
    public void appUpdateIsDownloadedCheckedAndInstalled() throws Exception {
        serve(0);
        start();
        download("1.2.0", md5(APK));
        awaitEvent("start");
        assertEquals(APK.length, new JSONObject(awaitEvent("downloading").substring(3)).getLong("max"));
        File apk = new File(activity.getExternalCacheDir(), "game.apk");
        assertEquals(apk.getAbsolutePath(), new JSONObject(awaitEvent("done").substring(3)).getString("path"));
        assertEquals(APK.length, apk.length());
        assertTrue(reports("update_download").size() >= 3);

        IJavaInterface.callApp("{\"msg\":\"beginAppUpdate\",\"filename\":\"game.apk\"}");
        // The install page is opened with a content: URI and recorded by an update_install report.
        // A missing file starts nothing.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertEquals("LAUNCH_INSTALL_PAGE", awaitReport("update_install").getString("action"));

        IJavaInterface.callApp("{\"msg\":\"beginAppUpdate\",\"filename\":\"none.apk\"}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void wrongMd5AndUnknownVersionAreErrors() throws Exception {
        serve(0);
        start();
        download("9.9.9", "");
        awaitEvent("url_error");
        download("1.2.0", "00000000000000000000000000000000");
        awaitEvent("error");
        assertFalse(new File(activity.getExternalCacheDir(), "game.apk").exists());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        serve(100);
        start();
        download("1.2.0", md5(APK));
        awaitEvent("downloading");
        IJavaInterface.callApp("{\"msg\":\"cancelAppUpdate\"}");
        awaitEvent("cancel");
    }

    @Test
    public void aFailingReporterDoesNotStopTheDownload() throws Exception {
        serve(0);
        start();
        // A reporter that throws on every event must not stop the download from reaching done.
        LLHUpdate.INSTANCE.setReporter(new LLHUpdateReporter() {
            @Override
            public void onDownloadEvent(LLHDownloadEvent event) {
                throw new IllegalStateException("reporter down");
            }

            @Override
            public void onInstallEvent(LLHInstallEvent event) {
                throw new IllegalStateException("reporter down");
            }
        });
        download("1.2.0", md5(APK));
        awaitEvent("done");
    }
}
