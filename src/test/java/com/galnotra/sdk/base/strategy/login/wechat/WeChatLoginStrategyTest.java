package com.galnotra.sdk.base.strategy.login.wechat;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.lifecycle.AppLifecycle;
import com.galnotra.sdk.base.lifecycle.LaunchFrom;
import com.galnotra.sdk.base.report.ReportLog;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.context.SDKContext;
import com.solravik.igame.SplashActivity;
import com.solravik.igame.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * These tests run WeChatLoginStrategy against WeChatExample, which installs WeChat, returns the
 * intent the strategy last sent to it, and delivers WeChat's requests and responses through
 * WXEntryActivity. Strategy results are written as "ok code info", with info copied into a TreeMap
 * so its keys print in sorted order. A response counts only when its state or transaction matches
 * the request just sent, so most steps read that request back from sentToWeChat first. Each
 * strategy() call builds a fresh strategy on a new activity.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginStrategyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    /**
     * The listener for doAction records only the success flag and the code.
     */
    private final BaseLoginStrategy.ActionListener listener = (ok, code, data) -> results.add(ok + " " + code);

    private WeChatLoginStrategy strategy() {
        return new WeChatLoginStrategy(new SDKContext(app), Robolectric.setupActivity(Activity.class),
                LoginType.TYPE_WECHAT_LOGIN, (ok, code, info) -> results.add(ok + " " + code + " " + new TreeMap<>(info)));
    }

    /**
     * Builds an auth response; state decides whether the strategy takes it as the answer to its
     * request.
     */
    private static BaseResp auth(int errCode, String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        return resp;
    }

    @Test
    public void preLoginFailsWithoutWeChatOrWithoutAppId() throws Exception {
        // Without WeChat installed, pre-login fails with -22.
        strategy().doPreLogin(null);
        WeChatExample.installWeChat(app);
        // Reloading SDKConfig from a context whose assets are null leaves no app id, giving
        // 10025000. The finally block reloads the real config so that later tests are unaffected.
        SDKConfig.INSTANCE.load(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return null;
            }
        });
        try {
            strategy().doPreLogin(null);
        } finally {
            SDKConfig.INSTANCE.load(app);
        }
        assertEquals(Arrays.asList("false -22 {}", "false 10025000 {}"), results);
    }

    @Test
    public void weChatAnswersTheAuthRequestThroughTheEntryActivity() throws Exception {
        WeChatExample.installWeChat(app);
        WeChatLoginStrategy strategy = strategy();
        strategy.doPreLogin(null);
        SendAuth.Req req = new SendAuth.Req(WeChatExample.sentToWeChat().getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        // The state is a fixed prefix followed by 32 lower-case hex characters, new for each
        // pre-login.
        assertTrue(req.state, req.state.matches("com\\.solravik\\.igame\\.WeChatLoginStrategy\\.[0-9a-f]{32}"));

        // A response with a foreign state adds no result, yet the entry activity still finishes.
        assertTrue(WeChatExample.fromWeChat(auth(BaseResp.ErrCode.ERR_OK, "c0", "other state")).isFinishing());
        // The matching state with code c1 yields "pass=c1, player_id=wechat".
        WeChatExample.fromWeChat(auth(BaseResp.ErrCode.ERR_OK, "c1", req.state));
        // Denied, cancelled and other codes, each answering a new pre-login.
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED}) {
            strategy().doPreLogin(null);
            // Each error answers the state of the pre-login just made; denied, cancelled and
            // send-failed end as -21, -20 and -3.
            WeChatExample.fromWeChat(auth(errCode, null, new SendAuth.Req(WeChatExample.sentToWeChat().getExtras()).state));
        }
        assertEquals(Arrays.asList("true 0 {pass=c1, player_id=wechat}", "false -21 {}", "false -20 {}", "false -3 {}"), results);
    }

    @Test
    public void aResponseDeliveredToTheRunningEntryActivityIsTheOneHandled() throws Exception {
        WeChatExample.installWeChat(app);
        strategy().doPreLogin(null);
        String state = new SendAuth.Req(WeChatExample.sentToWeChat().getExtras()).state;
        Bundle stale = new Bundle();
        auth(BaseResp.ErrCode.ERR_OK, "c0", "other state").toBundle(stale);
        // The activity gets its own copy of the intent, as Android gives it.
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent(WeChatExample.toEntry(stale))).setup();
        Bundle answer = new Bundle();
        auth(BaseResp.ErrCode.ERR_OK, "c1", state).toBundle(answer);
        // The real answer comes through newIntent to the already running activity; the stale
        // answer it was started with yields nothing.
        entry.newIntent(WeChatExample.toEntry(answer));
        assertEquals(Arrays.asList("true 0 {pass=c1, player_id=wechat}"), results);
    }

    @Test
    public void launchFromWeChatIsReportedAndRelaunchesTheGameOnlyWhenAlone() {
        LaunchFromWX.Req req = new LaunchFromWX.Req();
        req.messageAction = "action";
        req.messageExt = "ext";
        // A launch request from WeChat finishes the entry activity and records WX as the launch
        // source, with reqType, action and ext in the launch extras.
        assertTrue(WeChatExample.fromWeChat(req).isFinishing());
        assertEquals(LaunchFrom.WX, AppLifecycle.getLaunchFrom());
        Bundle extras = AppLifecycle.getLaunchExtras();
        assertEquals(ConstantsAPI.COMMAND_LAUNCH_BY_WX, extras.getInt("reqType"));
        assertEquals("action ext", extras.getString("messageAction") + " " + extras.getString("messageExt"));
        // With no other activity running, the game's SplashActivity is started.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Once an activity exists, the same request starts nothing.
        Robolectric.setupActivity(Activity.class);
        WeChatExample.fromWeChat(req);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Shares a text, then answers with a Resp carrying the transaction of the request that was
     * actually sent, so the strategy can match it.
     */
    private static void shareAnswered(WeChatLoginStrategy strategy, BaseLoginStrategy.ActionListener listener, int errCode) {
        Bundle bundle = new Bundle();
        bundle.putString("share_text", "hi");
        strategy.doAction(WeChatShareHelper.CMD_TEXT, bundle, listener);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.errStr = "send failed";
        resp.transaction = new SendMessageToWX.Req(WeChatExample.sentToWeChat().getExtras()).transaction;
        WeChatExample.fromWeChat(resp);
    }

    @Test
    public void shareIsSentAndWeChatsAnswerReachesTheListenerOnce() throws Exception {
        WeChatExample.installWeChat(app);
        WeChatLoginStrategy strategy = strategy();
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL,
                BaseResp.ErrCode.ERR_SENT_FAILED}) {
            shareAnswered(strategy, listener, errCode);
        }
        assertEquals(Arrays.asList("true 0", "false -21", "false -20", "false -3"), results);
        // The last share failed, and its errStr is shown as a toast.
        assertEquals("send failed", ShadowToast.getTextOfLatestToast());
        // The failed share is written to the report log under source share_wechat with code -3.
        assertTrue(new String(Files.readAllBytes(ReportLog.file().toPath())).contains("\"source\":\"share_wechat\",\"code\":\"-3\""));

        results.clear();
        // The pre-login's intent is taken off first, so shareAnswered reads the share request. The
        // pending login does not turn the share answer into a second result.
        strategy.doPreLogin(null);
        WeChatExample.sentToWeChat();
        shareAnswered(strategy, listener, BaseResp.ErrCode.ERR_OK);
        assertEquals(Arrays.asList("true 0"), results);
    }

    @Test
    public void shareFailsWithoutBundleOrWithoutWeChat() {
        WeChatLoginStrategy strategy = strategy();
        // A null bundle fails with 10025002. An empty bundle without WeChat installed fails with
        // -1 and the install toast.
        strategy.doAction(WeChatShareHelper.CMD_TEXT, null, listener);
        strategy.doAction(WeChatShareHelper.CMD_TEXT, new Bundle(), listener);
        assertEquals("未安装微信，请安装微信后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("false 10025002", "false -1"), results);
    }
}
