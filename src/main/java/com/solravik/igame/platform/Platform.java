/*
 * Extends IPlatform, and most methods forward straight to SDKHelper, passing mActivity or an
 * application context. Its own logic covers several areas. It builds permission requests from the
 * Android version and reports the outcome to native code. It loads a tablet flag from resources
 * and saves the wide-screen choice in preferences. It shows the privacy prompt on first launch. It
 * copies package metadata and version data into fields. initApp sets canTablet, which callers such
 * as SplashActivity later read through isTabletMode.
 */
package com.solravik.igame.platform;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.solravik.igame.CrashReporter;
import com.solravik.igame.IPlatform;
import com.solravik.igame.JavaInterface;
import com.solravik.igame.MessageHandler;
import com.solravik.igame.R;
import com.solravik.igame.tools.PermissionUtil;
import com.solravik.igame.tools.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.Map;

import sdk.SDKHelper;

public class Platform extends IPlatform{

    @Override
    public void initApp(Application application) {
        // initTabletMode reads mApp, so it comes after super.initApp.
        super.initApp(application);

        initTabletMode();
        SDKHelper.initApp(application);
    }

    public void init3partySDK() {
        super.init3partySDK();
        // super.init3partySDK runs on every call, but this block runs only until m3partySDKInited
        // is set.
        if(!m3partySDKInited)
        {
            // Called only for its side effect; the returned instance is discarded.
            CrashReporter.getInstance();
            SDKHelper.initJPush(mApp.getApplicationContext());
            m3partySDKInited = true;
        }
    }

    public void login() {
        SDKHelper.login(mActivity);
    }

    public void setLilithSDKInfo(Bundle bundle){
        SDKHelper.setLilithSDKInfo(bundle);
    };

    public void queryThirdPartUserInfo() {
        SDKHelper.queryThirdPartUserInfo();
    }

    public String queryCurrentUserInfo(){
        return SDKHelper.queryCurrentUserInfo();
    }

    public void getExportApplicationInfo() {
        SDKHelper.ExportApplicationInfo(getApplication().getApplicationContext());
    }

    public void querySku(String[] pidList) {
        SDKHelper.querySku(pidList);
    }

    public void pay(String pid, String ext) {
        SDKHelper.pay(mActivity, pid, ext);
    }

    public void refreshUnHandledPurchase() {SDKHelper.refreshUnHandledPurchase();}

    public void onConsumeGoods(String[] pid, String[] transactionIds) {
        SDKHelper.onConsumeGoods(pid, transactionIds);
    }

