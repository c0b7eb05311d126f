/*
 * Stand-in for the publisher's forum SDK. The forum is a web page: show() opens the page's URL
 * with an ACTION_VIEW intent in the orientation asked for and keeps the extra data it was shown with;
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
    private static String sExtraData = "";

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
        sExtraData = extraData;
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

    /** The page is another app's: it is the player who leaves it. */
    public static void hide() {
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
