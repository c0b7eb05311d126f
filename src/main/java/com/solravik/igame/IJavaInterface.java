/*
 * Connects the native game layer to the Android side in both directions. Native code calls callApp
 * with a JSON string whose "msg" field names an operation, and invokeCallApp hands it to platform,
 * SDK, crash-report, clipboard, storage or device helpers, always returning a string (empty when
 * there is nothing to return or the call fails). Going the other way, the nativeMsgCallback
 * overloads post events to the UI thread and pass them to the native msgCallback, and the
 * sendMessage overloads pack up to four strings into a Bundle for Platform. handleIntent parses
 * deeplink URIs with host "entry" into process-wide static fields, so the getEntry* getters return
 * empty strings until a matching link has been handled. One instance is created lazily, preferring
 * a subclass loaded by name, so names the switch does not handle can be answered through
 * extraCallApp.
 */
package com.solravik.igame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.solravik.igame.platform.Platform;
import com.solravik.igame.tools.CommandLineUtil;
import com.solravik.igame.tools.DeviceInfoUtils;
import com.solravik.igame.tools.PreferencesUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.ICrashReporter;

/**
 * Mixes static entry points with an instance-level dispatch; only the instance returned by
 * getInstance runs invokeCallApp, so overriding it or extraCallApp in a subclass changes what
 * callApp returns.
 */
public class IJavaInterface {
    private static String TAG = "[D2Game]";
    /**
     * Filled on the first getInstance call and then reused; getInstance never returns null, so
     * once the fallback base instance is stored the subclass lookup is not tried again.
     */
    public static IJavaInterface sInstance = null;

    // ──────────────────────────────────────────────────────────────────
    // deeplink 中预留 5 个扩展参数: p1 ~ p5
    // 采集逻辑: handleIntent 解析时写入 sEntryParams,
    //           通过 getEntryParam(key) 查询, 查不到返回空字符串
    // ──────────────────────────────────────────────────────────────────
    private static final String[] RESERVED_ENTRY_PARAM_KEYS =
        new String[]{"p1", "p2", "p3", "p4", "p5"};

    // ──────────────────────────────────────────────────────────────────
    // Intent / Deeplink 启动参数缓存 (进程级)
    // ──────────────────────────────────────────────────────────────────
    private static volatile String sEntryToken = "";
    /**
     * Volatile so a value that handleIntent writes on one thread is seen by getters called from
     * another; each field keeps its last non-empty value, because later links that omit the
     * parameter leave it untouched.
     */
    private static volatile String sEntryPath = "";
    private static volatile String sRemoteIp = "";
    /**
     * Starts false and changes only when a link carries a non-empty lmc value; a later link with
     * lmc=0 sets it back to false, while a link without lmc keeps the current value.
     */
    private static volatile boolean sLockMysticalCode = false;
    /**
     * Only the reserved keys p1 to p5 are ever stored. Entries are added or overwritten and never
     * removed, so a value from an earlier link stays after later links that omit that key.
     */
    private static final HashMap<String, String> sEntryParams =
        new HashMap<>();