    /**
     * Only groupId 2 adds a permission. Any other id sends an empty array, which AndroidMNotify
     * reports as Granted.
     */
    public void requestPermissionGroup(String permissions, int groupId) {
        final ArrayList<String> list = new ArrayList<>();

        for (String permission : permissions.split("\\|")){
        }

        if (groupId ==2 ){
            // On Android 13 with an app target of 13 or higher, READ_MEDIA_IMAGES is requested. On
            // Android 14 or later with such a target, nothing is added, so the reply is Granted.
            // On older devices or targets, READ_EXTERNAL_STORAGE is requested.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mActivity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU)){
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ){
                    list.add("android.permission.READ_MEDIA_IMAGES");
                }
            }else {
                list.add("android.permission.READ_EXTERNAL_STORAGE");
            }
        }

        String[] pm = new String[list.size()];
        list.toArray(pm);
        AndroidMNotify(pm, groupId);
    }

    /**
     * Only the first permission is checked. Outcomes other than asking go to native code as
     * message 48 with "Denied", "Disabled" or "Granted"; an empty request has nothing to ask and
     * is "Granted".
     */
    private void AndroidMNotify(String[] reqPermissions, int groupId) {
        if (reqPermissions.length == 0) {
            JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_REQ_PERMISSION, "Granted");
            return;
        }
        PermissionUtil.checkPermission(mActivity, reqPermissions[0], new PermissionUtil.PermissionAskListener() {
            @Override
            public void onPermissionAsk() {
                // groupId becomes the request code, so the user's answer goes to the activity's
                // permission result callback. No message is sent from here.
                ActivityCompat.requestPermissions(mActivity, reqPermissions, groupId);
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_REQ_PERMISSION, "Denied");
            }

            @Override
            public void onPermissionDisabled() {
                JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_REQ_PERMISSION, "Disabled");
            }

            @Override
            public void onPermissionGranted() {
                JavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_REQ_PERMISSION, "Granted");
            }
        });
    }

    public void onFrontCreate(){
        super.onFrontCreate();
        SDKHelper.onFrontCreate();
    }

    @Override
    public void reportOnCreate(Activity activity){
        super.reportOnCreate(activity);
        SDKHelper.reportOnCreate(activity);
    }

    public void startProtocolViewV2Confirm() {
        SDKHelper.startProtocolViewV2Confirm(mActivity);
    }
    /**
     * A missing "is_first_launch" key counts as true. Nothing here writes the key, so the prompt
     * appears until other code stores false.
     */
    public void showPrivacyFirstLaunch() {
        if(SharePreferenceUtil.getBoolean(mActivity,"is_first_launch",true)) {
            startProtocolViewV2Confirm();
        }
    }

    public void showThirdShareInfo() {
        SDKHelper.showThirdShareInfo(mActivity);
    }

    public void showPersonalInfo() {
        SDKHelper.showPersonalInfo(mActivity);
    }

    @Override
    public void openLilithVIP(String extraParams) {
        SDKHelper.openLilithVIP(mActivity, extraParams);
    }

    public void setSlsPretest(boolean test) {
        SDKHelper.setSlsPretest(test);
    }

    public void setSDKDebug(boolean isDebug) {
        SDKHelper.setSDKDebug(isDebug);
    }

    public void switchOrLink() {
        SDKHelper.switchOrLink(mActivity);
    }

    public void link() {
        SDKHelper.link(mActivity);
    }

    public void linkToFacebook() {
        SDKHelper.linkToFacebook(mActivity);
    }

    public void showLogin() {
        SDKHelper.showLogin(mActivity);
    }

    public void logoff() {
        SDKHelper.logoff();
    }

    public void getDeviceSocInfo() {
        SDKHelper.getDeviceSocInfo();
    }

    public void getMobileScoreByDefineCachedTime(int time) {
        SDKHelper.getMobileScoreByDefineCachedTime(time);
    }

    public boolean isWhiteUser() {
        return SDKHelper.isWhiteUser();
    }

    public void setCustomerServiceDebug(boolean isDebug) {
        SDKHelper.setCustomerServiceDebug(isDebug);
    }

    public void setUpCustomerService(String key, String value) {
        SDKHelper.setUpCustomerService(key, value);
    }

    public void showCustomerServicePage(String pageIndex) {
        SDKHelper.showCustomerServicePage(pageIndex);
    }

    public String getAppId() {
        return SDKHelper.getAppId();
    }

    public void setLocale(String language) {
        SDKHelper.setLocale(language);
    }

    public void switchTolanguage(String language) {
        SDKHelper.switchTolanguage(language);
    }

    public void loadCustomData() {
        SDKHelper.loadCustomData();
    }

    public void saveCustomData(Map<String, String> map) {
     SDKHelper.saveCustomData(map);
    }

    public void getLabParams(String abTest, String abLabName, String abParamName) {
        SDKHelper.getLabParams(abTest, abLabName, abParamName);
    }

    public void uploadFile(String filePath, long fileLimit) {
        SDKHelper.uploadFile(filePath, fileLimit);
    }

    public void showSDKWebview(String url) {
        SDKHelper.showSDKWebview(url);
    }

    public void startWeChatMiniProgram(String id, String path, String ext, String state) {
        SDKHelper.startWeChatMiniProgram(id, path, ext, state);
    }

    public void initTabletMode() {
        // Comes from the isTablet resource, so it can vary with the resource qualifiers of the
        // configuration.
        canTablet = mApp.getApplicationContext().getResources().getBoolean(R.bool.isTablet);
    }

    public void setTabletMode(boolean isEnable) {
        // The choice is stored even when no activity is attached. In that case only the saved
        // value and the SDK orientation change.
        SharePreferenceUtil.saveBoolean(mApp.getApplicationContext(),"is_wide_screen",isEnable);
        int orientation = isEnable? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if(mActivity != null) {
            mActivity.setRequestedOrientation(orientation);
        }
        // The SDK is given the same landscape or portrait constant that the activity was asked
        // for.
        SDKHelper.setSDKOrientation(orientation);
    }

    public void getParameters() {
        PackageInfo pI = null;
        ApplicationInfo aI = null;
        try {
            pI = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0);
            aI = mApp.getPackageManager().getApplicationInfo(mApp.getPackageName(), PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Bundle.getString returns null for a key missing from the manifest metadata.
        mPlatformName = aI.metaData.getString("platform_name");
        mChannelName = aI.metaData.getString("channel_name");
        mFormalEnvID = aI.metaData.getString("formalEnvID");
        mDebugSwitch = aI.metaData.getString("sdkDebug");

        mVersionName = pI.versionName;
        mVersionCode = pI.versionCode;

        // Read from the Application itself rather than from the looked-up PackageInfo.
        mPackageName = mApp.getPackageName();


    }
}
