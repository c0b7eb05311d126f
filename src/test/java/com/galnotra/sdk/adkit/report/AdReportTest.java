/*
 * These tests drive the game bridge through IJavaInterface.sendMessage with a command number and a
 * JSON payload. They then compare the calls that GDTAction and AppLog recorded, each written as a
 * method name plus JSON arguments, and the SDK's reports. Every test first runs initWithAdKit,
 * which sets the settings property, empties both recordings and initialises the SDK. The @After
 * removes the property, so later tests read the file's settings alone.
 */
package com.galnotra.sdk.adkit.report;

import android.app.Application;
import android.provider.Settings;

import com.bytedance.applog.AppLog;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.adapi.AdParkBridge;
import com.galnotra.sdk.base.config.SDKConfig;
import com.qq.gdt.action.GDTAction;
import com.solravik.igame.GameTest;
import com.solravik.igame.IJavaInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The ad kit is turned on through the settings: the sdk.config property's keys replace the file's. */
public class AdReportTest extends GameTest {
    /**
     * A level_up event with a single argument "3". The expectations show that argument sent on as
     * event_value1.
     */
    private static final String LEVEL_UP = "{\"name\":\"level_up\",\"args\":[\"3\"]}";
    private final Application app = RuntimeEnvironment.getApplication();

    private void initWithAdKit(String settings) throws Exception {
        // use_ad_kit is forced on top of whatever settings a test passes, so "{}" means the kit
        // turned on with nothing else overridden.
        System.setProperty(SDKConfig.SETTINGS_PROPERTY, new JSONObject(settings).put("use_ad_kit", true).toString());
        // Emptying both recordings before init means later assertions see only calls made from
        // this init onward. startInits... relies on this, since it compares the whole lists.
        GDTAction.clearSent();
        AppLog.clearSent();
        LilithSDK.getInstance().init(app);
    }

    @After
    public void settingsBack() {
        System.clearProperty(SDKConfig.SETTINGS_PROPERTY);
    }

    /**
     * Returns the last n recorded calls, so earlier start-up calls do not matter. subList throws
     * if fewer than n were recorded.
     */
    private static List<String> tail(List<String> sent, int n) {
        return sent.subList(sent.size() - n, sent.size());
    }

    @Test
    public void uaReportGoesToGdtAndAppLogInsteadOfDap() throws Exception {
        initWithAdKit("{}");
        start();
        IJavaInterface.sendMessage(9, LEVEL_UP);
        IJavaInterface.sendMessage(9, "{\"name\":\"open\",\"args\":[]}");
        idle();
        assertEquals(2, nativeLines("9 success").size());
        // GDT's last two calls are START_APP and level_up, so "open" never reached GDT, while
        // AppLog below got both events.
        assertEquals(asList("logAction [\"START_APP\"]", "logAction [\"level_up\",{\"event_value1\":\"3\"}]"), tail(GDTAction.sent(), 2));
        assertEquals(asList("onEventV3 [\"level_up\",{\"event_value1\":\"3\"}]", "onEventV3 [\"open\",{}]"), tail(AppLog.sent(), 2));
        // With the kit on, no dap_event report is made.
        assertTrue(reports("dap_event").isEmpty());
    }

    @Test
    public void revenueReportIsAPurchaseOnlyByName() throws Exception {
        initWithAdKit("{}");
        start();
        // Command 8 carries revenue. Only the name "Purchase" becomes a purchase call; "gift" with
        // the same fields goes out as an ordinary event.
        IJavaInterface.sendMessage(8, "{\"name\":\"Purchase\",\"currency\":\"CNY\",\"revenue\":12.5,\"order_id\":\"o1\",\"args\":[\"a\"]}");
        IJavaInterface.sendMessage(8, "{\"name\":\"gift\",\"currency\":\"CNY\",\"revenue\":6.0,\"order_id\":\"o2\",\"args\":[\"a\"]}");
        idle();
        assertEquals(2, nativeLines("8 success").size());
        // 12.5 appears to GDT as 1250 and 6.0 as value 600, a factor of 100. The argument "a"
        // becomes the content id "=event_value1=a".
        assertEquals(asList("onPurchase [\"Purchase\",\"\",\"=event_value1=a\",1,\"\",\"CNY\",1250,true]",
                "logAction [\"gift\",{\"content_type\":\"gift\",\"content_name\":\"\",\"content_id\":\"=event_value1=a\","
                        + "\"content_number\":1,\"payment_channel\":\"\",\"real_currency_type\":\"CNY\",\"is_success\":true,\"value\":600}]"),
                tail(GDTAction.sent(), 2));
        // For AppLog the same 12.5 becomes 12 in onEventPurchase, while the gift's 6.0 becomes
        // revenue 6.
        assertEquals(asList("onEventPurchase [\"Purchase\",\"\",\"=event_value1=a\",1,\"\",\"CNY\",true,12]",
                "onEventV3 [\"gift\",{\"event_value1\":\"a\",\"currency\":\"CNY\",\"revenue\":6}]"), tail(AppLog.sent(), 2));
        assertTrue(reports("purchase_commit").isEmpty());
    }

