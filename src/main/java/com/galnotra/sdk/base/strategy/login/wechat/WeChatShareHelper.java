/*
 * Turns a share command and its bundle into a WXMediaMessage and sends it through the IWXAPI it
 * was given. share records the scene from the bundle first. It then builds a text, webpage or
 * image message, and all three go through send, which stamps a transaction and the scene. The
 * scene stays in mScene, so a gallery pick handed to shareBitmapToWechat later still uses the
 * scene of the share call that asked for it.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy.ActionListener;
import com.galnotra.sdk.context.SDKContext;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.function.Supplier;

/**
 * Sends the share commands to WeChat as {@link SendMessageToWX.Req}s. Commands and bundle keys:
 * 10 and 19 an image (the first path of "share_arryimg"; with none the player picks one from the
 * gallery, whose result reaches {@link #shareBitmapToWechat} through the strategy), 11 a link ("share_url", "share_title",
 * "share_text"), 12 a text ("share_text"); "share_scene" picks the chat (default) or the moments.
 * WeChat's answer comes back through BaseWXEntryActivity to WeChatLoginStrategy's observer. A
 * request that cannot be sent answers false -1 at once.
 */
class WeChatShareHelper {

    static final int CMD_IMAGE = 10;
    static final int CMD_LINK = 11;
    static final int CMD_TEXT = 12;
    static final int CMD_IMAGES = 19;
    /** The request code WeChatLoginStrategy reads the gallery's pick under. */
    static final int REQUEST_PICK_IMAGE = 2001;

    /**
     * Thumbnail width in pixels; the height follows the picture's aspect ratio.
     */
    private static final int THUMB_SIZE = 120;

    private final IWXAPI mApi;
    private final Supplier<Activity> mActivity;
    /**
     * Written at the start of every share call and read by send, including a later
     * shareBitmapToWechat.
     */
    private int mScene = SendMessageToWX.Req.WXSceneSession;

    WeChatShareHelper(SDKContext context, IWXAPI api, Supplier<Activity> activity) {
        mApi = api;
        mActivity = activity;
    }

    void share(int actionType, Bundle bundle, ActionListener listener) {
        // Read before the switch, so even an unknown command resets the scene.
        mScene = bundle.getInt("share_scene", SendMessageToWX.Req.WXSceneSession);
        switch (actionType) {
            case CMD_IMAGE:
            case CMD_IMAGES:
                List<String> paths = bundle.getStringArrayList("share_arryimg");
                Activity activity = mActivity.get();
                // The picker opens only when there are no paths and there is an activity. With no
                // paths and no activity, a null bitmap goes on and the listener gets false -1.
                if ((paths == null || paths.isEmpty()) && activity != null) {
                    activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_IMAGE);
                } else {
                    // Only the first path is decoded. decodeFile gives null for an unreadable
                    // file, which ends in the same false -1.
                    shareBitmapToWechat(paths == null || paths.isEmpty() ? null : BitmapFactory.decodeFile(paths.get(0)),
                            listener);
                }
                break;
            case CMD_LINK:
                WXMediaMessage page = new WXMediaMessage(new WXWebpageObject(bundle.getString("share_url")));
                page.title = bundle.getString("share_title");
                page.description = bundle.getString("share_text");
                send("webpage", page, listener);
                break;
            case CMD_TEXT:
                String text = bundle.getString("share_text");
                WXMediaMessage message = new WXMediaMessage(new WXTextObject(text));
                // The text is also set as the description.
                message.description = text;
                send("text", message, listener);
                break;
            default:
                // Unknown commands answer false -1 without sending anything.
                answer(listener, false, -1);
                break;
        }
    }

    /** Shares the picture (with a small thumbnail) to the scene of the last share command. */
    void shareBitmapToWechat(Bitmap bitmap, ActionListener listener) {
        if (bitmap == null) {
            answer(listener, false, -1);
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        // Keeps the aspect ratio at 120 px wide: a 1080 by 1920 picture gives 120 * 1920 / 1080 =
        // 213 px high. Both Math.max calls keep a zero width or a zero result from reaching the
        // scaler.
        int height = Math.max(1, THUMB_SIZE * bitmap.getHeight() / Math.max(1, bitmap.getWidth()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80 keeps thumbData small.
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        message.thumbData = out.toByteArray();
        send("img", message, listener);
    }

    private void send(String type, WXMediaMessage message, ActionListener listener) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type followed by the current millisecond count, so two sends of one type in the same
        // millisecond share a transaction.
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        req.scene = mScene;
        // Only a refused send is answered here. An accepted one gets no answer from this class.
        if (!mApi.sendReq(req)) {
            answer(listener, false, -1);
        }
    }

    private static void answer(ActionListener listener, boolean success, int code) {
        // A null listener is allowed and simply hears nothing.
        if (listener != null) {
            listener.onResult(success, code, null);
        }
    }
}
