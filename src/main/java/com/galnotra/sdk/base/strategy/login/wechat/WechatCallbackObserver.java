/*
 * Base for observers that react to WeChat responses broadcast as command 200. onUpdate treats the
 * first argument as a BaseResp and routes it by its concrete type to one of three hooks:
 * authorization, share, or mini-program launch. The hooks do nothing by default, so subclasses
 * override only the ones they need. onUpdate is final, so the routing itself cannot be changed.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public abstract class WechatCallbackObserver extends BaseObserver {

    @Override
    public final void onUpdate(int msgId, Object[] args) {
        switch (msgId) {
            // 200: 微信回调事件
            case 200:
                // Other message ids, empty argument arrays and response types outside the three
                // are ignored.
                if (args != null && args.length > 0) {
                    BaseResp resp = (BaseResp)args[0];
                    if (resp instanceof SendAuth.Resp) {
                        onSendAuthResp((SendAuth.Resp)resp);
                    } else if (resp instanceof SendMessageToWX.Resp) {
                        onSendMessageToWXResp((SendMessageToWX.Resp) resp);
                    } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM
                            && resp instanceof WXLaunchMiniProgram.Resp) {
                        WXLaunchMiniProgram.Resp launchResp = (WXLaunchMiniProgram.Resp) resp;
                        String extMsg = launchResp.extMsg;
                        onMiniProgramResp(launchResp.errCode, extMsg);
                    }
                }
                break;
        }
    }

    protected void onSendAuthResp(SendAuth.Resp resp){}

    protected void onSendMessageToWXResp(SendMessageToWX.Resp resp){}

    protected void onMiniProgramResp(int errCode, String extMsg){}

}
