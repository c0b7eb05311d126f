// Stand-in for the publisher SDK's core: the observer LilithSDK tells its results to (on the main
// thread). Every callback is empty; a game overrides the ones it wants.
package com.galnotra.sdk.base.observer;

import com.galnotra.sdk.base.model.MobileScoreInfo;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

import java.util.Map;

public abstract class UILessSDKObserver {
    public void onBrowserActvitiyClosed() {
    }

    public void onLoginFinish(long uid, String token, LoginType loginType, String lilithId) {
    }

    public void onLoginFailed(LoginType loginType, int errCode) {
    }

    public void onBindFinish(boolean result, long uid, String token, LoginType loginType) {
    }

    public void onSwitchAccountFinish(long uid, String token, LoginType loginType) {
    }

    public void onSwitchAccountFailed(LoginType loginType, int errCode) {
    }

    public void userDoInProtocolView(boolean agreed) {
    }

    public void onPayFinish(boolean result, int code, String orderNumber, PayType payType) {
    }

    public void onGetConsumeGoods(String[] goodsUUIDs) {
    }

    public void onGetConsumePointsGoods(String[] goodsUUIDs) {
    }

    public void verifyServerCall(boolean result, String type, String thirdAccessToken, int error, String errorDesc) {
    }

    public void mobileScoreCall(MobileScoreInfo mobileScoreInfo) {
    }

    public void userForbidden() {
    }

    public void onIdentified() {
    }

    public void generateQRCodeCall(boolean status, String qrCodeUrl) {
    }

    public void onVipGiftBagsUpdate(int number) {
    }

    public void onVoucherUpdated(int number) {
    }

    public void onGetFacebookTokenFinish(boolean status, String appId, String token, String jsSdkUrlPrefix, String jsSdkDomain) {
    }

    public void onLoadCustomDataFinish(int code, Map<String, String> data) {
    }

    public void onSaveCustomDataFinish(int code) {
    }

    public void onGetLABDataFinish(boolean success, int errorCode, String errorDesc, String data) {
    }

    public void onGooglePlayReviewFinish() {
    }
}
