/*
 * Defines the default bridge between the game's native side and the platform SDKs, reached through
 * one instance that getInstance builds by reflection from a class named by string, so most methods
 * here are empty or return fixed values for that class to override. The methods with bodies do
 * real work. Reporting calls pass straight through to LLHReport.INSTANCE, getDeviceInfo gathers
 * platform, notch and device fields on a background thread, forum calls map an orientation code
 * and forward to LilithForum, and shareMedia parses a JSON request and routes it to a LilithSDK
 * share call. Results return to native code through JavaInterface.nativeMsgCallback with a
 * MessageHandler code.
 */
package sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.solravik.igame.JavaInterface;
import com.solravik.igame.MessageHandler;
import com.solravik.igame.NotchScreenHandler;
import com.solravik.igame.platform.Platform;
import com.solravik.igame.tools.HDeviceUtils;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.report.LLHReport;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.LLFCallback;
import sh.lilith.lilithforum.LilithForum;
import sh.lilith.lilithforum.OrientationMode;

public class ISDKInterface extends Observer {
    /**
     * Cached singleton that stays null until a reflective load in getInstance succeeds, so a
     * failed load is tried again on every later call.
     */
    protected static ISDKInterface sInstance = null;
    private static String TAG = "[D2Game]";

    /**
     * Loads the class by its fully qualified name and calls its public no-argument constructor;
     * the result must be assignable to ISDKInterface or the cast throws. Any exception (class
     * missing, no such constructor, constructor failure or a bad cast) is caught and logged, and
     * null is returned, so callers have to handle a null instance.
     */
    public static ISDKInterface getInstance() {
        if (sInstance == null) {
            try {
                Class<?> cls = Class.forName("com.solravik.igame.SDKInterface");
                sInstance = (ISDKInterface) cls.getConstructor().newInstance();
            } catch (Exception e) {
                Log.e(TAG, "[error] no com.solravik.igame.SDKInterface found!");
                e.printStackTrace();
            }
        }
        return sInstance;
    }

    /**
     * Like most methods here, a no-op default for the class loaded in getInstance to override;
     * calling it on this base type has no effect.
     */
    public void ExportApplicationInfo(Context application) {
    }

    public void setSDKDebug(boolean sdkDebug) {
    }

    public void setCustomerServiceDebug(boolean serviceDebug) {
    }

    /**
     * Debug is reported as off unless the loaded class overrides this.
     */
    public boolean getSdkDebugSwitch() {
        return false;
    }

    public void initApp(Application application) {
    }

    /**
     * Returns the map LLHReport builds for this context directly, with no filtering or merging
     * done here.
     */
    public Map<String, String> GetSLSTagParams(Context context) {
        return LLHReport.INSTANCE.getSLSTagParam(context);
    }

    public Map<String, String> GetSLSCommonParams() {
        return LLHReport.INSTANCE.getSLSCommonParam();
    }

    /**
     * commonParams must not be null, since toString is called on it for the log before anything is
     * sent. The id and parameters are logged first and then handed to sendClientLog with the flag
     * true, unchanged.
     */
    public void SendClientLog(String logid, HashMap<String, String> commonParams) {
        Log.d(TAG, "===============SendClientLog2: " + logid);
        Log.d(TAG, commonParams.toString());
        LLHReport.INSTANCE.sendClientLog(logid, commonParams, true);
    }

    public Map<String, String> GetGameServerReportParams(Context context) {
        return LLHReport.INSTANCE.getGameServerReportParams(context);
    }

    public void setLilithSDKInfo(Bundle lilithSDKInfo) {
    }

    public void login(Activity activity) {
    }

    public void showLogin(Activity activity) {
    }

    public void switchOrLink(Activity activity) {
    }

    public void logoff() {
    }

    public void pay(Activity activity, String extinfo, String sku) {
    }

    public void link(Activity activity) {
    }

    public void linkToFacebook(Activity activity) {
    }

    /**
     * The default gives an empty string rather than null, so callers that parse user info get no
     * data until the loaded class overrides this.
     */
    public String queryCurrentUserInfo() {
        return "";
    }

    public void queryThirdPartUserInfo() {
    }

    public void refreshUnHandledPurchase() {
    }

    public void switchTolanguage(String lang) {
    }

    public void setLocale(String lang) {
    }

    public void querySku(String[] skuLists) {
    }

