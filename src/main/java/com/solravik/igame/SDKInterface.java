/*
 * Connects the game's native side to the LilithSDK account, payment, reporting, customer-service
 * and app-update services by overriding the ISDKInterface hooks. Most methods forward directly to
 * LilithSDK.getInstance(SDK_CLASS). Results that arrive later (device score, customer-service
 * notices, file uploads, update download progress) become plain strings or JSON text and go back
 * to native code through nativeMsgCallback with a MessageHandler code. initApp has to run before
 * the others: it initialises the SDK, sets its locale and orientation, sets the mainland flag and
 * registers the PupAuth callback. State shared with other classes lives in the IPlatform static
 * fields and in the Platform singleton's current activity.
 */
package com.solravik.igame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.solravik.igame.platform.Platform;
import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.ExportApplicationInfo;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.pupauth.PupAuthManager;
import com.galnotra.sdk.base.pupauth.PupAuthNotifyCallback;
import com.galnotra.sdk.base.strategy.minipro.MiniProReq;
import com.galnotra.sdk.base.strategy.minipro.MiniProgramCallback;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.log.LLHDebug;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.gamekit.devicescore.DeviceScoreManager;
import com.galnotra.sdk.gamekit.fau.FauKitServiceFactory;
import com.galnotra.sdk.gamekit.fau.FauResultCallback;
import com.galnotra.sdk.gamekit.miniprogram.MiniProgramManager;
import com.galnotra.sdk.report.LLHReport;
import com.galnotra.sdk.report.dap.DAPEvent;
import com.galnotra.sdk.report.dap.DAPPurchaseEvent;
import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic;
import com.galnotra.update.LLHUpdate;
import com.galnotra.update.LLHUpdateCallback;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.ISDKInterface;
import sdk.SDKHelper;

public class SDKInterface extends ISDKInterface {
    /**
     * Log tag used by most methods here; the anonymous callbacks reach it as SDKInterface.TAG.
     */
    private static String TAG = "[D2Game]";
    /**
     * Class token passed to LilithSDK.getInstance by most methods; a few methods call the
     * no-argument getInstance() instead.
     */
    public static final Class<LilithUILessDomestic> SDK_CLASS = LilithUILessDomestic.class;

    /**
     * Empty override, so calling it has no effect in this class.
     */
    @Override
    protected void initJPush(Context context) {
    }

    @Override
    public void initApp(Application application) {
        // init must come before setLocale and setOrientation below, because both act on the SDK
        // instance it sets up.
        LilithSDK.getInstance(SDK_CLASS).init(application);
        LilithSDK.getInstance(SDK_CLASS).setLocale(Locale.getDefault());
        // Orientation code 0 is used on tablets and 1 otherwise; showSDKWebview applies the same
        // mapping when it opens the browser.
        setSDKOrientation(Platform.getInstance().isTabletMode(application) ? 0 : 1);
        Log.i(TAG, IPlatform.mPackageName);
        Platform.getInstance().getParameters();
        // Sets the shared mainland flag each time the app initialises, whatever the parameters
        // loaded just above contain.
        IPlatform.mMainland = true;
        // The SDK can call onReadyShow at any time, including before anyone has logged in.
        PupAuthManager.INSTANCE.registerPupAuthCallback(new PupAuthNotifyCallback() {
            @Override
            public void onReadyShow(String message) {
                // The flag is set whether or not the screen opens now, which lets other code see
                // that an auth prompt is pending.
                IPlatform.launchPupAuth = true;
                // The auth activity opens only while a user is logged in; with no user, only the
                // flag above records the request.
                if (LilithSDK.getInstance().queryCurrentUser() != null) {
                    PupAuthManager.INSTANCE.startPupAuthActivity(Platform.getInstance().getActivity());
                }
                Log.d(SDKInterface.TAG, "onReadyShow: " + message);
            }
        });
    }

    @Override
    public void setSDKOrientation(int orientation) {
        LilithSDK.getInstance(SDK_CLASS).setOrientation(orientation);
    }

