/*
 * Stand-in for the publisher's forum SDK. The forum is a web page: show() opens the page's URL
 * with an ACTION_VIEW intent in the orientation asked for and keeps what it was shown with;
 * sendBindResult() answers the kept callback with the bind result (1 bound, 0 not) and the
 * page's extra data.
 */
package sh.lilith.lilithforum;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

public class LilithForum {
    private static Activity sActivity;
    private static LLFCallback sCallback;
    private static boolean sShowing = false;
    private static String sExtraData = "";
    private static OrientationMode sOrientation = OrientationMode.PORTRAIT;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void show(OrientationMode mode) {
        show("", "", mode);
    }

    public static void show(String extraData, OrientationMode mode) {
        show(extraData, "", mode);
    }

    public static void show(String extraData, String title, OrientationMode mode) {
        sShowing = true;
        sExtraData = extraData;
        sOrientation = mode;
        if (sActivity == null || extraData == null || extraData.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(extraData));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra("orientation", mode == OrientationMode.LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : mode == OrientationMode.ROTATABLE ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            sActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void hide() {
        sShowing = false;
    }

    public static boolean isShowing() {
        return sShowing;
    }

    public static OrientationMode getOrientation() {
        return sOrientation;
    }

    public static void setCallback(LLFCallback callback) {
        sCallback = callback;
    }

    public static void sendBindResult(Context context, boolean bound) {
        if (sCallback != null) {
            sCallback.callback(bound ? 1 : 0, sExtraData);
        }
    }
}