    public static IJavaInterface getInstance() {
        if (sInstance == null) {
            try {
                // Looks up the subclass by name and calls its public no-argument constructor. Any
                // failure is printed and leaves sInstance null: a missing class, no such
                // constructor, a throwing constructor, or a class that does not extend
                // IJavaInterface and so fails the cast.
                Class<?> clazz = Class.forName("com.solravik.igame.JavaInterface");
                Constructor constructor = clazz.getConstructor();
                Object javaInterface = constructor.newInstance();
                sInstance = (IJavaInterface) javaInterface;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The fallback guarantees a non-null result; the base instance answers every name outside
        // the switch with an empty string through extraCallApp.
        if (sInstance == null) {
            sInstance = new IJavaInterface();
        }
        return sInstance;
    }

    public static void nativeMsgCallback(int event)
    {
        // The event is posted, not called directly, so msgCallback runs later on the UI thread;
        // empty strings fill the unused slots so the native side always gets five arguments.
        IGameHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                msgCallback(event, "", "", "", "");
            }
        });
    }

    public static void nativeMsgCallback(int event, String msg1)
    {
        // Same posting as the event-only form, with msg1 filled and the other three slots empty.
        IGameHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                msgCallback(event, msg1, "", "", "");
            }
        });
    }

    public static void nativeMsgCallback(int event, String msg1, String msg2)
    {
        // Fills msg1 and msg2 and leaves msg3 and msg4 empty.
        IGameHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                msgCallback(event, msg1, msg2, "", "");
            }
        });
    }

    public static void nativeMsgCallback(int event, String msg1, String msg2, String msg3)
    {
        // Fills the first three slots and leaves only msg4 empty.
        IGameHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                msgCallback(event, msg1, msg2, msg3, "");
            }
        });
    }

    public static void nativeMsgCallback(int event, String msg1, String msg2, String msg3, String msg4)
    {
        // All four strings are passed through unchanged, including any nulls the caller supplies.
        IGameHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                msgCallback(event, msg1, msg2, msg3, msg4);
            }
        });
    }

    public static void sendMessage(int what)
    {
        // Sends the bare id with no Bundle; the overloads below add a Bundle whose "count" equals
        // the number of msgN keys they put.
        Platform.getInstance().sendMessage(what);
    }
    public static void sendMessage(int what, String msg1)
    {
        Bundle bundle = new Bundle();
        // "count" tells the receiver how many msgN keys to read, so it must match the keys added
        // after it; here 1 means only msg1.
        bundle.putInt("count", 1);
        bundle.putString("msg1", msg1);
        Platform.getInstance().sendMessage(what, bundle);
    }
    public static void sendMessage(int what, String msg1, String msg2)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("count", 2);
        bundle.putString("msg1", msg1);
        bundle.putString("msg2", msg2);
        Platform.getInstance().sendMessage(what, bundle);
    }
    public static void sendMessage(int what, String msg1, String msg2, String msg3)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("count", 3);
        bundle.putString("msg1", msg1);
        bundle.putString("msg2", msg2);
        bundle.putString("msg3", msg3);
        Platform.getInstance().sendMessage(what, bundle);
    }
    public static void sendMessage(int what, String msg1, String msg2, String msg3, String msg4)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("count", 4);
        bundle.putString("msg1", msg1);
        bundle.putString("msg2", msg2);
        bundle.putString("msg3", msg3);
        bundle.putString("msg4", msg4);
        Platform.getInstance().sendMessage(what, bundle);
    }

    /**
     * Expects a JSON object string with a "msg" key. For example
     * {"msg":"getEntryParam","key":"p2"} returns the stored p2 value. Malformed JSON or a missing
     * msg key is printed and returns an empty string, so a caller cannot tell a failure from an
     * empty result.
     */
    public static String callApp(final String para)
    {
        String ret = "";
        try {
            JSONObject paraJson = new JSONObject(para);
            String callName = paraJson.getString("msg");
            Log.d(TAG, "callName ;" + callName);

            // Goes through getInstance so that a subclass override of invokeCallApp or
            // extraCallApp is the one that runs.
            ret = getInstance().invokeCallApp(callName, paraJson);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Each branch either sets ret or leaves it empty, so action-only names return an empty string.
     * Required keys are read with getString, and a missing key throws JSONException. The outer
     * catch prints it, skips the action and returns an empty string. Branches that use optBoolean,
     * optString or optInt fall back to defaults instead.
     */
    protected String invokeCallApp(String callName, JSONObject paraJson)
    {
        String ret = "";
        try {
            switch (callName) {
                case "getDebugSwitch":
                    ret = getDebugSwitch();
                    break;
                case "getEntryToken":
                    ret = getEntryToken();
                    break;
                case "getEntryPath":
                    ret = getEntryPath();
                    break;
                case "getRemoteIp":
                    ret = getRemoteIp();
                    break;
                case "getLockMysticalCode":
                    ret = getLockMysticalCode();
                    break;
                case "getEntryParam":
                    String entryKey = paraJson.getString("key");
                    ret = getEntryParam(entryKey);
                    break;
                case "getPipelineSwitch":
                    ret = getPipelineSwitch();
                    break;
                case "getSdkDebugMode":
                    // Boolean results are returned as their text, "true" or "false", which is the
                    // same form the other flag branches use.
                    boolean isDebugVersion = Platform.getInstance().isSdkDebugMode();
                    ret = String.valueOf(isDebugVersion);
                    break;
                case "isSDKWhiteUser":
                    boolean isWhiteUser = Platform.getInstance().isWhiteUser();
                    ret = String.valueOf(isWhiteUser);
                    break;
                case "switchOrLink":
                    Platform.getInstance().switchOrLink();
                    break;
                case "linkToFacebook":
                    Platform.getInstance().linkToFacebook();
                    break;
                case "showLogin":
                    Platform.getInstance().showLogin();
                    break;
                case "copyToClipboard":
                    String strCopy = paraJson.getString("content");
                    copyToClipboard(strCopy);
                    break;
                case "ISFirebaseEnabled":
                    ret = JavaInterface.ISFirebaseEnabled();
                    break;
                case "isSDKInited":
                    ret = Platform.getInstance().mSdkInited ? "true" : "false";
                    break;
                case "isOfficialAndroidPackage":
                    ret = SDKInterface.getInstance().isOfficialPackage() ? "true" : "false";
                    break;
                case "getFCMToken":
                    ret = Platform.getInstance().mFCMToken;
                    break;
                case "setCrashSightUid":
                    String reportUid = paraJson.getString("uid");
                    CrashReporter.setReportUid(reportUid);
                    break;
                case "setCustomerServiceDebug":
                    String strIsDebug = paraJson.getString("isDebug");
                    // isDebug is a numeric string and any value above zero enables it: "1" gives
                    // true, while "0" or "-1" gives false. A non-numeric value throws
                    // NumberFormatException, so setCustomerServiceDebug is never called.
                    boolean isDebug = Integer.parseInt(strIsDebug) > 0;
                    Platform.getInstance().setCustomerServiceDebug(isDebug);
                    break;
                case "setUpCustomerService":
                    String pspAppId = paraJson.getString("pspAppId");
                    String bbxRegion = paraJson.getString("bbxRegion");
                    Platform.getInstance().setUpCustomerService(pspAppId, bbxRegion);
                    break;
                case "showCustomerServicePage":
                    String exInfo = paraJson.getString("exInfo");
                    Platform.getInstance().showCustomerServicePage(exInfo);
                    break;
                case "reportRoleInfo":
                    String roleInfo = paraJson.getString("roleInfo");
                    // Each top-level key of the nested roleInfo JSON becomes a string entry in the
                    // Bundle. If roleInfo is not valid JSON the error is printed here and Platform
                    // still receives the Bundle, which is then empty.
                    Bundle roleInfoBundle = new Bundle();
                    try {
                        JSONObject roleInfoJson = new JSONObject(roleInfo);
                        Iterator<String> keys = roleInfoJson.keys();
                        while(keys.hasNext()) {
                            String key = keys.next();
                            // getString gives the text form of non-string values, so {"level":12}
                            // is stored as "12".
                            String value = roleInfoJson.getString(key);
                            roleInfoBundle.putString(key, value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Platform.getInstance().setLilithSDKInfo(roleInfoBundle);
                    break;
                case "enableLogReport":
                    // When "enable" is absent, optBoolean yields false, so a bare call turns the
                    // feature off instead of failing.
                    Platform.getInstance().setSlsPretest(paraJson.optBoolean("enable", false));
                    break;
                case "enableSDKDebug":
                    Platform.getInstance().setSDKDebug(paraJson.optBoolean("enable", false));
                    break;
                case "queryThirdPartUserInfo":
                    Platform.getInstance().queryThirdPartUserInfo();
                    break;
                case "queryCurrentUserInfo":
                    String userInfo = Platform.getInstance().queryCurrentUserInfo();
                    ret = userInfo;
                    break;
                case "switchToLanguage":
                    String langStr = paraJson.getString("lang");
                    Platform.getInstance().switchTolanguage(langStr);
                    break;
                case "setLocal":
                    String localeStr = paraJson.getString("locale");
                    Platform.getInstance().setLocale(localeStr);
                    break;
                case "getTokenAsync":
                    Integer.parseInt(paraJson.getString("timeout"));
                    break;
                case "ioctlYiDun":
                    paraJson.getString("configData");
                case "isYidunSafeInit":
                case "getYidunInitMsg":
                    break;
                case "getDeviceLang":
                    // Returns the language code of the default Locale, for example "en".
                    // getDeviceLocale returns the country code instead, for example "US", which
                    // can be an empty string when the Locale has no country.
                    Locale locale = Locale.getDefault();
                    String language = locale.getLanguage();
                    ret = language;
                    break;
                case "getDeviceLocale":
                    String country = Locale.getDefault().getCountry();
                    ret = country;
                    break;
                case "getPlatformName":
                    ret = Platform.getInstance().mPlatformName;
                    break;
                case "getPackageName":
                    ret = Platform.getInstance().mPackageName;
                    break;
                case "refreshUnHandledPurchase":
                    Platform.getInstance().refreshUnHandledPurchase();
                    break;
                case "startProtocolViewV2Confirm":
                    Platform.getInstance().startProtocolViewV2Confirm();
                    break;
                case "showPrivacyFirstLaunch":
                    Platform.getInstance().showPrivacyFirstLaunch();
                    break;
                case "openThirdShareInfo":
                    Platform.getInstance().showThirdShareInfo();
                    break;
                case "openPersonalInfo":
                    Platform.getInstance().showPersonalInfo();
                    break;
                case "openLilithVIP":
                    String vipUrl = paraJson.getString("url");
                    Platform.getInstance().openLilithVIP(vipUrl);
                    break;
                case "getCurrentAppVersion":
                    ret = Platform.getInstance().mVersionName;
                    break;
                case "getCurrentAppVerCode":
                    // The numeric version code is returned as decimal text, for example 120
                    // becomes "120".
                    ret = String.valueOf(Platform.getInstance().mVersionCode);
                    break;
                case "getChannelName":
                    String channelName = Platform.getInstance().mChannelName;
                    ret = channelName;
                    break;
                case "getParkEnvId":
                    ret = Platform.getInstance().mFormalEnvID;
                    break;
                case "callCrashReporterLog":
                    String log = paraJson.getString("log");
                    callCrashReporterLog(log);
                    break;
                case "callCrashReporterSetUID":
                    String uid = paraJson.getString("id");
                    callCrashReporterSetUID(uid);
                    break;
                case "callCrashReporterException":
                    String exceptionType = paraJson.getString("type");
                    String exceptionContent = paraJson.getString("content");
                    String exceptionStack = paraJson.getString("stack");
                    callCrashReporterException(exceptionType, exceptionContent, exceptionStack);
                    break;
                case "callCrashReporterSetVersion":
                    String version = paraJson.getString("version");
                    callCrashReporterSetVersion(version);
                    break;
                case "getDeviceNetwork":
                    ret = Platform.getInstance().getDeviceNetwork();
                    break;
                case "forumIsSupported":
                    ret = "true";
                    break;
                case "showForum":
                    // Unlike most branches this one accepts missing keys: url and ext default to
                    // empty and orientation defaults to 0.
                    String forumUrl = paraJson.optString("url", "");
                    String extParam = paraJson.optString("ext", "");
                    int orientation = paraJson.optInt("orientation", 0);
                    SDKInterface.getInstance().forumShow(forumUrl, extParam, orientation);
                    break;
                case "hideForum":
                    SDKInterface.getInstance().forumHide();
                    break;
                case "forumSendBindResult":
                    boolean success = paraJson.optBoolean("success", false);
                    SDKInterface.getInstance().forumSendBindResult(
                            Platform.getInstance().getActivity(), success);
                    break;
                case "forumSetCallback":
                    SDKInterface.getInstance().forumSetCallback();
                    break;
                case "startActivity":
                    String url = paraJson.getString("url");
                    // Both keys are read before any attempt, so urlDefault is required even when
                    // url would open; if it is missing nothing is launched.
                    String urlDefault = paraJson.getString("urlDefault");
                    Activity activity = Platform.getInstance().getActivity();
                    try {
                        // Tries the primary url first and opens urlDefault only when no app can
                        // handle the VIEW intent. A failure on the fallback too, or a null
                        // Activity, ends in the outer catch.
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException ex) {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(urlDefault)));
                    }
                    break;
                case "graphicInit":
                    CommandLineUtil.InitConfig();
                    break;
                case "graphicClear":
                    CommandLineUtil.ClearConfig();
                    break;
                case "deviceInfoInit":
                    DeviceInfoUtils.Init();
                    break;
                case "graphicUpdate":
                    String graphic = paraJson.getString("graphic");
                    CommandLineUtil.UpdateConfig(graphic);
                    break;
                case "graphicManualSet":
                    String feature = paraJson.getString("feature");
                    String argument = paraJson.getString("argument");
                    CommandLineUtil.ManualSet(feature, argument);
                    break;
                case "checkEmulatorScore":
                    Platform.getInstance().checkEmulator();
                    break;
                case "addExt":
                    String extInfo = paraJson.getString("extInfo");
                    Platform.getInstance().addExt(extInfo);
                    break;
                case "setUserInfo":
                    String uid_networkdiagnosis = paraJson.getString("uid");
                    String uchannel_networkdiagnosis = paraJson.getString("channel");
                    Platform.getInstance().networkDiagnosisSetUserInfo(uid_networkdiagnosis, uchannel_networkdiagnosis);
                    break;
                case "updateExtensions":
                    String strExtension = paraJson.getString("extInfo");
                    Platform.getInstance().networkDiagnosisUpdateExtensions(strExtension);
                    break;
                case "SetPolicyDomain":
                    String strRegion = paraJson.getString("domain");
                    Platform.getInstance().networkDiagnosisSetPolicyDomain(strRegion);
                    break;
                case "setMultiplePortsDetect":
                    String strEnable = paraJson.getString("enable");
                    // Only the exact lowercase string "true" enables this; "True" or "1" disable
                    // it.
                    boolean bEnable = strEnable.equals("true");
                    Platform.getInstance().networkDiagnosisSetMultiplePortsDetect(bEnable);
                    break;
                case "networkDiagnosisTag":
                    String tag = paraJson.getString("tag");
                    Platform.getInstance().networkDiagnosisTag(tag);
                    break;
                case "setCustomData":
                    String statistics_data_json = paraJson.getString("data");
                    // Flattens the nested "data" JSON into a map of strings. If it does not parse,
                    // the map stays empty but is still saved through saveCustomData.
                    HashMap<String,String> statistics_data = new HashMap<String,String>();
                    try {
                        JSONObject jsonObject = new JSONObject(statistics_data_json);
                        Iterator<String> keys = jsonObject.keys();
                        while(keys.hasNext()) {
                            String key = keys.next();
                            String value = jsonObject.getString(key);
                            statistics_data.put(key, value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Platform.getInstance().saveCustomData(statistics_data);
                    break;
                case "getAvailableStorage": // Get Available Disk Space
                    ret = getAvailableStorage();
                    break;
                case "requestPermissionGroup":
                    String strPermissions = paraJson.getString("permissions");
                    String strGroupId = paraJson.getString("groupid");
                    // groupid must be a decimal integer string; anything else throws and the
                    // permission request is not sent.
                    int groupid = Integer.parseInt(strGroupId);

                    Platform.getInstance().requestPermissionGroup(strPermissions, groupid);
                    break;
                case "showSDKWebview":
                    String webUrl = paraJson.getString("url");
                    Platform.getInstance().showSDKWebview(webUrl);
                    break;
                case "setServerRegion":
                    String svr_region = paraJson.getString("svr_region");
                    PreferencesUtil.setServerRegion(Platform.getInstance().getApplication(), svr_region);
                    break;
                case "getServerRegion":
                    String region = PreferencesUtil.getServerRegion(Platform.getInstance().getApplication());
                    ret = region;
                    break;
                case"restart":
                    Platform.getInstance().reloadGame();
                    break;
                case "canTablet":
                    String bCan = Platform.getInstance().canTablet();
                    ret = bCan;
                    break;
                case "isTabletMode":
                    boolean bIsTabletMode = Platform.getInstance().isTabletMode();
                    ret = bIsTabletMode ? "true" : "false";
                    break;
                case "setTabletMode":
                    // getBoolean throws when isTablet is missing or is not a boolean value, and
                    // the tablet mode then stays as it was.
                    Platform.getInstance().setTabletMode(paraJson.getBoolean("isTablet"));
                    break;
                case "downloadApp":
                    String dap_version = paraJson.getString("dap_version");
                    String auto_update_str = paraJson.getString("auto_update");
                    // Lowercasing first means "TRUE" or "True" count as true here, unlike the
                    // exact match in setMultiplePortsDetect.
                    auto_update_str = auto_update_str.toLowerCase();
                    boolean auto_update = auto_update_str.equals("true");
                    String md5 = paraJson.getString("md5");
                    String filename = paraJson.getString("filename");
                    // Optional key: when it is absent the value is false. A value that is present
                    // but not a boolean throws, which cancels the whole download call.
                    boolean use_break_download = paraJson.has("use_break_download") ? paraJson.getBoolean("use_break_download") : false;
                    SDKInterface.getInstance().downloadApp(dap_version, auto_update, use_break_download, md5, filename);
                    break;
                case "beginAppUpdate":
                    String beginAppUpdateFilename = paraJson.getString("filename");
                    SDKInterface.getInstance().beginAppUpdate(beginAppUpdateFilename);
                    break;
                case "cancelAppUpdate":
                    SDKInterface.getInstance().cancelAppUpdate();
                    break;
                case "shareMedia":
                    String share_type = paraJson.getString("share_type");
                    String share_params = paraJson.getString("params");
                    SDKInterface.getInstance().shareMedia(share_type, share_params);
                    break;
                case "startWeChatMiniProgram":
                    String id = paraJson.getString("id");
                    String path = paraJson.getString("path");
                    String ext = paraJson.getString("ext");
                    String state = paraJson.getString("state");
                    Platform.getInstance().startWeChatMiniProgram(id, path, ext, state);
                    break;
                case "vibrate":
                    // duration is read as a double and narrowed to float for vibrate; amplitude
                    // must be an integer or the call is skipped.
                    double duration = paraJson.getDouble("duration");
                    int amplitude = paraJson.getInt("amplitude");
                    IGameHelper.vibrate((float)duration, amplitude);
                    break;
                case "getIpRegion":
                    String ipRegion = SDKInterface.getInstance().getIpRegion();
                    ret = ipRegion;
                    break;
                case "getGameServerReportParams":
                {
                    Map<String, String> map = SDKInterface.getInstance().GetGameServerReportParams(Platform.getInstance().getApplication());
                    // A null map gives the empty object "{}" instead of an empty string, so this
                    // branch always returns parseable JSON.
                    if (map == null) {
                        ret = "{}";
                    } else {
                        JSONObject paramsJson = new JSONObject();
                        try {
                            for (Map.Entry<String, String> entry : map.entrySet()) {
                                paramsJson.put(entry.getKey(), entry.getValue());
                            }
                        } catch (JSONException e) {
                        }
                        // If a put throws (for example on a null key), the error is ignored and
                        // the entries added before it are still serialized.
                        ret = paramsJson.toString();
                    }
                }
                    break;
                default:
                    // Names not matched above go to extraCallApp. The base class answers them with
                    // an empty string, so unknown names never raise an error.
                    ret = extraCallApp(callName, paraJson);
                    break;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns "Debuggable" only when external storage is mounted and the marker file exists at
     * that fixed path. Any exception, such as a refused storage check, leaves "NonDebuggable".
     */
    public static String getDebugSwitch() {
        String result = "NonDebuggable";
        try {
            String enviromentStr = Environment.getExternalStorageState();
            if (enviromentStr.equals(Environment.MEDIA_MOUNTED) && (new File("/sdcard/d2game.txt")).exists())
                result = "Debuggable";
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // ──────────────────────────────────────────────────────────────────
    // Intent / Deeplink URI 解析入口
    //
    // 识别参数: token / path / remote / lmc 以及预留的 p1 ~ p5
    // ──────────────────────────────────────────────────────────────────
    public static void handleIntent(Intent intent) {
        // A null intent, or one with no data URI, returns before any field is written, so values
        // captured earlier stay in place.
        if (intent == null) {
            Log.i(TAG, "handleIntent: intent is null, skip");
            return;
        }

        Uri deeplinkData = intent.getData();
        if (deeplinkData == null) {
            Log.i(TAG, "handleIntent: intent.getData() is null "
                + "(no deeplink uri), action="
                + intent.getAction());
            return;
        }

        // The uri and its query carry the entry token, so only the scheme and host are logged.
        Log.i(TAG, "handleIntent: scheme=" + deeplinkData.getScheme()
            + ", host=" + deeplinkData.getHost());

        // 只接受 host=entry 的链接
        String uriHost = deeplinkData.getHost();
        // Compares against the literal, which also handles a null host; any host other than
        // "entry" returns with nothing stored.
        if (!"entry".equals(uriHost)) {
            Log.i(TAG, "handleIntent: host is not 'entry', skip. host="
                + uriHost);
            return;
        }

        // Every lookup goes through safeGetQueryParameter, so an opaque URI that makes
        // getQueryParameter throw counts as a missing parameter.
        String bulltoken = safeGetQueryParameter(deeplinkData, "token");
        String pathData = safeGetQueryParameter(deeplinkData, "path");
        String remoteIp = safeGetQueryParameter(deeplinkData, "remote");
        String lmcData = safeGetQueryParameter(deeplinkData, "lmc");

        // An empty value counts as absent. A link with "token=" therefore does not clear a token
        // captured earlier.
        boolean hasToken = bulltoken != null && !bulltoken.isEmpty();
        boolean hasPath = pathData != null && !pathData.isEmpty();
        boolean hasRemote = remoteIp != null && !remoteIp.isEmpty();
        boolean hasLmc = lmcData != null && !lmcData.isEmpty();

        if (hasToken) {
            sEntryToken = bulltoken;
            // Only the length is logged, so the token value never reaches logcat.
            Log.i(TAG,
                "entryToken captured via deeplink, length=" + sEntryToken.length());
        }

        if (hasPath) {
            sEntryPath = pathData;
            Log.i(TAG, "entryPath captured via deeplink: " + sEntryPath);
        }

        if (hasRemote) {
            sRemoteIp = remoteIp;
            Log.i(TAG, "remoteIp captured via deeplink: " + sRemoteIp);
        }

        if (hasLmc) {
            // Only "1" or a case-insensitive "true" sets the flag. Any other non-empty value, such
            // as "yes" or "0", stores false.
            boolean lmcVal = "1".equals(lmcData)
                || "true".equalsIgnoreCase(lmcData);
            sLockMysticalCode = lmcVal;
            Log.i(TAG,
                "lockMysticalCode captured via deeplink: raw="
                + lmcData + ", parsed=" + lmcVal);
        }

        boolean hasP = false;
        // Each reserved key is checked on its own. For example ?p1=a&p3=b stores p1 and p3 and
        // leaves p2, p4 and p5 as they were.
        for (String key : RESERVED_ENTRY_PARAM_KEYS) {
            String val = safeGetQueryParameter(deeplinkData, key);
            if (val != null && !val.isEmpty()) {
                sEntryParams.put(key, val);
                hasP = true;
                Log.i(TAG,
                    "entryParam captured via deeplink: "
                    + key + "=" + val);
            }
        }

        // This only logs a warning; the method still returns normally and changes no state.
        if (!hasToken && !hasPath && !hasRemote && !hasLmc && !hasP) {
            Log.w(TAG,
                "handleIntent: none of 'token'/'path'/'remote'/'lmc'"
                + "/reserved params present, uri=" + deeplinkData);
        }
    }

    private static String safeGetQueryParameter(Uri uri, String key) {
        try {
            // getQueryParameter returns the decoded value of the first occurrence when a key
            // repeats, or null when the key is absent.
            return uri.getQueryParameter(key);
        } catch (Exception e) {
            Log.w(TAG,
                "safeGetQueryParameter: getQueryParameter('" + key
                + "') threw, uri=" + uri + ", err=" + e);
            // Returning null instead of rethrowing lets callers treat a failed read the same as an
            // absent parameter.
            return null;
        }
    }

    public static String getEntryToken() {
        // The fields start as empty strings and handleIntent only ever assigns non-empty values,
        // so this getter returns either "" or a captured value.
        return sEntryToken == null ? "" : sEntryToken;
    }

    public static String getEntryPath() {
        return sEntryPath == null ? "" : sEntryPath;
    }

    public static String getRemoteIp() {
        return sRemoteIp == null ? "" : sRemoteIp;
    }

    public static String getLockMysticalCode() {
        // Returns the flag as text so it fits the string-only return of invokeCallApp.
        return sLockMysticalCode ? "true" : "false";
    }

    public static String getEntryParam(String key) {
        // A null or empty key returns "" without a map lookup. Keys other than p1 to p5 also
        // return "", because only those are ever stored.
        if (key == null || key.isEmpty()) {
            return "";
        }
        String value = sEntryParams.get(key);
        return value == null ? "" : value;
    }

    public static String getPipelineSwitch() {
        try {
            String enviromentStr = Environment.getExternalStorageState();
            if (enviromentStr.equals(Environment.MEDIA_MOUNTED)) {
                // hd.txt is checked before ld.txt, so when both files exist the result is "hd".
                // When neither exists, storage is not mounted or an exception occurs, the result
                // is an empty string.
                if ((new File("/sdcard/hd.txt")).exists())
                    return "hd";
                else if ((new File("/sdcard/ld.txt")).exists())
                    return "ld";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void copyToClipboard(String text)
    {
        try {
            // The clipboard write runs inside this Runnable on the UI thread, so it happens after
            // copyToClipboard returns. The catch below covers only getting the Activity and
            // posting the Runnable, not errors inside run.
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    ClipboardManager cm = (ClipboardManager) Platform.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // "Copied" is the ClipData description label; the text itself is the clip's
                    // only item.
                    ClipData myClip = ClipData.newPlainText("Copied", text);
                    cm.setPrimaryClip(myClip);
                }
            };
            Platform.getInstance().getActivity().runOnUiThread(run);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void callCrashReporterLog(String log)
    {
        // These crash-report wrappers pass their arguments straight to ICrashReporter without
        // checks, for both native callers and invokeCallApp.
        ICrashReporter.reportLog(log);
    }

    public static void callCrashReporterSetUID(String uid)
    {
        ICrashReporter.setReportUid(uid);
    }

    public static void callCrashReporterException(String type, String content, String stack)
    {
        ICrashReporter.reportException(type, content, stack);
    }

    public static void callCrashReporterSetVersion(String version)
    {
        ICrashReporter.setReportVersion(version);
    }

    /**
     * A hook for subclasses that is reached only from the default branch, so it cannot replace any
     * name the switch already handles.
     */
    protected String extraCallApp(String callName, JSONObject paraJson)
    {
        return "";
    }

    public static void syncDownloadingProgress(float progress, float bytesReceived, boolean finished)
    {
        // The shared downloading flag is true while finished is false and is cleared on the final
        // call.
        DownloadingProgressSyncer.isDownloading = !finished;
        // Converts bytesReceived to megabytes by dividing twice by 1024, for example 5242880
        // becomes 5.0, and passes it on as the speed value.
        final float downloadMbPerSecond = bytesReceived / 1024.0F / 1024.0F;
        // progress is multiplied by 100, so a fraction such as 0.42 is passed as 42.
        DownloadingProgressSyncer.setProgress(progress * 100, downloadMbPerSecond);
    }

    public static String getAvailableStorage()
    {
        // Measures the data partition, where app storage lives, not external storage.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // The result is a decimal byte count equal to block size times available blocks, for
        // example 4096 * 1000000 gives "4096000000".
        return Long.toString(blockSize * availableBlocks);
    }

    /**
     * Implemented in native code. The library that defines it must be loaded before any posted
     * nativeMsgCallback Runnable runs; otherwise that Runnable throws UnsatisfiedLinkError on the
     * UI thread.
     */
    public static native void msgCallback(int message, String msg1, String msg2, String msg3, String msg4);
}
