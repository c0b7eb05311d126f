/*
 * Base class for platform integration: getInstance lazily builds one Platform subclass, calls
 * init, and publishes it. The host calls initApp and initActivity to hand over the Application and
 * Activity. Most methods are empty hooks for the subclass to override. The concrete ones read
 * shared preferences, drive device and network-diagnosis SDK calls, and report results to native
 * code through IJavaInterface.nativeMsgCallback with MessageHandler codes. Many static fields hold
 * launch and build settings that other code fills in and reads.
 */
package com.solravik.igame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.solravik.igame.platform.Platform;
import com.solravik.igame.tools.SharePreferenceUtil;
import com.solravik.igame.tools.network.NetworkUtil;
import com.galnotra.sdk.common.callback.DeviceCheckCallback;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.llhdiagnosis.LLHDiagnosisUserInfo;
import com.galnotra.sdk.llhdiagnosis.LLHNetworkDiagnosis;
import com.galnotra.sdk.llhdiagnosis.LLHNetworkDiagnosisCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SDKHelper;

public abstract class IPlatform{
    public static final String TAG = "[D2Game]";

    public static String mPlatformName = "lilith";

    // 启动游戏的包名
    public static String mPackageName = "";

    /**
     * Per-user values, set together by addExt from a JSON string.
     */
    public String uid;
    public String appUID;
    public String deviceID;
    public String region;
    public static int mVersionCode  = -1;
    public static String mVersionName  = "";

    public static String mRegionDir  = "global";
    public static String mChannelName = "googleplay";
    public static boolean canTablet = false;
    public static boolean mMainland = false;
    public static String mWlanNetwork = "UNKNOWN";
    public static String mWebAppMode = "PublicRelease";
    public static String mDebugSwitch = "NonDebuggable";
    public static String mDebugPatch = "NoDebugPatch";
    public static String mHTPToken = "";
    public static String mFCMToken = "";
    //是否成功初始化第三方sdk
    public static boolean m3partySDKInited = false;
    public static boolean mSdkInited = false;
    public static String mFormalEnvID = "";
    public static String mRevMode = "False";

    public static String mNotificationJumpStr = "";
    public static Boolean launchPupAuth = false;

    public MessageHandler mMessageHandler;
    public static Bundle savedInstanceState;
    public NetworkUtil mNetworkUtil;

    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread reading
     * outside the lock sees a fully constructed instance.
     */
    private static volatile IPlatform mInstance;

    /**
     * Created only in init, so it stays null on any instance that did not go through init.
     */
    private HashMap<String, String> mIntentData;

    public Activity mActivity;
    public Application mApp;

    public static IPlatform getInstance() {
        if (mInstance == null) {
            synchronized (IPlatform.class) {
                if (mInstance == null) {
                    Log.d(TAG, "new platform instance");
                    // Published only once init() has run, so no other thread sees it half set up.
                    IPlatform platform = new Platform();
                    platform.init();
                    mInstance = platform;
                }
            }
        }
        return mInstance;
    }

    /**
     * Called once by getInstance before the instance is published.
     */
    public void init(){
        mIntentData = new HashMap<>();
    }

    public String getAbsolutePath(Activity activity){
        return activity.getFilesDir().getAbsolutePath();
    }

    /**
     * Defaults to true when the key is absent, so a fresh install reports a first launch until
     * something stores false.
     */
    public boolean isFirstLaunch(Application application){
        return SharePreferenceUtil.getBoolean(application.getApplicationContext(), "is_first_launch", true);
    }

    public String getAppversion(){
        return mVersionName + "." + mVersionCode;
    }

    public String canTablet(){
        return canTablet?"true":"false";
    }

    /**
     * Depends on mApp, so initApp must have run; both the static canTablet flag and the stored
     * "is_wide_screen" preference have to be true.
     */
    public boolean isTabletMode(){
        boolean wideScreen = SharePreferenceUtil.getBoolean(mApp.getApplicationContext(), "is_wide_screen", false);
        return (canTablet && wideScreen);
    }

    public boolean isTabletMode(Application application){
        boolean wideScreen = SharePreferenceUtil.getBoolean(application.getApplicationContext(), "is_wide_screen", false);
        return (canTablet && wideScreen);
    }

