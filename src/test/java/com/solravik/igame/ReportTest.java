/*
 * Exercises the engine's reporting and data messages after a full start. Each test sends a
 * numbered message through IJavaInterface.sendMessage, or a msg through callApp. It then checks
 * the numbered answer native code receives and, where the SDK writes one, the JSON report in
 * ReportLog's file. Answers have the form "<number> success|fail [payload]", so payloads are read
 * by cutting that prefix off the line.
 */
package com.solravik.igame;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.report.GameTrackService;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.log.LLHDebug;
import com.unity3d.player.IGameUnityPlayer;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReportTest extends GameTest {

    private static String callApp(String json) {
        return IJavaInterface.callApp(json);
    }

    @Test
    public void paidOrdersAreListedUntilConsumedAndMalformedListsConsumeNothing() {
        start();
        callApp("{\"msg\":\"refreshUnHandledPurchase\"}");
        // Nothing is listed before an order is paid.
        awaitNative("61 []");
        LilithSDK.getInstance().testOnlySetOrderPaid("order1", "uuid1");
        // Each of these two has one argument that isn't a complete JSON array. Neither consumes
        // the order, which is still listed below.
        IJavaInterface.sendMessage(28, "[\"uuid1\"", "[\"order1\"]");
        IJavaInterface.sendMessage(28, "[\"uuid1\"]", "[\"order1\"");
        idle();
        callApp("{\"msg\":\"refreshUnHandledPurchase\"}");
        awaitNative("61 [\"uuid1\"]");

        IJavaInterface.sendMessage(28, "[\"uuid1\"]", "[\"order1\"]");
        idle();
        // Cleared so the "61 []" line from the start of the test can't satisfy the final wait.
        IGameUnityPlayer.clearReceived();
        callApp("{\"msg\":\"refreshUnHandledPurchase\"}");
        awaitNative("61 []");
    }

    @Test
    public void uaReportSendsADapEventWithTheNonEmptyValues() throws Exception {
        start();
        // Empty args are dropped but the others keep their position: "3" becomes event_value1 and
        // "x" event_value3, with no event_value2.
        IJavaInterface.sendMessage(9, "{\"name\":\"level_up\",\"args\":[\"3\",\"\",\"x\"]}");
        awaitNative("9 success");
        JSONObject event = awaitReport("dap_event");
        assertEquals("level_up", event.getString("event_name"));
        assertEquals("{\"event_value1\":\"3\",\"event_value3\":\"x\"}", event.getJSONObject("params").toString());

        IJavaInterface.sendMessage(9, "{\"name\":\"open\",\"args\":[]}");
        awaitNative("9 success");
        // awaitReport gives the latest dap_event, here the one with no args, whose params are
        // empty.
        assertEquals(0, awaitReport("dap_event").getJSONObject("params").length());
    }

    @Test
    public void revenueReportCommitsTheOrderOnlyWhenItHasOne() throws Exception {
        start();
        IJavaInterface.sendMessage(8, "{\"name\":\"Purchase\",\"currency\":\"CNY\",\"revenue\":6.0,\"order_id\":\"o1\",\"args\":[]}");
        awaitNative("8 success");
        assertEquals("CNY", awaitReport("dap_event").getString("currency"));
        // Because this purchase has an order_id, it also writes a purchase_commit.
        assertEquals("o1", awaitReport("purchase_commit").getString("order_id"));

        IJavaInterface.sendMessage(8, "{\"name\":\"Purchase\",\"currency\":\"CNY\",\"revenue\":6.0,\"args\":[]}");
        IJavaInterface.sendMessage(8, "{\"name\":\"Purchase\",\"currency\":\"CNY\",\"revenue\":6.0,\"order_id\":\"o2\"}");
        idle();
        // The counts include the first message. Of the next two, one more is answered success and
        // adds a dap_event, and neither adds a purchase_commit.
        assertEquals(2, nativeLines("8 success").size());
        assertEquals(2, reports("dap_event").size());
        assertEquals(1, reports("purchase_commit").size());
    }

    @Test
    public void clientLogIsSentWithTheCommonParams() throws Exception {
        start();
        IJavaInterface.sendMessage(62, "login_flow", "{\"step\":\"2\"}");
        awaitNative("62 success");
        JSONObject log = awaitReport("client_log");
        assertEquals("login_flow", log.getString("log_type"));
        assertEquals("2", log.getJSONObject("content").getString("step"));
        assertTrue(log.has("common"));
    }

    @Test
    public void slsParamsComeBackAsJsonAndAnEmptyTagMapFails() throws Exception {
        start();
        IJavaInterface.sendMessage(64);
        String common = awaitNative("64 success");
        // Cuts off the "64 success " prefix; svr_region matches the cn1 env id.
        assertEquals("cn1", new JSONObject(common.substring("64 success ".length())).getString("svr_region"));
        IJavaInterface.sendMessage(63);
        awaitNative("63 success");

        // Once a GameTrackService answering an empty tag map is registered, message 63 answers
        // fail with {}.
        ServiceManager.getInstance().register(GameTrackService.class, new GameTrackService() {
            @Override
            public Map<String, String> getSLSTagParam(Context context) {
                return Collections.emptyMap();
            }
        });
        IJavaInterface.sendMessage(63);
        awaitNative("63 fail {}");
    }

    @Test
    public void gameServerReportParamsNameTheDeviceAndTheUser() throws Exception {
        start();
        JSONObject params = new JSONObject(callApp("{\"msg\":\"getGameServerReportParams\"}"));
        for (String key : new String[]{"game_id", "pkg", "channel", "android_id", "os", "os_type", "app_version",
                "device_model", "language", "sdk_version", "svr_region", "log_session_id"}) {
            assertTrue(key, params.has(key));
        }
        // device_ext is a JSON string inside the params, so it is parsed again.
        assertTrue(new JSONObject(params.getString("device_ext")).has("oaid"));
        assertEquals("", params.getString("lilith_id"));
        IJavaInterface.sendMessage(1);
        // The fifth space-separated field of the "1 success" answer, at index 4, is the id the
        // params carry from then on.
        String lilithId = awaitNative("1 success").split(" ")[4];
        assertEquals(lilithId, new JSONObject(callApp("{\"msg\":\"getGameServerReportParams\"}")).getString("lilith_id"));
    }

    @Test
    public void customDataIsSavedAndLoaded() {
        start();
        // data is itself JSON inside a JSON string, hence the escaped quotes; message 43 later
        // returns it unescaped.
        callApp("{\"msg\":\"setCustomData\",\"data\":\"{\\\"a\\\":\\\"1\\\"}\"}");
        awaitNative("58 success");
        IJavaInterface.sendMessage(43);
        awaitNative("43 success {\"a\":\"1\"}");
    }

    @Test
    public void labParamsAnswerTheSettingsValueOfTheKey() throws Exception {
        start();
        IJavaInterface.sendMessage(47, "d2", "snd", "igame_lab");
        // substring(11) drops "47 success ", which is 2 + 1 + 7 + 1 characters.
        assertEquals("B", new JSONObject(awaitNative("47 success").substring(11)).getString("group"));
        IJavaInterface.sendMessage(47, "d2", "snd", "key");
        // A key other than igame_lab answers fail.
        awaitNative("47 fail");
    }

    @Test
    public void applicationInfoDescribesTheAppAndDevice() throws Exception {
        start();
        IJavaInterface.sendMessage(38);
        // substring(3) drops the "38 " prefix, leaving the JSON.
        JSONObject info = new JSONObject(awaitNative("38").substring(3));
        for (String key : new String[]{"device_id", "android_id", "os_system", "device_model", "is_emu", "app_id",
                "package_name", "game_id", "channel_id", "sdk_version", "log_session_id"}) {
            assertTrue(key, info.has(key));
        }
        assertEquals("com.solravik.igame", info.getString("package_name"));
    }

    @Test
    public void deviceScoresAndTheEmulatorCheckAnswer() throws Exception {
        start();
        IJavaInterface.sendMessage(33);
        assertTrue(new JSONObject(awaitNative("33").substring(3)).length() > 0);
        IGameUnityPlayer.clearReceived();
        // A time that isn't a number sends no score line. The earlier line was cleared above, so
        // the empty check sees only this message.
        IJavaInterface.sendMessage(34, "{\"time\":\"x\"}");
        idle();
        assertTrue(nativeLines("33").isEmpty());
        IJavaInterface.sendMessage(34, "{\"time\":60}");
        assertTrue(new JSONObject(awaitNative("33").substring(3)).length() > 0);

        callApp("{\"msg\":\"checkEmulatorScore\"}");
        // parseInt fails the test if the answer after "45 " isn't an integer.
        Integer.parseInt(awaitNative("45").substring(3));
    }

    @Test
    public void fileUploadSendsAnExistingFileAndFailsAMissingOne() throws Exception {
        start();
        File file = new File(activity.getFilesDir(), "trace.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("trace".getBytes());
        }
        // The second path doesn't exist, so the same upload answers fail.
        IJavaInterface.sendMessage(52, file.getAbsolutePath(), "1048576");
        awaitNative("52 success");
        IJavaInterface.sendMessage(52, file.getAbsolutePath() + ".none", "1048576");
        awaitNative("52 fail");
    }

    @Test
    public void debugSwitchesReachTheSdk() {
        start();
        callApp("{\"msg\":\"enableLogReport\",\"enable\":true}");
        callApp("{\"msg\":\"enableSDKDebug\",\"enable\":true}");
        assertTrue(LLHDebug.INSTANCE.getSlsPretest());
        assertTrue(LLHDebug.INSTANCE.getDebugMode());
        // Without an enable key the switch turns debug mode off.
        callApp("{\"msg\":\"enableSDKDebug\"}");
        assertFalse(LLHDebug.INSTANCE.getDebugMode());
    }
}
