/*
 * Receives the requests and responses that the WeChat SDK delivers back to the app, forwards them
 * to the rest of the SDK, and finishes after each one. onCreate and onNewIntent both pass the
 * current intent to the SDK's handleIntent together with this activity as the event handler. The
 * SDK then calls onReq for requests started from inside WeChat, or onResp for answers to requests
 * the app sent. Launch and show-message requests are packed into a Bundle and passed to
 * AppLifecycle as a launch from WeChat. Responses are broadcast on the internal observable as
 * command 200, where WechatCallbackObserver subclasses pick them up.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.lifecycle.AppLifecycle;
import com.galnotra.sdk.base.lifecycle.LaunchFrom;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.util.ActivityUtil;
import com.galnotra.sdk.common.util.LLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 接收微信返回数据的 Activity 基类
 */
public class BaseWXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "BaseWXEntryActivity";

    private IWXAPI mApi;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);

        // A missing app id is logged and replaced with an empty string, so createWXAPI and
        // registerApp still receive a non-null value.
        String wechatAppId = SDKConfig.INSTANCE.getConfigParams().getWechatAppId();
        if (wechatAppId == null) {
            LLog.w(TAG, "wechatAppId is null");
            wechatAppId = "";
        }
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        mApi = WXAPIFactory.createWXAPI(this, wechatAppId);
        mApi.registerApp(wechatAppId);
        // Without an API instance no callback can arrive, so the activity finishes at once.
        if (mApi != null) {
            mApi.handleIntent(this.getIntent(), this);
        } else {
            LLog.e(TAG, "WXAPIFactory.createWXAPI failed");
            finish();
        }
    }

    /**
     * Runs when the activity already exists and WeChat delivers another intent. The new intent is
     * handled with the API instance created in onCreate.
     */
    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() gives the new intent from here on.
        setIntent(intent);

        // With no API instance the new intent is ignored.
        if (mApi != null) {
            mApi.handleIntent(this.getIntent(), this);
        }
    }

    /**
     * 微信第三方唤起回调，微信请求的SDK
     *
     * @param baseReq 微信请求回调
     */
    @Override
    public final void onReq(BaseReq baseReq) {
        // needCallback stays true only for the two known request types. Any other request is
        // logged and skipped, but the activity still finishes below.
        boolean needCallback = true;
        // These start as empty strings, so the Bundle carries empty values when a show-message
        // request has no message object.
        String messageAction = "";
        String messageExt = "";
        if (baseReq instanceof LaunchFromWX.Req) {
            // 从微信启动 app 回调
            LaunchFromWX.Req launchReq = (LaunchFromWX.Req) baseReq;
            messageAction = launchReq.messageAction;
            messageExt = launchReq.messageExt;
            LLog.d(TAG, "LaunchFromWX.Req: " + messageAction + ", " + messageExt);
        } else if (baseReq instanceof ShowMessageFromWX.Req) {
            // 从微信消息唤起 app 回调
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) baseReq;
            if (showReq.message != null) {
                messageAction = showReq.message.messageAction;
                messageExt = showReq.message.messageExt;
            }
            LLog.d(TAG, "ShowMessageFromWX.Req: " + messageAction + ", " + messageExt);
        } else {
            LLog.d(TAG, "unknown req: " + baseReq.getType());
            needCallback = false;
        }

        if (needCallback) {
            // When this activity is the only one open (a count of 1 or less), the main activity is
            // launched first so the app has a screen behind it once this one finishes.
            if (ActivityUtil.getActivityNumber(this) <= 1) {
                ActivityUtil.launchMainActivity(this);
            }
            // Keys reqType, messageAction and messageExt are what listeners of
            // notifyLaunchFromThirdParty read.
            Bundle bundle = new Bundle();
            bundle.putInt("reqType", baseReq.getType());
            bundle.putString("messageAction", messageAction);
            bundle.putString("messageExt", messageExt);
            AppLifecycle.notifyLaunchFromThirdParty(LaunchFrom.WX, bundle);
        }
        // Runs for every request, known or not, so the activity never stays open after onReq.
        finish();
    }

    @Override
    public final void onResp(BaseResp resp) {
        // A null response returns without notifying observers and without calling finish.
        if (null == resp) {
            return;
        }

        // Observers receive the response before the activity finishes.
        notifyWechatCallback(resp);

        finish();
    }

    private void notifyWechatCallback(BaseResp resp) {
        // 200: 微信回调事件
        Observables.getInternal().notifyCmd(200, resp);
    }

}
