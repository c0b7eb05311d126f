/*
 * Callers get static entry points and need no ISDKInterface reference of their own. Each method
 * fetches ISDKInterface.getInstance() at call time, forwards its arguments unchanged and returns
 * the result where there is one. The only state kept here is one static Bundle, set and read
 * through the extra-data pair and touched by nothing else in the class. No checks or ordering are
 * added, so a call made before the interface is ready behaves however getInstance and the
 * interface decide.
 */
package sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * Static facade of the SDK bridge: every call goes to ISDKInterface.getInstance(). It also keeps
 * the extra data of the pay request in progress.
 */
public class SDKHelper {
    /**
     * Being static, one value is shared by every caller. It stays until the next setExtraData
     * replaces it, and passing null clears it.
     */
    private static Bundle sExtraData;

    public static void setExtraData(Bundle extraData) {
        sExtraData = extraData;
    }

    /**
     * The stored Bundle object itself is returned, not a copy, so changes made through it are seen
     * by every later reader. It is null until the first set.
     */
    public static Bundle getExtraData() {
        return sExtraData;
    }

    /**
     * Like every forwarding method here, this asks getInstance each time rather than holding the
     * interface in a field.
     */
    public static void initApp(Application application) {
        ISDKInterface.getInstance().initApp(application);
    }

    public static void initJPush(Context context) {
        ISDKInterface.getInstance().initJPush(context);
    }

    public static void onFrontCreate() {
        ISDKInterface.getInstance().onFrontCreate();
    }

    public static void reportOnCreate(Activity activity) {
        ISDKInterface.getInstance().reportOnCreate(activity);
    }

    public static void login(Activity activity) {
        ISDKInterface.getInstance().login(activity);
    }

    public static void showLogin(Activity activity) {
        ISDKInterface.getInstance().showLogin(activity);
    }

    public static void switchOrLink(Activity activity) {
        ISDKInterface.getInstance().switchOrLink(activity);
    }

    public static void link(Activity activity) {
        ISDKInterface.getInstance().link(activity);
    }

    public static void linkToFacebook(Activity activity) {
        ISDKInterface.getInstance().linkToFacebook(activity);
    }

    public static void logoff() {
        ISDKInterface.getInstance().logoff();
    }

    public static void setLilithSDKInfo(Bundle bundle) {
        ISDKInterface.getInstance().setLilithSDKInfo(bundle);
    }

    public static void queryThirdPartUserInfo() {
        ISDKInterface.getInstance().queryThirdPartUserInfo();
    }

    /**
     * The String comes straight from the interface, with no default or caching added here.
     */
    public static String queryCurrentUserInfo() {
        return ISDKInterface.getInstance().queryCurrentUserInfo();
    }

    public static void ExportApplicationInfo(Context context) {
        ISDKInterface.getInstance().ExportApplicationInfo(context);
    }

    /**
     * The array reference is handed over as is, so the interface works on the caller's array.
     */
    public static void querySku(String[] skuList) {
        ISDKInterface.getInstance().querySku(skuList);
    }

    public static void pay(Activity activity, String productId, String payContext) {
        ISDKInterface.getInstance().pay(activity, productId, payContext);
    }

    public static void refreshUnHandledPurchase() {
        ISDKInterface.getInstance().refreshUnHandledPurchase();
    }

    /**
     * The two arrays go through together unchecked; their lengths are not compared here.
     */
    public static void onConsumeGoods(String[] goodsIds, String[] orderIds) {
        ISDKInterface.getInstance().onConsumeGoods(goodsIds, orderIds);
    }

    public static void startProtocolViewV2Confirm(Activity activity) {
        ISDKInterface.getInstance().startProtocolViewV2Confirm(activity);
    }

    public static void showThirdShareInfo(Activity activity) {
        ISDKInterface.getInstance().showThirdShareInfo(activity);
    }

    public static void showPersonalInfo(Activity activity) {
        ISDKInterface.getInstance().showPersonalInfo(activity);
    }

    public static void openLilithVIP(Activity activity, String url) {
        ISDKInterface.getInstance().openLilithVIP(activity, url);
    }

    public static void setSlsPretest(boolean test) {
        ISDKInterface.getInstance().setSlsPretest(test);
    }

    public static void setSDKDebug(boolean debug) {
        ISDKInterface.getInstance().setSDKDebug(debug);
    }

    public static void getDeviceSocInfo() {
        ISDKInterface.getInstance().getDeviceSocInfo();
    }

    /**
     * time passes through with no range check. The call itself returns nothing.
     */
    public static void getMobileScoreByDefineCachedTime(int time) {
        ISDKInterface.getInstance().getMobileScoreByDefineCachedTime(time);
    }

    /**
     * The boolean is neither cached nor defaulted here, so each call asks the interface again;
     * is32bitDevice below works the same way.
     */
    public static boolean isWhiteUser() {
        return ISDKInterface.getInstance().isWhiteUser();
    }

    public static boolean is32bitDevice() {
        return ISDKInterface.getInstance().is32bitDevice();
    }

    public static void setCustomerServiceDebug(boolean debug) {
        ISDKInterface.getInstance().setCustomerServiceDebug(debug);
    }

    public static void setUpCustomerService(String appId, String region) {
        ISDKInterface.getInstance().setUpCustomerService(appId, region);
    }

    public static void showCustomerServicePage(String page) {
        ISDKInterface.getInstance().showCustomerServicePage(page);
    }

    public static String getAppId() {
        return ISDKInterface.getInstance().getAppId();
    }

    public static void setLocale(String locale) {
        ISDKInterface.getInstance().setLocale(locale);
    }

    public static void switchTolanguage(String language) {
        ISDKInterface.getInstance().switchTolanguage(language);
    }

    public static void loadCustomData() {
        ISDKInterface.getInstance().loadCustomData();
    }

    /**
     * The same Map object reaches the interface, so later changes the caller makes to it are not
     * isolated from it.
     */
    public static void saveCustomData(Map<String, String> data) {
        ISDKInterface.getInstance().saveCustomData(data);
    }

    public static void getLabParams(String abTest, String abLabName, String abParamName) {
        ISDKInterface.getInstance().getLabParams(abTest, abLabName, abParamName);
    }

    public static void uploadFile(String filePath, long fileLimit) {
        ISDKInterface.getInstance().uploadFile(filePath, fileLimit);
    }

    public static void showSDKWebview(String url) {
        ISDKInterface.getInstance().showSDKWebview(url);
    }

    public static void startWeChatMiniProgram(String id, String path, String ext, String state) {
        ISDKInterface.getInstance().startWeChatMiniProgram(id, path, ext, state);
    }

    /**
     * orientation is passed through as a raw int, and its meaning is left to the interface.
     */
    public static void setSDKOrientation(int orientation) {
        ISDKInterface.getInstance().setSDKOrientation(orientation);
    }
}