    /**
     * The handler is replaced on every call, but the NetworkUtil and its listener are built only
     * once and reused. registerNetworkCallback is still called each time.
     */
    public void initActivity(Activity activity){
        mActivity = activity;
        mMessageHandler = new MessageHandler();
        if (mNetworkUtil == null) {
            mNetworkUtil = new NetworkUtil(mActivity.getApplicationContext(), new NetworkUtil.Listener() {
                @Override
                public void onNetworkChanged(String networkName) {
                    // IGameHelper is told first, because it checks its own init state. The native
                    // message is sent only once IGameHelper is initialised, and a missing native
                    // method is logged instead of crashing the callback.
                    boolean isAvailable = NetworkUtil.isNetworkAvailable(networkName);
                    IGameHelper.notifyNetworkChanged(isAvailable);
                    if (!IGameHelper.isInited()) {
                        return;
                    }
                    try {
                        IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_NETWORK_CHANGED, networkName);
                    } catch (UnsatisfiedLinkError e) {
                        Log.w("[igame][IPlatform]", "nativeMsgCallback is unavailable yet");
                    }
                }
            });
        }
        mNetworkUtil.registerNetworkCallback();
    }

    public Activity getActivity(){
        return mActivity;
    }

    public Application getApplication(){
        return mApp;
    }

    public void initApp(Application context){
        mApp = context;
    }

    /**
     * The application argument is not used; the result comes only from SDKHelper.is32bitDevice.
     */
    public boolean checkCPU(Application application){
        return SDKHelper.is32bitDevice();
    }

    /**
     * Empty default hooks from here on; a platform subclass overrides the ones it supports.
     */
    public void getDeviceSocInfo() {
    }

    public void getLabParams(String abTest, String abLabName, String abParamName) {
    }

    public void getMobileScoreByDefineCachedTime(int cacheTime) {
    }

    public void initTabletMode(){
    }

    public void getParameters(){
    }

    public void onFrontCreate(){
    }

    /**
     * Defaults to false unless a subclass overrides it.
     */
    public boolean isWhiteUser(){
        return false;
    }

    public void setTabletMode(boolean b){

    }

    public void init3partySDK(){

    }

    public void getExportApplicationInfo(){

    }

    public void link(){
    }

    public void linkToFacebook(){
    }

    public void startProtocolViewV2Confirm(){
    }

    public void switchOrLink(){
    }

    public void showPrivacyFirstLaunch(){
    }

    public void showLogin(){
    }

    public void reportOnCreate(Activity activity){

    }

    public void switchTolanguage(String language){

    }

    public void startWeChatMiniProgram(String id, String path, String ext, String state){

    }

    public void showThirdShareInfo(){

    }

    public void showPersonalInfo(){

    }

    public void showSDKWebview(String url){

    }

    public void showCustomerServicePage(String extra){

    }

    public void setCustomerServiceDebug(boolean debug){

    }

    public void setLilithSDKInfo(Bundle bundle){

    }

    public void setUpCustomerService(String url, String uid){

    }
    public void saveCustomData(Map<String, String> data){

    }

    public void loadCustomData(){

    }

    public void setSDKDebug(boolean debug){

    }

    public void requestPermissionGroup(String resourcePackage, int requestCode){

    }

    public void logoff(){

    }

    public void refreshUnHandledPurchase(){

    }

    public void setSlsPretest(boolean isSet){

    }

    /**
     * Both overloads need initActivity to have created mMessageHandler. The bundle goes in the
     * message's obj field, not in its data.
     */
    public void sendMessage(int type) {
        mMessageHandler.sendEmptyMessage(type);
    }

    public void sendMessage(int type, Bundle bundle) {
        Message message = Message.obtain(mMessageHandler, type, bundle);
        mMessageHandler.sendMessage(message);
    }

    public void login() {

        Log.d(TAG, "call sdk login");

    }

    public void pay(String itemName, String extra) {

        Log.d(TAG, "call sdk pay");
    }

    public void initLilithChatNotch(int width, int height){
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int currentWidth = dm.widthPixels;
        // Left offset that centres a span of the given width on the screen, for example (1080 -
        // 200) / 2 = 440.
        int start = (currentWidth - width) / 2;
        Rect rectBanghead = new Rect(0, height, 0, 0);
        ArrayList<Rect> list = new ArrayList<>();
        Rect dealRect = new Rect(0, 0, width, height);
        list.add(dealRect);
    }

    /**
     * Runs on the UI thread. Any exception from finish is swallowed, so the process is always
     * killed afterwards.
     */
    public void exitGame(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity.finish();
                } catch (Exception e) {

                }
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }
    public String queryCurrentUserInfo() {

        return "";
    }

    public void openLilithVIP(String extra){

    }

    /**
     * Any value other than exactly "NonDebuggable" counts as debug mode.
     */
    public boolean isSdkDebugMode(){
        return !mDebugSwitch.equals("NonDebuggable");
    }

    public String getAppId(){
        return "";
    }
    /*
     * Runs the SDK device check asynchronously; the resulting score is sent back to native code.
     */
    public void checkEmulator(){
        DeviceUtils.deviceCheck(mActivity.getApplicationContext(), new DeviceCheckCallback() {
            @Override
            public void checkScore(int score) {
                IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_EMU_SCORE, String.valueOf(score));
            }
        });
    }

    public void uploadFile(String filePath, long expire){

    }

    public void querySku(String[] keys){
    }
    public void onConsumeGoods(String[] keys, String[] skus){
    }

    /**
     * getString throws JSONException for a missing key, and the fields are assigned in order. So
     * if "uid" is absent, appUID and region are already updated, while uid and deviceID keep their
     * old values.
     */
    public void addExt(String json) throws JSONException {
        JSONObject jExt = new JSONObject(json);
        appUID = jExt.getString("appUID");
        region = jExt.getString("region");
        uid = jExt.getString("uid");
        deviceID  = jExt.getString("deviceID");
    }

    public void networkDiagnosisSetUtdid(String utdid) {
        LLHNetworkDiagnosis.INSTANCE.setUtdid(mActivity, utdid);
    }

    public void networkDiagnosisSetUserInfo(String uid, String gameId){
        LLHNetworkDiagnosis.INSTANCE.setUserInfo(new LLHDiagnosisUserInfo(uid, gameId));
    }

    /**
     * Copies every top-level key into a string map; optString turns non-string values into text.
     */
    public void networkDiagnosisUpdateExtensions(String extStr){
        HashMap<String, String> ext = new HashMap<>();
        try {
            JSONObject extObj = new JSONObject(extStr);
            Iterator<String> iter = extObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String val = extObj.optString(key, "");
                ext.put(key, val);
            }

        } catch (JSONException e) {
            // A parse failure only logs, so the keys read before the error, or none, are still
            // passed on below.
            Log.w(TAG, "networkDiagnosisUpdateExtensions parse failed: " + e.getMessage());
        }
        LLHNetworkDiagnosis.INSTANCE.updateExtensions(ext);
    }

    public void networkDiagnosisSetPolicyDomain(String domain){
        LLHNetworkDiagnosis.INSTANCE.setPolicyDomain(domain);
    }

    public void networkDiagnosisSetMultiplePortsDetect(Boolean enableTcpPing){
        LLHNetworkDiagnosis.INSTANCE.setMultiplePortsDetect(enableTcpPing);
    }

    /**
     * The tag call runs on a separate thread named "LLHNetDiagTag". Null type or result values
     * become empty strings before they reach native code.
     */
    public void networkDiagnosisTag(String desc){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                LLHNetworkDiagnosis.INSTANCE.tag(desc, new LLHNetworkDiagnosisCallback() {
                    @Override
                    public void onComplete(String type, String result) {
                        String typeStr = (type == null) ? "": type;
                        String resultStr = (result == null) ? "" : result;
                        IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_NETWORK_DIAGNOSIS, typeStr, resultStr);
                    }
                });
            }
        }, "LLHNetDiagTag");
        t.start();
    }

    /**
     * Starts the app's launch activity in a fresh, cleared task and then kills the current
     * process, so the game restarts from scratch.
     */
    public void reloadGame() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = mActivity;
                if (context != null) {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    Log.d(TAG, "----------------reload-----------------");
                }
            }
        });
    }


    public void setLocale(String region) {

    }

    /**
     * Sends the two ints and the flag to native code as strings; nothing is sent when activity is
     * null.
     */
    public void onLayoutChange(Activity activity, int l, int t, boolean tableState) {
        if (activity != null) {
            IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_SET_GRAPHIC_RESOLUTION, String.valueOf(l), String.valueOf(t), String.valueOf(tableState));
        }
    }

    public void queryThirdPartUserInfo() {

    }

    /**
     * Needs initActivity to have created mNetworkUtil; registerNetworkCallback below has the same
     * requirement.
     */
    public String getDeviceNetwork(){
        return mNetworkUtil.getDeviceNetwork();
    }

    public void registerNetworkCallback(){
        mNetworkUtil.registerNetworkCallback();
    }

    /**
     * Empty in the base class, so registrations made by initActivity or registerNetworkCallback
     * are not undone here.
     */
    public void unregisterNetworkCallback(){

    }
}