    @Override
    public void login(Activity activity) {
        LilithSDK.getInstance(SDK_CLASS).startLogin(activity);
    }

    @Override
    public void showLogin(Activity activity) {
        LilithSDK.getInstance(SDK_CLASS).showSwitchAccount(activity);
    }

    /**
     * An existing session goes to the switch-or-link screen, while with no session the call falls
     * back to a plain login.
     */
    @Override
    public void switchOrLink(Activity activity) {
        if (LilithSDK.getInstance().queryCurrentUser() != null) {
            LilithSDK.getInstance(SDK_CLASS).switchOrLinkAccount(activity);
        } else {
            LilithSDK.getInstance(SDK_CLASS).startLogin(activity);
        }
    }

    @Override
    public void logoff() {
        LilithSDK.getInstance(SDK_CLASS).logout();
    }

    @Override
    public void link(Activity activity) {
        LilithSDK.getInstance(SDK_CLASS).startBindPhone(activity);
    }

    /**
     * Price, name and description are read from the JSON string stored under "extra" in
     * SDKHelper's shared bundle, not from the arguments.
     */
    @Override
    public void pay(Activity activity, String productId, String payContext) {
        Bundle extraData = SDKHelper.getExtraData();
        String payName = "";
        String payDesc = "";
        int payValue = 0;
        // Any failure here (missing bundle, bad JSON, missing key) is caught and payment still
        // starts with the values read so far. Keys are read in the order payValue, payDesc,
        // payName, so if payDesc is missing, payValue is kept and payName stays "".
        try {
            JSONObject extraJson = new JSONObject(extraData.getString("extra", ""));
            payValue = extraJson.getInt("payValue");
            payDesc = extraJson.getString("payDesc");
            payName = extraJson.getString("payName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("SDKInterface", "pay: with type startPay  payValue:" + payValue + " payName:" + payName + " payDesc:" + payDesc);
        LilithSDK.getInstance(SDK_CLASS).startPay(activity, payValue, payName, payDesc, payContext);
    }

    @Override
    public void refreshUnHandledPurchase() {
        LilithSDK.getInstance().refreshUnHandledPurchase();
    }

    @Override
    public void onConsumeGoods(String[] goodsIds, String[] orderIds) {
        // A null array on either side makes the call a no-op, so no partial consume request
        // reaches the SDK.
        if (goodsIds == null || orderIds == null) {
            return;
        }
        LilithSDK.getInstance(SDK_CLASS).consumeGoods(goodsIds, orderIds);
    }

    @Override
    public void onApplicationTerminate() {
        LilithSDK.getInstance(SDK_CLASS).unInit();
    }

    @Override
    public boolean getSdkDebugSwitch() {
        return LilithSDK.getInstance(SDK_CLASS).isDebugMode();
    }

    @Override
    public void getDeviceSocInfo() {
        // Success sends the result's JSON text under MSG_CODE_DEVICE_SOC. Failure sends an empty
        // data string with the error code as text and the message, so the native side tells the
        // two apart by the extra arguments.
        DeviceScoreManager.INSTANCE.getDeviceScoreAsync(true, new SimpleResultCallback<JSONObject, Unit>() {
            @Override
            public void onSuccess(JSONObject result) {
                String data = result.toString();
                IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_DEVICE_SOC, data);
                Log.d(SDKInterface.TAG, "[QM]DeviceScore getDeviceSocInfo success, data:" + data);
            }

            @Override
            public void onError(int errCode, String errMsg, Unit unit) {
                IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_DEVICE_SOC, "", Integer.toString(errCode), errMsg);
                Log.d(SDKInterface.TAG, "[QM]DeviceScore getDeviceSocInfo error, data: errCode:" + Integer.toString(errCode) + " errMsg:" + errMsg);
            }
        });
    }

    @Override
    public void getMobileScoreByDefineCachedTime(int cachedTime) {
        LilithSDK.getInstance(SDK_CLASS).getMobileScoreByDefineCachedTime(cachedTime);
    }

