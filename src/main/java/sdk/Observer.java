/*
 * Turns SDK events into messages for native code: the static mObserver overrides UILessSDKObserver
 * callbacks and, for each event the game needs, calls IJavaInterface.nativeMsgCallback with a
 * MessageHandler code, a "success" or "fail" flag where there is an outcome, and the event's
 * values as strings. Most overrides call super first and then forward, while some only log, call
 * super or do nothing. Observer itself adds no instance behaviour; ISDKInterface extends it.
 */
package sdk;

import android.content.Context;
import android.util.Log;

import com.solravik.igame.IJavaInterface;
import com.solravik.igame.IPlatform;
import com.solravik.igame.MessageHandler;
import com.solravik.igame.platform.Platform;
import com.solravik.igame.tools.SharePreferenceUtil;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.MobileScoreInfo;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.base.pupauth.PupAuthManager;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.unity3d.player.IGameUnityPlayer;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Observer extends UILessSDKObserver {
    private static String TAG = "[D2Game]";
    /**
     * One shared observer created when Observer is first loaded; it has no fields, so nothing
     * carries over from one event to the next.
     */
    public static final UILessSDKObserver mObserver = new UILessSDKObserver() {
        @Override
        public void onBrowserActvitiyClosed() {
        }

        @Override
        public void onLoginFinish(long uid, String token, LoginType loginType, String lilithId) {
            super.onLoginFinish(uid, token, loginType, lilithId);
            // Every successful login signals privacy agreement to the Unity player, just as the
            // agreed path of userDoInProtocolView does.
            IGameUnityPlayer.notifyPrivacyAgreed();
            Log.d(TAG, "appUid:" + uid + " loginType:" + loginType);
            // Message 1 on success carries uid, token and lilithId. On failure it carries only the
            // error code, so readers must handle both argument counts.
            IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_LOGIN, "success", String.valueOf(uid), token, lilithId);

            // launch pupauth
            if (IPlatform.launchPupAuth) {
                // The flow starts only when the SDK reports a current user, so with the flag set a
                // login that leaves no current user still skips it.
                if (LilithSDK.getInstance().queryCurrentUser() != null) {
                    PupAuthManager.INSTANCE.startPupAuthActivity(Platform.getInstance().getActivity());
                }
            }
        }

        @Override
        public void onLoginFailed(LoginType loginType, int errCode) {
            super.onLoginFailed(loginType, errCode);
            Log.d(TAG, "loginType:" + loginType + " errCode:" + errCode);
            IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_LOGIN, "fail", String.valueOf(errCode));
        }


        @Override
        public void onBindFinish(boolean result, long uid, String token, LoginType loginType) {
            super.onBindFinish(result, uid, token, loginType);
            // Bind sends uid and token for both outcomes, so on failure they carry whatever values
            // the SDK passed in.
            IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_LINK, result ? "success" : "fail", String.valueOf(uid), token);
        }

        @Override
        public void onSwitchAccountFinish(long uid, String token, LoginType loginType) {
            super.onSwitchAccountFinish(uid, token, loginType);
            Log.d(TAG, "appUid" + uid + " loginType:" + loginType);
            // Switch success and switch failure share MSG_CODE_SWITCH_OR_LINK; success sends uid
            // and token, failure sends only errCode.
            IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_SWITCH_OR_LINK, "success", String.valueOf(uid), token);
        }

        @Override
        public void onSwitchAccountFailed(LoginType loginType, int errCode) {
            super.onSwitchAccountFailed(loginType, errCode);
            IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_SWITCH_OR_LINK, "fail", String.valueOf(errCode));
        }

        @Override
        public void userDoInProtocolView(boolean agreed) {
            // Declining does nothing here: no message is sent and no preference changes.
            if (agreed) {
                IGameUnityPlayer.notifyPrivacyAgreed();
                IPlatform platform = Platform.getInstance();
                Context context = platform.getApplication().getApplicationContext();
                // Defaults to true when the key has never been saved, so the first agreement after
                // install reads true.
                boolean firstLaunch = SharePreferenceUtil.getBoolean(context, "is_first_launch", true);
                // Native code receives the value read before it is cleared, for example "true" on
                // the first agreement and "false" on every later one.
                IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_TERMS_Of_SERVICE, String.valueOf(firstLaunch));
                // The flag is saved as false before init3partySDK runs, so this path starts
                // third-party SDKs only on the first agreement.
                if (firstLaunch) {
                    SharePreferenceUtil.saveBoolean(context, "is_first_launch", false);
                    platform.init3partySDK();

                }
            }
        }

        @Override
        public void onPayFinish(boolean result, int code, String orderNumber, PayType payType) {
            super.onPayFinish(result, code, orderNumber, payType);
            // Both outcomes send the code and the order number, and only the flag tells them
            // apart.
            IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_PAY, result ? "success" : "fail", String.valueOf(code), orderNumber);
        }

        @Override
        public void onGetConsumeGoods(String[] goodsUUIDs) {
            super.onGetConsumeGoods(goodsUUIDs);

            try {
                JSONArray jsonArray = new JSONArray();
                // goodsUUIDs must not be null; a null array throws inside the try, the trace is
                // printed and no message is sent. An empty array sends "[]".
                for (int i = 0; i < goodsUUIDs.length; i++) {
                    jsonArray.put(goodsUUIDs[i]);
                }

                IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_REFRESH_UNHANDLED_PURCHASE, jsonArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onGetConsumePointsGoods(String[] goodsUUIDs) {
            // Points goods use the same message code and JSON array format as regular consumed
            // goods, so the message alone does not tell the two apart.
            super.onGetConsumePointsGoods(goodsUUIDs);
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < goodsUUIDs.length; i++) {
                    jsonArray.put(goodsUUIDs[i]);
                }

                IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_REFRESH_UNHANDLED_PURCHASE, jsonArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void verifyServerCall(boolean result, String type, String thirdAccessToken, int error, String errorDesc) {
            super.verifyServerCall(result, type, thirdAccessToken, error, errorDesc);
        }

        @Override
        public void mobileScoreCall(MobileScoreInfo mobileScoreInfo) {
            super.mobileScoreCall(mobileScoreInfo);
            // mobileScoreInfo must not be null, because this call sits outside the try.
            Map<String, String> map = mobileScoreInfo.getFirstMobileScoreMap();
            // Starts empty, so a null or empty map, or a failure while building, sends an empty
            // string rather than "{}".
            String jsonMap = "";
            try {
                JSONObject jsonObject = new JSONObject();
                if (map != null) {
                    int i = 0;
                    Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();
                        jsonObject.put(entry.getKey(), entry.getValue());
                        i++;
                    }
                    // The counter serves only to tell an empty map from a filled one.
                    if (i > 0) {
                        jsonMap = jsonObject.toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent even when no score map came back, so each mobileScoreCall gives native code
            // exactly one MSG_CODE_DEVICE_SOC message.
            IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_DEVICE_SOC, jsonMap);
        }

        @Override
        public void userForbidden() {
            // Sends the code with no arguments.
            IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_FORBID_LOGIN_VIEW);
        }

        @Override
        public void onIdentified() {
        }

        @Override
        public void generateQRCodeCall(boolean status, String qrCodeUrl) {
            super.generateQRCodeCall(status, qrCodeUrl);
        }

        @Override
        public void onVipGiftBagsUpdate(int number) {
            super.onVipGiftBagsUpdate(number);
        }

        @Override
        public void onVoucherUpdated(int number) {
            super.onVoucherUpdated(number);
        }

        @Override
        public void onGetFacebookTokenFinish(boolean status, String appId, String token, String jsSdkUrlPrefix, String jsSdkDomain) {
            super.onGetFacebookTokenFinish(status, appId, token, jsSdkUrlPrefix, jsSdkDomain);
        }

        @Override
        public void onLoadCustomDataFinish(int code, Map<String, String> map) {
            super.onLoadCustomDataFinish(code, map);
            Log.d(TAG, "load custom data result: " + code);
            // Only code 0 counts as success; any other code sends fail with "{}" and the map is
            // never read.
            if (code == 0) {
                // Unlike mobileScoreCall, the empty case here defaults to "{}", so a successful
                // load with a null or empty map still sends valid JSON.
                String jsonMap = "{}";
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (map != null) {
                        int i = 0;
                        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, String> entry = it.next();
                            jsonObject.put(entry.getKey(), entry.getValue());
                            i++;
                        }
                        if (i > 0) {
                            jsonMap = jsonObject.toString();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_GET_CUSTOM_DATA, "success", jsonMap);
            } else {
                IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_GET_CUSTOM_DATA, "fail", "{}");
            }
        }

        @Override
        public void onSaveCustomDataFinish(int code) {
            super.onSaveCustomDataFinish(code);
            Log.d(TAG, "save custom data result: " + code);
            // Only code 0 counts as success; every other code sends fail with no details.
            if (code == 0) {
                IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_SET_CUSTOM_DATA, "success");
            } else {
                IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_SET_CUSTOM_DATA, "fail");
            }
        }

        @Override
        public void onGetLABDataFinish(boolean success, int errorCode, String errorDesc, String data) {
            Log.d(TAG, "lab data msg:" + errorDesc + " data:" + data);
            super.onGetLABDataFinish(success, errorCode, errorDesc, data);
            if (success) {
                // On failure only the flag is sent; errorDesc is logged above, but neither it nor
                // errorCode reaches native code.
                IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_LAB_DATA, "success", data);
            } else {
                IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_LAB_DATA, "fail");
            }
        }

        @Override
        public void onGooglePlayReviewFinish() {
        }
    };
}