    @Test
    public void startInitsBothSdksAndSavesThePackagesChannel() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-1");
        File apk = new File(app.getCacheDir(), "channel.apk");
        // The APK is a zip whose comment "store-7" the start-up path reads as the channel, and
        // sourceDir below points the app at it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.setComment("store-7");
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        initWithAdKit("{}");
        start();
        // The list is compared in full, so any extra or missing GDT call fails, including one of
        // the two START_APP entries.
        assertEquals(asList("init [\"1110000001\",\"gdt-secret-key-0001\",\"\"]", "start []", "logAction [\"START_APP\"]",
                "logAction [\"START_APP\"]"), GDTAction.sent());
        // AppLog's user id is the ANDROID_ID set above.
        assertEquals(asList("setEncryptAndCompress [true]", "init [\"100001\",\"official\"]", "setUserUniqueID [\"aid-1\"]"), AppLog.sent());
        // The channel from the zip comment is stored under "channel" in AdParkBridge's
        // preferences.
        assertEquals("store-7", app.getSharedPreferences(AdParkBridge.PREFS, 0).getString("channel", null));
    }

    @Test
    public void gdtSkipsInitWithoutBothKeysAndAFilteredChannelReportsNothing() throws Exception {
        // start runs before initWithAdKit here, so whatever it records is emptied by the clear
        // calls in that init.
        start();
        // gdt has an app_id but no app_key, and the channel filter names toutiao. GDT still
        // records calls afterwards, while AppLog records none.
        initWithAdKit("{\"ad_kit\":{\"gdt\":{\"app_id\":\"1110000001\"},\"channel_filter\":[\"toutiao\"]}}");
        IJavaInterface.sendMessage(9, LEVEL_UP);
        // Command 1 with no payload logs in; on the first use it also registers.
        IJavaInterface.sendMessage(1);
        awaitNative("1 success");
        // No white list names sdklogin: a register is not also a login, and nothing goes to SLS.
        assertEquals(asList("logAction [\"level_up\",{\"event_value1\":\"3\"}]", "onRegister [\"Mobile\",true]"), GDTAction.sent());
        assertEquals(Collections.emptyList(), AppLog.sent());
        assertTrue(reports("third_sls").isEmpty());
    }

    @Test
    public void aFilteredGdtChannelIsToldNothingOnResume() throws Exception {
        // With both keys present but "gdt" in the filter, GDT records nothing after start, not
        // even START_APP.
        initWithAdKit("{\"ad_kit\":{\"gdt\":{\"app_id\":\"1110000001\",\"app_key\":\"k\"},\"channel_filter\":[\"gdt\"]}}");
        start();
        assertEquals(Collections.emptyList(), GDTAction.sent());
    }

    @Test
    public void guestRegisterAndLoginAreReported() throws Exception {
        initWithAdKit("{}");
        start();
        IJavaInterface.sendMessage(1);
        // The uid is the third space-separated field of the native answer "1 success ...".
        String uid = awaitNative("1 success").split(" ")[2];
        // The first login gives GDT a register and then a login, while AppLog's last call is the
        // register alone.
        assertEquals(asList("onRegister [\"Mobile\",true]", "onLogin [\"Mobile\",true]"), tail(GDTAction.sent(), 2));
        assertEquals("onEventRegister [\"wechat\",true]", tail(AppLog.sent(), 1).get(0));
        JSONObject sls = awaitReport("third_sls");
        // The SLS report is type gdt, event sdklogin, with the id "200170-" followed by the uid.
        assertEquals("gdt sdklogin 200170-" + uid, sls.getString("report_type") + " " + sls.getString("event") + " "
                + sls.getJSONObject("params").getString("id"));

        // A second login does not register again: both kits end on a login call.
        IJavaInterface.sendMessage(1);
        idle();
        assertEquals("onLogin [\"Mobile\",true]", tail(GDTAction.sent(), 1).get(0));
        assertEquals("onEventLogin [\"login\",true]", tail(AppLog.sent(), 1).get(0));
    }
}