    @Override
    public void startProtocolViewV2Confirm(Activity activity) {
        LilithSDK.getInstance(SDK_CLASS).startProtocolViewV2Confirm(activity);
    }

    @Override
    public void showThirdShareInfo(Activity activity) {
        LilithSDK.getInstance(SDK_CLASS).showThirdShareInfo(activity);
    }

    @Override
    public void showPersonalInfo(Activity activity) {
        LilithSDK.getInstance(SDK_CLASS).showPersonalInfo(activity, null);
    }

    /**
     * Users without a mobile-login binding, or with no session at all, are sent to phone binding
     * first. The page opens only for bound users and only when url is non-empty.
     */
    @Override
    public void openLilithVIP(Activity activity, String url) {
        User currentUser = LilithSDK.getInstance().queryCurrentUser();
        if (currentUser == null || currentUser.userInfo == null || !currentUser.userInfo.containsLoginType(LoginType.TYPE_MOBILE_LOGIN)) {
            LilithSDK.getInstance().startBindPhone(activity);
        } else if (url != null && !url.isEmpty()) {
            // Orientation code 1 is passed here regardless of tablet mode, unlike showSDKWebview.
            LilithSDK.getInstance().startFullScreenBrowserActivity(activity, url, 1);
        }
    }

    @Override
    public void setSlsPretest(boolean enabled) {
        LLHDebug.INSTANCE.setSlsPretest(enabled);
    }

    @Override
    public void setSDKDebug(boolean enabled) {
        LLHDebug.INSTANCE.setDebugMode(enabled);
    }

    /**
     * Always returns true once the event has been handed to LLHReport; delivery is not checked.
     */
    @Override
    public boolean report(String eventName, String... values) {
        Log.d(TAG, "===============ReportDAP: " + eventName);
        DAPEvent dapEvent = new DAPEvent(eventName);
        dapEvent.setParams(toParamMap(values));
        LLHReport.INSTANCE.sendDAPEvent(dapEvent);
        return true;
    }

    @Override
    public boolean reportWithRevenue(String eventName, String currency, double revenue, String orderId, String... values) {
        Log.d(TAG, "===============ReportDAPRevenue: " + eventName + " orderId=" + orderId + " currency=" + currency + " revenue=" + revenue);
        // Carries currency, revenue and orderId as typed fields of the purchase event, alongside
        // the same event_valueN parameters as report.
        DAPPurchaseEvent purchaseEvent = new DAPPurchaseEvent(eventName, currency, revenue, orderId);
        purchaseEvent.setParams(toParamMap(values));
        LLHReport.INSTANCE.sendDAPEvent(purchaseEvent);
        return true;
    }

    // Maps up to five non-empty values to event_value1..event_value5.
    private static HashMap<String, String> toParamMap(String[] values) {
        // LinkedHashMap keeps keys in insertion order. Empty or null values are skipped but keep
        // their position, so ["a", "", "c"] gives event_value1=a, event_value3=c.
        HashMap<String, String> paramMap = new LinkedHashMap<>();
        String[] keys = {"event_value1", "event_value2", "event_value3", "event_value4", "event_value5"};
        if (values == null) {
            return paramMap;
        }
        // Values after the fifth are dropped, and a null array yields an empty map.
        for (int i = 0; i < values.length && i < 5; i++) {
            String value = values[i];
            if (value != null && !value.isEmpty()) {
                paramMap.put(keys[i], values[i]);
            }
        }
        return paramMap;
    }

    @Override
    public void setLilithSDKInfo(Bundle bundle) {
        setLilithSDKInfoFormaL(bundle);
    }

    @Override
    public void queryThirdPartUserInfo() {
        LilithSDK.getInstance(SDK_CLASS).queryThirdPartUserInfo();
    }