    /**
     * Builds the JSON on a new thread and returns at once; the data arrives later only through the
     * MSG_CODE_GET_DEVICE_INFO callback, so callers must not expect anything on return.
     */
    public void getDeviceInfo() {
        new Thread(new Runnable() {
            public void run() {
                JSONObject jsonObject = new JSONObject();

                // Snapshots static fields of Platform and NotchScreenHandler at the moment the
                // thread runs, so those fields need to be filled before this is called or their
                // current values are sent as they are.
                String packageName = Platform.mPackageName;
                String channelName = Platform.mChannelName;
                String regionName = Platform.mRegionDir;
                boolean isNotchScreen = NotchScreenHandler.isNotchScreen;
                boolean isSystemNotchAreaShowing = NotchScreenHandler.isSystemNotchAreaShowing;
                boolean isNotchSettingsOn_HW = NotchScreenHandler.isNotchSettingsOn_HW;
                int notchX = NotchScreenHandler.notchSize[0];
                int notchY = NotchScreenHandler.notchSize[1];
                String notchInfoStr = NotchScreenHandler.notchInfoStr;
                int bounds = NotchScreenHandler.androidBottomGestureBounds;
                // The notch size is pushed to the chat layer only when the device has a notch and
                // the system is showing the notch area; in every case the notch fields are still
                // written to the JSON.
                if (isNotchScreen && isSystemNotchAreaShowing) {
                    Platform.getInstance().initLilithChatNotch(notchX, notchY);
                }
                // A JSONException here leaves the object partly filled, and the method still goes
                // on to the device fields and sends whatever was added.
                try {
                    jsonObject.put("package_name", packageName);
                    jsonObject.put("channel_name", channelName);
                    jsonObject.put("region_name", regionName);
                    jsonObject.put("is_notch_screen", isNotchScreen);
                    jsonObject.put("is_notch_screen_showing", isSystemNotchAreaShowing);
                    jsonObject.put("isNotchSettingsOn_HW", isNotchSettingsOn_HW);
                    jsonObject.put("notch_size_width", notchX);
                    jsonObject.put("notch_size_height", notchY);
                    jsonObject.put("notch_info_str", notchInfoStr);
                    jsonObject.put("androidBottomGestureBounds", bounds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // All six HDeviceUtils getters run before any put, so if one throws, the outer
                // catch skips every device key while the platform and notch keys already added are
                // still sent.
                try {

                    long totalMemorySize = HDeviceUtils.getTotalMemorySize();
                    String androidId = HDeviceUtils.getAndroidId();
                    String cpuModel = HDeviceUtils.getCPUModel();
                    String deviceModel = HDeviceUtils.getDeviceModel();
                    String osVersion = HDeviceUtils.getOSVersion();
                    String channelId = HDeviceUtils.getChannelID();
                    try {
                        jsonObject.put("android_id", androidId);
                        jsonObject.put("total_memory_size", totalMemorySize);
                        jsonObject.put("cpu_model", cpuModel);
                        jsonObject.put("device_model", deviceModel);
                        jsonObject.put("os_version", osVersion);
                        jsonObject.put("channel_id", channelId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent from the worker thread, not the UI thread, whether or not either block
                // failed.
                JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_GET_DEVICE_INFO, jsonObject.toString());
            }
        }).start();

    }

    public void getDeviceSocInfo() {
    }

    public void startWeChatMiniProgram(String id, String path, String ext, String state) {
    }

    /**
     * The default only logs; the bundle is ignored.
     */
    public void shareToWeibo(Bundle bundle) {
        Log.d(TAG, "share to weibo");
    }

    public void showSDKWebview(String url) {
    }

    public String getAppId() {
        return "";
    }


    /**
     * The defaults report success without sending anything.
     */
    public boolean report(String event, String... data) {
        return true;
    }

    public void reportOnCreate(Activity activity) {
    }

    public boolean reportWithRevenue(String event, String currency, double value, String productId, String... data) {
        return true;
    }

    public boolean isWhiteUser() {
        return false;
    }

    public void privacyAgreeCallback() {
    }

    public boolean is32bitDevice() {
        return false;
    }

    public void saveCustomData(Map<String, String> customdata) {
    }

    public void loadCustomData() {
    }

    public void showPersonalInfo(Activity activity) {
    }

    public void showThirdShareInfo(Activity activity) {
    }

    public void setSDKOrientation(int orientation) {
    }

    public void setUpCustomerService(String title, String customData) {

    }

    public void showCustomerServicePage(String category) {
    }

    public void onConsumeGoods(String[] uuids, String[] skus) {
    }

    public void onApplicationTerminate() {
    }

    /**
     * Returns -1 until the loaded class supplies a real score.
     */
    public int getDeviceScore() {
        return -1;
    }

    public void getMobileScoreByDefineCachedTime(int refresh) {
    }

    /**
     * Chooses one of three LilithForum.show overloads. Extra data and title are both passed when
     * both are non-empty; extra data alone when the title is null or empty; neither when the extra
     * data is null or empty, and then any title is dropped. For example, an empty joinExtraData
     * with title "News" calls show(orientationMode) alone.
     */
    public void forumShow(String joinExtraData, String title, int screenDir) {
        OrientationMode orientationMode = this.toOrientationMode(screenDir);
        if (joinExtraData != null && !joinExtraData.isEmpty()) {
            if (title != null && !title.isEmpty()) {
                LilithForum.show(joinExtraData, title, orientationMode);
            } else {
                LilithForum.show(joinExtraData, orientationMode);
            }
        } else {
            LilithForum.show(orientationMode);
        }

    }

    /**
     * Maps 1 to LANDSCAPE and 2 to ROTATABLE; every other value, including 0 and negatives, falls
     * back to PORTRAIT.
     */
    private OrientationMode toOrientationMode(int orientation) {
        switch (orientation) {
            case 1:
                return OrientationMode.LANDSCAPE;
            case 2:
                return OrientationMode.ROTATABLE;
            default:
                return OrientationMode.PORTRAIT;
        }
    }

    public void forumHide() {
        LilithForum.hide();
    }

    public void forumSendBindResult(Context context, boolean facebookBound) {
        LilithForum.sendBindResult(context, facebookBound);
    }

    /**
     * Registers one callback that forwards each forum result code as a string along with ext,
     * putting an empty string in place of a null ext so native code receives two arguments on
     * every call.
     */
    public void forumSetCallback() {
        LilithForum.setCallback(new LLFCallback() {
            public void callback(int result, String ext) {
                JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_FORUMSET_CALLBACK, String.valueOf(result), ext != null ? ext : "");
            }
        });
    }

    /**
     * mediaInfo must be JSON holding url, title, desc and content_type. A missing key or bad JSON
     * throws JSONException, which is printed, and the share is dropped with no message to native
     * code. The sdk string picks the share target, and a value matching no branch does nothing.
     */
    public void shareMedia(String sdk, String mediaInfo) {
        try {
            JSONObject share = new JSONObject(mediaInfo);
            String path = share.getString("url");
            String title = share.getString("title");
            String des = share.getString("desc");
            int contentType = share.getInt("content_type");
            // The activity comes from Platform, not from the caller, so Platform must already hold
            // one.
            Activity activity = Platform.getInstance().getActivity();
            File file = new File(path);

            // Content type 10 shares the file at url and needs that file to exist; type 12 passes
            // url on as a link with no file check.
            if (contentType == 10 && file.exists()) {
                String absolutePath = file.getAbsolutePath();
                // For the system and wechat targets, native code is told right after the request,
                // with the file path rather than an outcome. The other targets report later from
                // their SDKRemoteCallback with a string made of a leading space, the success flag
                // and the error code, for example " true 0".
                if (sdk.equals("system")) {
                    LilithSDK.getInstance().share(activity, contentType, title, file.getAbsolutePath());
                    JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_SHARE_MEDIA_MSG, absolutePath);
                } else if (sdk.equals("wechat")) {
                    // wechat_type is read only in this branch, so if it is missing only wechat
                    // shares fail, through the outer JSONException catch, and no message is sent.
                    int wechatType = share.getInt("wechat_type");
                    LilithSDK.getInstance().wechatSharePhoto(activity, wechatType, file.getAbsolutePath());
                    JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_SHARE_MEDIA_MSG, absolutePath);
                } else if (sdk.equals("qq")) {
                    // The request's title is not passed here; a fixed caption string and the value
                    // 2 are sent instead.
                    LilithSDK.getInstance().qqSharePhoto(activity, file.getAbsolutePath(), "精灵训练家", 2, new SDKRemoteCallback() {
                        @Override
                        public void onCallback(boolean isSuccessful, int errorCode, Bundle result) {
                            String re = " " + isSuccessful + " " + errorCode;
                            Log.e(TAG, "onCallback: " + re);
                            JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_SHARE_MEDIA_MSG, re);
                        }
                    });
                } else if(sdk.equals("instagram")) {
                    // bg_url is required only for this target, and the background file is not
                    // checked for existence before sharing.
                    String bg_url = share.getString("bg_url");
                    File bgfile = new File(bg_url);
                    LilithSDK.getInstance().instagramShareToStories(activity, file.getAbsolutePath(), bgfile.getAbsolutePath(), new SDKRemoteCallback() {
                        @Override
                        public void onCallback(boolean isSuccessful, int errorCode, Bundle result) {
                            String re = " " + isSuccessful + " " + errorCode;
                            Log.e(TAG, "onCallback: " + re);
                            JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_SHARE_MEDIA_MSG, re);
                        }
                    });
                } else if(sdk.equals("facebook")) {
                    LilithSDK.getInstance().facebookSharePhoto(activity, title, file.getAbsolutePath(), new SDKRemoteCallback() {
                        @Override
                        public void onCallback(boolean isSuccessful, int errorCode, Bundle result) {
                            String re = " " + isSuccessful + " " + errorCode;
                            Log.e(TAG, "onCallback: " + re);
                            JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_SHARE_MEDIA_MSG, re);
                        }
                    });
                } else if(sdk.equals("twitter")) {
                    LilithSDK.getInstance().twitterSharePhoto(activity, title, file.getAbsolutePath(), new SDKRemoteCallback() {
                        @Override
                        public void onCallback(boolean isSuccessful, int errorCode, Bundle result) {
                            String re = " " + isSuccessful + " " + errorCode;
                            Log.e(TAG, "onCallback: " + re);
                            JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_SHARE_MEDIA_MSG, re);
                        }
                    });
                } else if (sdk.equals("discord")) {
                    // The literal 10 passed here equals contentType in this branch.
                    LilithSDK.getInstance().discordShare(activity, 10, title, file.getAbsolutePath(), new SDKRemoteCallback() {
                        @Override
                        public void onCallback(boolean isSuccessful, int errorCode, Bundle result) {
                            String re = " " + isSuccessful + " " + errorCode;
                            Log.e(TAG, "onCallback: " + re);
                            JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_SHARE_MEDIA_MSG, re);
                        }
                    });
                }
            } else if (contentType == 12) {
                if (sdk.equals("system")) {
                    // For a system link share, url goes in the third argument and the fourth is
                    // empty, whereas the file share passes the title there and the path fourth.
                    LilithSDK.getInstance().share(activity, contentType, path, "");
                    JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_SHARE_MEDIA_MSG, path);
                } else if (sdk.equals("facebook")) {
                    LilithSDK.getInstance().facebookShareLink(activity, path, null, title, des, new SDKRemoteCallback() {
                        @Override
                        public void onCallback(boolean isSuccessful, int errorCode, Bundle result) {
                            String re = " " + isSuccessful + " " + errorCode;
                            Log.e(TAG, "onCallback: " + re);
                            JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_SHARE_MEDIA_MSG, re);
                        }
                    });
                }
            } else {
                // Reached both when type 10 names a missing file and for any content type other
                // than 10 or 12; native code gets no message in either case.
                System.out.println(path + "not exist!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getFacebookToken() {
    }

    /**
     * Returns JSON with city_name and country_name when a current user exists, "{}" when there is
     * none, and an empty string if anything throws, so callers must accept all three forms.
     */
    public String getIpRegion() {
        try {
            JSONObject result = new JSONObject();
            UserInfo info = LilithSDK.getInstance().queryCurrentUserInfo();
            if (info != null) {
                result.put("city_name", info.getLoginCityName());
                result.put("country_name", info.getLoginCountryName());
            }
            return result.toString();
        } catch (Exception ignored) {
            return "";
        }
    }

    public void getLabParams(String abTest, String abLabName, String abParamName) {
    }

    public void openLilithVIP(Activity activity, String languageId) {
    }

    /**
     * Decides by Build.MANUFACTURER alone, compared to a fixed string without regard to case; no
     * system property is read.
     */
    protected static boolean isMIUI() {
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }
        return false;
    }

    /**
     * String.valueOf turns a null url into the text "null" before Uri.parse. If no app can handle
     * the VIEW intent, the ActivityNotFoundException is swallowed and nothing opens.
     */
    protected static void openSystemBrowser(String url) {
        Activity activity = Platform.getInstance().getActivity();
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(String.valueOf(url))));
        } catch (ActivityNotFoundException e) {
        }
    }

    protected void initJPush(Context context) {
    }

    public void startProtocolViewV2Confirm(Activity activity) {
    }

    /**
     * By default the build is treated as official.
     */
    public boolean isOfficialPackage() {
        return true;
    }

    public void setSlsPretest(boolean test) {
    }

    public void uploadFile(String path, long size) {
    }

    public void onFrontCreate() {
    }

    public void beginAppUpdate(String appUpdateConfig) {
    }

    public void cancelAppUpdate() {
    }

    public void downloadApp(String version, boolean autoInstall, boolean supportBreakDownload, String md5, String apkName) {
    }
}
