/*
 * Exercises the device side of the game bridge through IJavaInterface.callApp, covering device
 * info, graphics options, permissions, tablet mode, crash reporting and engine helpers. Answers
 * come either as the callApp return value or as native lines read with awaitNative, whose code
 * prefix is cut off before JSON parsing. Where a test needs singletons fresh or a static value
 * changed, it sets the field with ReflectionHelpers, and Build.MANUFACTURER is put back
 * afterwards.
 */
package com.solravik.igame;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;

import com.galnotra.sdk.LilithSDK;
import com.solravik.igame.platform.Platform;
import com.solravik.igame.tools.CommandLineUtil;
import com.unity3d.player.IGameUnityPlayer;
import com.uqm.crashsight.core.api.crash.UQMCrash;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import sdk.ICrashReporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceTest extends GameTest {

    private static String callApp(String json) {
        return IJavaInterface.callApp(json);
    }

    @Test
    public void deviceInfoCarriesTheNotchAndTheDeviceFields() throws Exception {
        start();
        callApp("{\"msg\":\"deviceInfoInit\"}");
        // The native line is 7, a space, then JSON, so substring(2) drops both; with the default
        // manufacturer, is_notch_screen is false.
        JSONObject info = new JSONObject(awaitNative("7").substring(2));
        assertEquals("official", info.getString("channel_name"));
        assertEquals(false, info.getBoolean("is_notch_screen"));
        for (String key : new String[]{"package_name", "region_name", "notch_size_width", "androidBottomGestureBounds",
                "android_id", "total_memory_size", "cpu_model", "device_model", "os_version", "channel_id"}) {
            assertTrue(key, info.has(key));
        }
    }

    @Test
    public void aHuaweiDeviceAnswersItsNotchThroughItsOwnUtility() throws Exception {
        start();
        String manufacturer = Build.MANUFACTURER;
        // With this manufacturer the notch comes from HwNotchSizeUtil, whose 100 by 80 answer
        // gives notch_size_height 80. The finally block restores the value so later tests see the
        // real one.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        try {
            callApp("{\"msg\":\"deviceInfoInit\"}");
            JSONObject info = new JSONObject(awaitNative("7").substring(2));
            assertTrue(info.getBoolean("is_notch_screen"));
            assertTrue(info.getBoolean("is_notch_screen_showing"));
            assertEquals(80, info.getInt("notch_size_height"));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        }
    }

    @Test
    public void graphicsOptionsApplyAtTheNextStart() {
        start();
        callApp("{\"msg\":\"graphicUpdate\",\"graphic\":\"gles\"}");
        // The second graphicUpdate replaces the first, so only -force-vulkan appears. An empty
        // argument gives a bare flag, and threads 4 gives -threads 4.
        callApp("{\"msg\":\"graphicUpdate\",\"graphic\":\"vulkan\"}");
        callApp("{\"msg\":\"graphicManualSet\",\"feature\":\"systemallocator\",\"argument\":\"\"}");
        callApp("{\"msg\":\"graphicManualSet\",\"feature\":\"threads\",\"argument\":\"4\"}");
        finishActivity();
        // Clearing the CommandLineUtil singleton makes the relaunched activity build its command
        // line again from the stored options, which begin with a leading space.
        ReflectionHelpers.setStaticField(CommandLineUtil.class, "sInstance", null);
        launch(launchIntent());
        assertEquals(" -force-vulkan -systemallocator -threads 4", activity.getCommandLine());

        // graphicClear followed by graphicInit leaves no arguments, so the player command line is
        // empty.
        callApp("{\"msg\":\"graphicClear\"}");
        callApp("{\"msg\":\"graphicInit\"}");
        assertEquals("", CommandLineUtil.getInstance().ProcessPlayerCommandLineArgument());
    }

    @Test
    public void queriesAnswerFromTheManifestDeviceAndSdk() {
        start();
        String[][] answers = {
                {"getDebugSwitch", "NonDebuggable"}, {"getPipelineSwitch", ""}, {"getSdkDebugMode", "false"},
                {"isSDKWhiteUser", "false"}, {"isSDKInited", "true"}, {"isOfficialAndroidPackage", "true"},
                {"getFCMToken", ""}, {"ISFirebaseEnabled", "false"},
                {"getDeviceLang", Locale.getDefault().getLanguage()}, {"getDeviceLocale", Locale.getDefault().getCountry()},
                {"getPlatformName", "lilith"}, {"getPackageName", "com.solravik.igame"},
                {"getCurrentAppVersion", "1.0.0"}, {"getCurrentAppVerCode", "1"}, {"getChannelName", "official"},
                {"getParkEnvId", "cn1"}, {"getDeviceNetwork", "MOBILE"}};
        for (String[] answer : answers) {
            // The query name is the assertion message, so a failure says which query answered
            // wrongly.
            assertEquals(answer[0], answer[1], callApp("{\"msg\":\"" + answer[0] + "\"}"));
        }
        // Registers 1000 total, 200 free and 100 available blocks for the data directory. The
        // answer is the available count times ShadowStatFs.BLOCK_SIZE, not the free count.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 200, 100);
        assertEquals(String.valueOf(100L * ShadowStatFs.BLOCK_SIZE), callApp("{\"msg\":\"getAvailableStorage\"}"));
    }

    @Test
    public void permissionGroupIsGrantedAtOnceWhenNothingIsToBeAsked() {
        start();
        // At the default target SDK, group 2 is answered 48 Granted without any permission
        // request.
        callApp("{\"msg\":\"requestPermissionGroup\",\"permissions\":\"a|b\",\"groupid\":\"2\"}");
        awaitNative("48 Granted");
    }

    @Test
    public void storagePermissionIsAskedOnceAndAnsweredThenReportedByItsState() {
        start();
        // At target SDK 30, group 2 asks for READ_EXTERNAL_STORAGE even though only a is named.
        activity.getApplicationInfo().targetSdkVersion = 30;
        String request = "{\"msg\":\"requestPermissionGroup\",\"permissions\":\"a\",\"groupid\":\"2\"}";
        callApp(request);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Each result delivered for the request code is reported: denied gives 48 Denied, and
        // granted gives 48 Granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        awaitNative("48 Denied");
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        awaitNative("48 Granted");
        IGameUnityPlayer.clearReceived();
        // Asking again while the application still lacks the permission answers 48 Disabled; once
        // it holds the permission, the answer is 48 Granted.
        callApp(request);
        awaitNative("48 Disabled");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        callApp(request);
        awaitNative("48 Granted");
    }

    @Test
    public void serverRegionIsKept() {
        start();
        callApp("{\"msg\":\"setServerRegion\",\"svr_region\":\"cn1\"}");
        // The region survives finishing the activity and starting again.
        finishActivity();
        start();
        assertEquals("cn1", callApp("{\"msg\":\"getServerRegion\"}"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletModeTurnsTheGameAndTheSdkToLandscape() {
        // Tablet mode is initialised before start under the sw600dp qualifier, so canTablet
        // answers true while isTabletMode stays false until setTabletMode.
        Platform.getInstance().initTabletMode();
        start();
        assertEquals("true", callApp("{\"msg\":\"canTablet\"}"));
        assertEquals("false", callApp("{\"msg\":\"isTabletMode\"}"));
        callApp("{\"msg\":\"setTabletMode\",\"isTablet\":true}");
        // Turning tablet mode on sets landscape both on the activity and in the SDK.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, LilithSDK.getInstance().getOrientation());
        assertEquals("true", callApp("{\"msg\":\"isTabletMode\"}"));
    }

    @Test
    public void restartRelaunchesInANewTaskAndEndsTheProcess() {
        start();
        callApp("{\"msg\":\"restart\"}");
        idle();
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
        // The relaunch flags must be exactly NEW_TASK and CLEAR_TASK, and the process must be
        // killed.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.getFlags());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void vibrateAndClipboardReachTheDevice() {
        start();
        callApp("{\"msg\":\"vibrate\",\"duration\":0.25,\"amplitude\":100}");
        // duration is in seconds, so 0.25 becomes 250 ms; amplitude plays no part in this check.
        assertEquals(250, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        callApp("{\"msg\":\"copyToClipboard\",\"content\":\"abc\"}");
        // The clipboard is read only after idle has run the copy.
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void crashReportsReachCrashSightOnlyAfterConsent() {
        // Resetting the reporter singleton and the third-party init flag makes this test start
        // before consent, so a log then adds no report.
        ReflectionHelpers.setStaticField(ICrashReporter.class, "sInstance", null);
        ReflectionHelpers.setStaticField(IPlatform.class, "m3partySDKInited", false);
        start();
        int before = UQMCrash.reports().size();
        callApp("{\"msg\":\"callCrashReporterLog\",\"log\":\"early\"}");
        assertEquals(before, UQMCrash.reports().size());

        // After init3partySDK, each call adds one report in order. A log becomes exception 6
        // ReportError with the log text and an empty stack, and both uid commands become uid
        // entries.
        Platform.getInstance().init3partySDK();
        callApp("{\"msg\":\"setCrashSightUid\",\"uid\":\"9\"}");
        callApp("{\"msg\":\"callCrashReporterLog\",\"log\":\"l1\"}");
        callApp("{\"msg\":\"callCrashReporterSetUID\",\"id\":\"10\"}");
        callApp("{\"msg\":\"callCrashReporterException\",\"type\":\"T\",\"content\":\"c\",\"stack\":\"s\"}");
        callApp("{\"msg\":\"callCrashReporterSetVersion\",\"version\":\"2.0\"}");
        assertEquals(java.util.Arrays.asList("uid 9", "exception 6 ReportError l1 ", "uid 10", "exception 6 T c s", "version 2.0"),
                UQMCrash.reports().subList(UQMCrash.reports().size() - 5, UQMCrash.reports().size()));
    }

    @Test
    public void engineHelpersPadLuaCallsAndAnswerReflectionFailuresWithNull() {
        start();
        IGameUnityPlayer.clearReceived();
        IGameHelper.callLua(1, "m", "a");
        IGameHelper.callLuaGlobal("g", "a", "b");
        IGameHelper.retainLua(2);
        IGameHelper.releaseLua(2);
        // Lua calls are padded with trailing empty fields: callLua 1 m a is received as
        // callLuaFunction 1 m a followed by four spaces.
        assertEquals(java.util.Arrays.asList("callLuaFunction 1 m a    ", "callLuaGlobalFunction g a b    ",
                "retainLuaFunction 2", "releaseLuaFunction 2"), IGameUnityPlayer.received());

        // getConstantValue reads a static field by name, and a missing field answers null.
        assertEquals("[D2Game]", IGameHelper.getConstantValue(IPlatform.class, "TAG"));
        assertNull(IGameHelper.getConstantValue(IPlatform.class, "none"));
        assertEquals("m", IGameHelper.invokeInstanceMethod("m", "toString", new Class[0], new Object[0]));
        assertNull(IGameHelper.invokeInstanceMethod("m", "none", new Class[0], new Object[0]));
        // charAt(5) on a one-letter string throws, and like a missing method the failure answers
        // null.
        assertNull(IGameHelper.invokeInstanceMethod("m", "charAt", new Class[]{int.class}, new Object[]{5}));

        assertEquals(activity.getFilesDir().getAbsolutePath(), IGameHelper.getWritablePath());
        assertEquals(activity.getPackageResourcePath(), IGameHelper.getApkPath());
        assertTrue(IGameHelper.getAssetManager() != null);
        finishActivity();
        controller = null;
        // Once the activity is finished and controller is cleared, the path and asset manager
        // lookups answer null.
        assertNull(IGameHelper.getWritablePath());
        assertNull(IGameHelper.getAssetManager());
    }

    @Test
    public void networkDiagnosisOfThePolicyDomainAnswersNativeCode() throws Exception {
        start();
        Platform.getInstance().uid = "u0";
        // addExt takes appUID and region from extInfo and leaves uid as it was.
        callApp("{\"msg\":\"addExt\",\"extInfo\":\"{\\\"appUID\\\":\\\"a1\\\",\\\"region\\\":\\\"cn\\\"}\"}");
        assertEquals("a1", Platform.getInstance().appUID);
        assertEquals("cn", Platform.getInstance().region);
        assertEquals("u0", Platform.getInstance().uid);

        callApp("{\"msg\":\"setUserInfo\",\"uid\":\"u1\",\"channel\":\"official\"}");
        callApp("{\"msg\":\"updateExtensions\",\"extInfo\":\"{\\\"a\\\":5}\"}");
        callApp("{\"msg\":\"SetPolicyDomain\",\"domain\":\"localhost\"}");
        callApp("{\"msg\":\"setMultiplePortsDetect\",\"enable\":\"true\"}");
        callApp("{\"msg\":\"networkDiagnosisTag\",\"tag\":\"t1\"}");
        // The line starts with 41 tag and a space, seven characters that substring(7) removes. The
        // result carries the uid from setUserInfo, the extension a read as 5, and two tcp entries
        // with multiple port detection on.
        JSONObject result = new JSONObject(awaitNative("41 tag").substring(7));
        assertEquals("u1", result.getString("uid"));
        assertEquals("5", result.getJSONObject("extensions").getString("a"));
        assertEquals(2, result.getJSONArray("tcp").length());
    }
}
