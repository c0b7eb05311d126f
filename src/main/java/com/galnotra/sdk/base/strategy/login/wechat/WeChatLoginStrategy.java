/*
 * Drives WeChat login and sharing for one Activity. The constructor builds a random state string,
 * creates and registers the WeChat API when an app id is configured, builds the share helper, and
 * registers an observer for activity results. doPreLogin checks that WeChat is installed,
 * registers mWechatObserver and sends an authorization request that carries the state. The answer
 * returns through BaseWXEntryActivity as command 200, and onSendAuthResp accepts a success only
 * when the echoed state matches, reporting the auth code as the pass. doAction hands share
 * requests to WeChatShareHelper and reports their outcome through the stored ActionListener.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.BitmapUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.plugin_login.login_wechat.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信内部处理 登录、分享
 */
public class WeChatLoginStrategy extends BaseLoginStrategy {

    static final String TAG = "WeChatLoginStrategy";

    private IWXAPI mApi;
    private WeChatShareHelper mShareHelper;
    /**
     * Set once in the constructor. It stays null when no Activity was given, and then every
     * successful auth response is ignored.
     */
    private String mWechatLoginState;
    /**
     * Holds caller-supplied login info plus player_id and pass. The same map goes to every
     * notifyPreLoginFinish call.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();
    /**
     * The listener from the latest doAction call. Both WeChat share responses and the gallery
     * image path report to it.
     */
    private ActionListener mActionListener;
    /**
     * Registered by doPreLogin and doAction, and removed again in notifyPreLoginFinish.
     */
    private final WechatCallbackObserver mWechatObserver = new WechatCallbackObserver() {

        @Override
        protected void onSendAuthResp(SendAuth.Resp resp) {
            if (resp != null) {
                LLog.d(TAG, "onSendAuthResp = " + resp + ", errCode = " + resp.errCode + ", msg = " + resp.errStr);
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        // The state echoed by WeChat must equal the one sent in doPreLogin. On a
                        // mismatch the response is dropped without calling notifyPreLoginFinish,
                        // so the observers stay registered.
                        if (mWechatLoginState == null || !mWechatLoginState.equals(resp.state)) {
                            LLog.w(TAG, "onSendAuthResp state mismatch, ignored");
                            return;
                        }
                        // player_id is fixed to wechat, and the one-time auth code from WeChat
                        // becomes the pass.
                        mLocalLoginInfo.put("player_id", "wechat");

                        mLocalLoginInfo.put("pass", resp.code);
                        notifyPreLoginFinish(true, 0, mLocalLoginInfo);
                        // mStrategyType, from the base class, is set to 1 only after an accepted
                        // auth.
                        mStrategyType = 1;
                        break;
                    // Denial maps to -21 and cancel maps to -20. Any other code is passed through
                    // unchanged and also sent to reportThirdErrorLog.
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        notifyPreLoginFinish(false, -21, mLocalLoginInfo);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        notifyPreLoginFinish(false, -20, mLocalLoginInfo);
                        break;
                    default:
                        notifyPreLoginFinish(false, resp.errCode, mLocalLoginInfo);
                        // 大图微信授权结果
                        LLog.reportThirdErrorLog("login_wechat", String.valueOf(resp.errCode), resp.errStr);
                        break;
                }
            }
        }