    /**
     * Returns a JSON object as text. With no logged-in user it is "{}".
     */
    @Override
    public String queryCurrentUserInfo() {
        JSONObject userJson = new JSONObject();
        User currentUser = LilithSDK.getInstance().queryCurrentUser();
        // Before login or after logout there is no user, and nothing is written.
        if (currentUser == null) {
            return userJson.toString();
        }
        try {
            UserInfo userInfo = currentUser.userInfo;
            // NEW_REG is written as the string "true", never as false, so its absence means not
            // newly registered.
            if (userInfo.isNewReg()) {
                userJson.put("NEW_REG", "true");
            }
            String bindPhone = userInfo.getBindPhone();
            // Phone, email and id are each added only when they are not the empty string, so the
            // caller gets only the keys that have values.
            if (!"".equals(bindPhone)) {
                userJson.put("SDK_BIND_PHONE_NUM", bindPhone);
            }
            String bindEmail = userInfo.getBindEmail();
            if (!"".equals(bindEmail)) {
                userJson.put("SDK_BIND_EMAIL", bindEmail);
            }
            String lilithId = LilithSDK.getInstance().queryLilithId();
            if (!"".equals(lilithId)) {
                userJson.put("LILITH_ID", lilithId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userJson.toString();
    }

    @Override
    public void setCustomerServiceDebug(boolean enabled) {
        LilithSDK.getInstance(SDK_CLASS).setCustomerServiceDebug(enabled);
    }

    @Override
    public void setUpCustomerService(String userId, String userName) {
        LilithSDK.getInstance(SDK_CLASS).setUpCustomerService(userId, userName, new CustomerServiceInterface.CustomerServiceListener() {
            @Override
            public void onReceiveNotification(int state) {
                Log.e("setUpCustomerService", "=== onReceiveNotification === " + state);
                if (state == 1) {
                    JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_CONVERSATION, Integer.toString(1));
                } else if (state == 2) {
                    JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_CONVERSATION, Integer.toString(0));
                }
            }
        });
    }

    @Override
    public void showCustomerServicePage(String page) {
        JSONObject pageJson = new JSONObject();
        try {
            pageJson.put("key", "value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the page argument reaches the SDK; pageJson is not passed on.
        LilithSDK.getInstance(SDK_CLASS).showCustomerServicePage(page);
    }

    @Override
    public String getAppId() {
        String appId = LilithSDK.getInstance(SDK_CLASS).getAppId();
        Log.d(TAG, "getAppId:" + appId);
        return appId;
    }

    @Override
    public void setLocale(String locale) {
        Log.d(TAG, "setLocale: " + locale);
        String language = "";
        String country = "";
        // Splits on "_": "zh_CN" gives language zh and country CN, "en" gives country "", and any
        // third part such as a variant is ignored.
        for (int i = 0; i < locale.split("_").length; i++) {
            if (i == 0) {
                language = locale.split("_")[i];
            } else if (i == 1) {
                country = locale.split("_")[i];
            }
        }
        LilithSDK.getInstance(SDK_CLASS).setLocale(new Locale(language, country));
    }

    /**
     * Collects device and app identifiers into one JSON object and pushes it to native code under
     * MSG_CODE_APPLICATIONINFO.
     */
    @Override
    public void ExportApplicationInfo(Context context) {
        ExportApplicationInfo exportApplicationInfo = LilithSDK.getInstance().getExportApplicationInfo();
        JSONObject infoJson = new JSONObject();
        try {
            infoJson.put("device_id", DeviceUtils.getDeviceId(context));
            infoJson.put("android_id", exportApplicationInfo.getAndroidId());
            infoJson.put("google_aid", exportApplicationInfo.getGoogleAid());
            infoJson.put("os_system", exportApplicationInfo.getOs());
            infoJson.put("os_version", exportApplicationInfo.getOsVersion());
            infoJson.put("device_model", exportApplicationInfo.getDeviceModel());
            infoJson.put("is_emu", DeviceUtils.isEmulator());
            infoJson.put("is_harmony_os", DeviceUtils.isHarmonyOS());
            infoJson.put("app_id", exportApplicationInfo.getAppID());
            infoJson.put("package_name", exportApplicationInfo.getPackageName());
            infoJson.put("game_id", exportApplicationInfo.getGameID());
            infoJson.put("channel_id", exportApplicationInfo.getChannel());
            infoJson.put("sdk_version", AppUtils.getSDKVersionName(context));
            infoJson.put("log_session_id", LilithSDK.getInstance().getLogSessionId());
            // The callback sits inside the try, so if any put throws, nothing is sent at all.
            JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_APPLICATIONINFO, infoJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always reports false here.
     */
    @Override
    public boolean isWhiteUser() {
        return false;
    }

    @Override
    public boolean is32bitDevice() {
        // "armeabi-v7a" and "x86" count as 32-bit. "arm64-v8a" and "x86_64" do not, since the x86
        // test needs an exact match.
        String abi = DeviceUtils.getDeviceAbi();
        if (abi.equals("x86") || abi.startsWith("armeabi")) {
            return true;
        }
        return false;
    }

    /**
     * Empty: SKU queries are not forwarded to the SDK in this class.
     */
    @Override
    public void querySku(String[] skus) {
    }

    /**
     * Every key defaults to "0" when missing. Numeric fields are parsed from strings, so a
     * non-numeric value throws NumberFormatException out of this method before reportRoleInfo
     * runs. eventType comes from the same bundle and is passed to the SDK separately from the
     * RoleInfo.
     */
    private void setLilithSDKInfoFormaL(Bundle bundle) {
        Log.d(TAG, "setLilithSDKInfo");
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId(bundle.getString("roleId", "0"));
        roleInfo.setRoleName(bundle.getString("roleName", "0"));
        roleInfo.setServerId(Long.parseLong(bundle.getString("serverId", "0")));
        roleInfo.setServerName(bundle.getString("serverName", "0"));
        roleInfo.setGuidId(Long.parseLong(bundle.getString("guildId", "0")));
        roleInfo.setGuidName(bundle.getString("guildName", "0"));
        roleInfo.setLevel(Integer.parseInt(bundle.getString("level", "0")));
        roleInfo.setVipLevel(Integer.parseInt(bundle.getString("vipLevel", "0")));
        roleInfo.setBalance(Integer.parseInt(bundle.getString("balance", "0")));
        roleInfo.setCreateRoleTime(Long.parseLong(bundle.getString("createRoleTime", "0")));
        int eventType = Integer.parseInt(bundle.getString("eventType", "0"));
        Activity activity = Platform.getInstance().getActivity();
        LilithSDK.getInstance(SDK_CLASS).reportRoleInfo(activity, eventType, roleInfo);
    }

    @Override
    public void reportOnCreate(Activity activity) {
        // The SDK-init-succeeded message goes to native code only after reportOnCreate has
        // returned, and it carries no data.
        LilithSDK.getInstance(SDK_CLASS).reportOnCreate(activity);
        IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_SDKINIT_SUCCEED);
    }

    @Override
    public void loadCustomData() {
        LilithSDK.getInstance(SDK_CLASS).loadCustomData();
    }

    @Override
    public void saveCustomData(Map<String, String> data) {
        LilithSDK.getInstance(SDK_CLASS).saveCustomData(data);
    }

    @Override
    public void getLabParams(String abTest, String abLabName, String abParamName) {
        LilithSDK.getInstance(SDK_CLASS).getLABParams(abTest, abLabName, abParamName);
    }

    @Override
    public void uploadFile(String filePath, long fileSize) {
        // Upload progress is ignored. Only the final result is forwarded under
        // MSG_CODE_FAU_UPLOAD_FILE.
        FauKitServiceFactory.getInstance().uploadFile(filePath, fileSize, new FauResultCallback() {
            @Override
            public void onResult(boolean success, int code, String message) {
                if (success) {
                    // Success sends "success" plus the SDK message. Failure logs the message and
                    // sends only "fail".
                    IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_FAU_UPLOAD_FILE, "success", message);
                    return;
                }
                Log.e(SDKInterface.TAG, message);
                IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_FAU_UPLOAD_FILE, "fail");
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    @Override
    public void beginAppUpdate(String apkPath) {
        // Installs the APK at the given path using the current activity from Platform.
        LLHUpdate.INSTANCE.install(Platform.getInstance().getActivity(), apkPath);
    }

    /**
     * The download URL comes from the SDK's force-update URL for the given version, not from an
     * argument. Each download stage is sent to native code as JSON text under
     * MSG_CODE_APP_UPDATE_MSG, keyed by "event".
     */
    @Override
    public void downloadApp(String version, boolean autoInstall, boolean supportBreakDownload, String md5, String apkName) {
        String forceUpdateUrl = LilithSDK.getInstance(SDK_CLASS).getForceUpdateUrl(version);
        if (forceUpdateUrl != null && !forceUpdateUrl.isEmpty()) {
            Activity activity = Platform.getInstance().getActivity();
            LLHUpdate.INSTANCE.download(activity, forceUpdateUrl, autoInstall, supportBreakDownload, apkName, md5, new LLHUpdateCallback() {
                @Override
                public void start() {
                    try {
                        JSONObject eventJson = new JSONObject();
                        eventJson.put("event", "start");
                        JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_APP_UPDATE_MSG, eventJson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void downloading(long max, long progress) {
                    try {
                        JSONObject eventJson = new JSONObject();
                        // Sent as e.g. {"event":"downloading","max":1000,"progress":250}; the
                        // ratio is left to the receiver.
                        eventJson.put("event", "downloading");
                        eventJson.put("max", max);
                        eventJson.put("progress", progress);
                        JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_APP_UPDATE_MSG, eventJson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void done(File file) {
                    try {
                        JSONObject eventJson = new JSONObject();
                        eventJson.put("event", "done");
                        // Reports the absolute path of the downloaded file, which beginAppUpdate
                        // can later install.
                        eventJson.put("path", file.getAbsolutePath());
                        JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_APP_UPDATE_MSG, eventJson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void cancel() {
                    try {
                        JSONObject eventJson = new JSONObject();
                        eventJson.put("event", "cancel");
                        JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_APP_UPDATE_MSG, eventJson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(Throwable throwable) {
                    try {
                        JSONObject eventJson = new JSONObject();
                        eventJson.put("event", "error");
                        // msg holds the throwable's message.
                        eventJson.put("msg", throwable.getMessage());
                        JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_APP_UPDATE_MSG, eventJson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Returning here keeps the url_error message below from also being sent after a
            // download has started.
            return;
        }
        Log.e(TAG, "forceUrl is null or empty");
        try {
            JSONObject eventJson = new JSONObject();
            // Sent when no force-update URL exists for the version, so native code learns that no
            // download started.
            eventJson.put("event", "url_error");
            JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_APP_UPDATE_MSG, eventJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelAppUpdate() {
        LLHUpdate.INSTANCE.cancel();
    }

    @Override
    public void showSDKWebview(String url) {
        Activity activity = Platform.getInstance().getActivity();
        // Tablets open the browser with orientation code 0 and other devices with 1, matching
        // initApp.
        LilithSDK.getInstance(SDK_CLASS).startFullScreenBrowserActivity(activity, url, Platform.getInstance().isTabletMode() ? 0 : 1);
        Log.d(TAG, "showBrowser: " + Build.VERSION.SDK_INT + " " + url);
    }

    @Override
    public void startWeChatMiniProgram(String id, String path, String ext, String state) {
        // The four arguments go into the request unchanged. The result callback only logs and
        // sends nothing to native code.
        MiniProReq miniProReq = new MiniProReq(id, path, ext, state);
        MiniProgramManager.INSTANCE.startMiniProgram(miniProReq, new MiniProgramCallback() {
            @Override
            public void onResult(int code, String message) {
                Log.d(SDKInterface.TAG, "start wechat mini program");
            }
        });
    }

    /**
     * Always returns -1 here. Device scoring is delivered asynchronously through getDeviceSocInfo
     * instead.
     */
    @Override
    public int getDeviceScore() {
        return -1;
    }
}
