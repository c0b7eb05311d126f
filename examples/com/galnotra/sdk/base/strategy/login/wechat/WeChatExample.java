/*
 * Drives WeChatLoginStrategy under Robolectric, playing both the SDK core and the WeChat app. The
 * first strategy runs before any WeChat package exists. installWeChat then adds one, and a second
 * strategy pre-logs in, after which sentToWeChat finds the intent it started and the request is
 * rebuilt from its extras. Answers return by building the app's WXEntryActivity from an intent
 * that MMessageActV2 makes as if sent from WeChat's package, through fromWeChat and toEntry. The
 * text share reuses the second strategy and is read and answered the same way.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.context.SDKContext;
import com.solravik.igame.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the SDK core and the WeChat app around WeChatLoginStrategy (its constructor is protected,
 * hence this package): pre-login without and with WeChat, WeChat's answer through
 * WXEntryActivity, and a text share. Run: ./run com.galnotra.sdk.base.strategy.login.wechat.WeChatExample
 */
public class WeChatExample {
    /**
     * The package name that installWeChat registers, that sentToWeChat looks for and that toEntry
     * sends as.
     */
    static final String WECHAT = "com.tencent.mm";

    public static void main(String[] args) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.setupActivity(Activity.class);
        SDKContext sdk = new SDKContext(app);

        // Built before installWeChat, so its pre-login runs with no WeChat package installed.
        new WeChatLoginStrategy(sdk, activity, LoginType.TYPE_WECHAT_LOGIN,
                (ok, code, info) -> System.out.println("pre-login without WeChat -> " + ok + " " + code))
                .doPreLogin(null);

        // WeChat is installed only now, so the two pre-logins differ by that alone.
        installWeChat(app);
        WeChatLoginStrategy strategy = new WeChatLoginStrategy(sdk, activity, LoginType.TYPE_WECHAT_LOGIN,
                (ok, code, info) -> System.out.println("pre-login with WeChat -> " + ok + " " + code + " " + info));
        strategy.doPreLogin(null);
        // The auth request is rebuilt from the extras of the intent the strategy started toward
        // WeChat.
        SendAuth.Req auth = new SendAuth.Req(sentToWeChat().getExtras());
        System.out.println("WeChat got SendAuth.Req scope=" + auth.scope + " state=" + auth.state);
        SendAuth.Resp authResp = new SendAuth.Resp();
        authResp.code = "example-code";
        // The state is copied from the request, so the answer carries the state the strategy sent.
        authResp.state = auth.state;
        fromWeChat(authResp);

        Bundle share = new Bundle();
        share.putString("share_text", "Hello from the example");
        // The same strategy is used, so the share goes through the same api as the login.
        strategy.doAction(WeChatShareHelper.CMD_TEXT, share,
                (ok, code, data) -> System.out.println("share text -> " + ok + " " + code));
        SendMessageToWX.Req shared = new SendMessageToWX.Req(sentToWeChat().getExtras());
        // The cast holds because CMD_TEXT builds a WXTextObject in WeChatShareHelper.
        System.out.println("WeChat got SendMessageToWX.Req text=" + ((WXTextObject) shared.message.mediaObject).text);
        SendMessageToWX.Resp shareResp = new SendMessageToWX.Resp();
        // The transaction is copied, so the answer names the request it answers.
        shareResp.transaction = shared.transaction;
        fromWeChat(shareResp);
    }

    /** Makes the package manager hold WeChat, signed with the certificate the SDK checks for. */
    public static void installWeChat(Application app) throws Exception {
        // WX_APP_SIGNATURE is read by reflection with setAccessible, so the installed package
        // carries exactly the signature the SDK compares against.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        // get(null) works because the field is static, and its string becomes the package's only
        // signature.
        info.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The last intent the app sent to WeChat. */
    public static Intent sentToWeChat() {
        // Runs pending main-looper tasks first, so a start the strategy posted is recorded before
        // the search.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Each call removes the most recent intent. Intents for other packages are dropped until
        // one targets WeChat, and null comes back when none is left.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !WECHAT.equals(intent.getComponent().getPackageName()));
        return intent;
    }

    /**
     * Both overloads write the message into a fresh Bundle with toBundle and share the Bundle path
     * below.
     */
    static WXEntryActivity fromWeChat(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return fromWeChat(extras);
    }

    static WXEntryActivity fromWeChat(BaseReq req) {
        Bundle extras = new Bundle();
        req.toBundle(extras);
        return fromWeChat(extras);
    }

    /** Opens the app's WXEntryActivity with the extras, the way WeChat's side of the SDK sends them. */
    private static WXEntryActivity fromWeChat(Bundle extras) {
        // setup runs create, start and resume, so the entry activity has handled the intent by the
        // time it is returned.
        return Robolectric.buildActivity(WXEntryActivity.class, toEntry(extras)).setup().get();
    }

    /** The intent WeChat's side of the SDK sends the app's WXEntryActivity with the extras. */
    static Intent toEntry(Bundle extras) {
        Application app = RuntimeEnvironment.getApplication();
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The content names the app's own package as the appid.
        args.content = "weixin://sendresp?appid=" + app.getPackageName();
        args.bundle = extras;
        // The wrapper reports WeChat's package name, so the intent MMessageActV2 builds looks as
        // if it came from WeChat.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        }, args);
        // MMessageActV2.send records a start toward the entry activity, and the intent is taken
        // back from Robolectric's record.
        return shadowOf(app).getNextStartedActivity();
    }
}