        @Override
        protected void onSendMessageToWXResp(SendMessageToWX.Resp resp) {
            if (resp != null) {
                LLog.d(TAG, "onSendMessageToWXResp = " + resp + ", errCode = " + resp.errCode +
                        ", msg = " + resp.errStr);
                // Uses the same mapping as login: OK gives 0, denial -21, cancel -20, and other
                // codes pass through. Each branch checks mActionListener because doAction may have
                // been given null.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        if (mActionListener != null) {
                            mActionListener.onResult(true, 0, null);
                        }
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        if (mActionListener != null) {
                            mActionListener.onResult(false, -21, null);
                        }
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        if (mActionListener != null) {
                            mActionListener.onResult(false, -20, null);
                        }
                        break;
                    default:
                        // WeChat's own error text is shown as a toast only when it is present.
                        if (resp.errStr != null) {
                            CommonToast.makeCommonText(WeChatLoginStrategy.this.getActivity(), resp.errStr,
                                    Toast.LENGTH_SHORT).showAtCenter();
                        }
                        if (mActionListener != null) {
                            mActionListener.onResult(false, resp.errCode, null);
                        }
                        // 大图微信分享结果
                        LLog.reportThirdErrorLog("share_wechat", String.valueOf(resp.errCode), resp.errStr);
                        break;
                }
            }
        }
    };

    protected WeChatLoginStrategy(SDKContext context, Activity activity, LoginType loginType,
                                  PreLoginListener preLoginListener) {
        super(context, activity, loginType, preLoginListener);
        // With no Activity nothing is set up, so doPreLogin later reports 10025000 and doAction
        // reports 10025002.
        if (activity == null) {
            // 需要Activity才能处理
            return;
        }

        // The result has the form package name, a dot, WeChatLoginStrategy, a dot, then 32 hex
        // characters from newStateNonce.
        mWechatLoginState = activity.getPackageName() + "." + TAG + "." + newStateNonce();

        String wechatAppId = SDKConfig.INSTANCE.getConfigParams().getWechatAppId();
        // An empty or null app id leaves mApi and mShareHelper null.
        if (!TextUtils.isEmpty(wechatAppId)) {
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            mApi = WXAPIFactory.createWXAPI(activity, wechatAppId);
            mApi.registerApp(wechatAppId);

            // The helper receives a reference to getActivity rather than a fixed Activity, so it
            // asks for the current one when it needs it.
            mShareHelper = new WeChatShareHelper(context, mApi, this::getActivity);
        }
        // Watches results for the Activity whose class name is given. Request code 2001 returns
        // the picked gallery image, which is decoded with 800 by 800 arguments and shared through
        // mActionListener.
        mActivityLifeCycleObserver = new ActivityLifeCycleObserver(
                activity.getClass().getName()) {
            @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                LLog.d(TAG, "onActivityResult " + requestCode + "， data = " + data);
                switch (requestCode) {
                    case 2001:
                        // 从相册中获取图片分享到微信
                        Bitmap bitmap = BitmapUtils.handleImagePickResult(
                                WeChatLoginStrategy.this.getActivity(), data,
                                800,
                                800);
                        mShareHelper.shareBitmapToWechat(bitmap, mActionListener);
                        break;
                }
            }

            @Override
            protected void onDestroy() {
                // Unregisters itself when that Activity is destroyed.
                Observables.getInternal().deleteObserver(this);
            }
        };
        Observables.getInternal().addObserver(mActivityLifeCycleObserver, 1);
    }

    @Override
    protected void doPreLogin(Map<String, String> localLoginInfo) {
        // Caller info is merged into the map, so keys from earlier calls remain unless
        // overwritten.
        if (localLoginInfo != null) {
            mLocalLoginInfo.putAll(localLoginInfo);
        }
        if (mApi != null) {
            // Reports -22 before any observer is registered or any request is sent.
            if (!mApi.isWXAppInstalled()) {
                notifyPreLoginFinish(false, -22, mLocalLoginInfo);
                return;
            }

            // deleteObserverByClass runs before addObserver, so a repeated doPreLogin does not
            // keep an earlier registration alongside the new one.
            Observables.getInternal().deleteObserverByClass(mWechatObserver);
            Observables.getInternal().addObserver(mWechatObserver, 0);

            // Uses the snsapi_userinfo scope and this instance's state. The reply comes back as a
            // SendAuth.Resp through BaseWXEntryActivity.onResp.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = mWechatLoginState;
            mApi.sendReq(req);
        } else {
            notifyPreLoginFinish(false, 10025000, mLocalLoginInfo);
        }
    }

    @Override
    public void doAction(int actionType, Bundle bundle, ActionListener listener) {
        // Stored before any check, so the share response that arrives later reaches this same
        // listener.
        mActionListener = listener;
        if (bundle == null || mApi == null) {
            if (mActionListener != null) {
                mActionListener.onResult(false, 10025002, null);
            }
        } else if (!mApi.isWXAppInstalled()) {
            Activity activity = getActivity();
            if (activity != null) {
                String wechat = activity.getString(R.string.lilith_sdk_domestic_wechat_login_name);
                String msg = activity.getString(R.string.lilith_sdk_domestic_err_third_party_login_not_installed,
                        wechat, wechat);
                CommonToast.makeCommonText(activity, msg, Toast.LENGTH_SHORT).showAtCenter();
            }
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
        } else if (mShareHelper != null) {
            // Must be registered before sharing, so the command-200 response reaches
            // onSendMessageToWXResp.
            Observables.getInternal().addObserver(mWechatObserver, 0);
            mShareHelper.share(actionType, bundle, listener);
        } else {
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
        }
    }

    /**
     * Converts 16 SecureRandom bytes into 32 lowercase hex characters. %02x keeps the leading
     * zero, so byte 0x0a becomes 0a and byte -1 becomes ff.
     */
    private static String newStateNonce() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Runs for every login result, success or failure. It first unregisters the activity-result
     * observer and the WeChat observer, then hands the result to the base class.
     */
    @Override
    protected void notifyPreLoginFinish(boolean success, int errorCode, Map<String, String> localLoginInfo) {
        Observables.getInternal().deleteObserver(mActivityLifeCycleObserver);
        Observables.getInternal().deleteObserver(mWechatObserver);
        super.notifyPreLoginFinish(success, errorCode, localLoginInfo);
    }

}
