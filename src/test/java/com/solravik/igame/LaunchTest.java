/*
 * Checks the launch path end to end: the manifest values Platform reads, the splash's size and
 * orientation, SDK initialisation and its retry dialog, entry deeplinks and gm extras passed in
 * intents, layout and lifecycle forwarding, and network loss. Most checks look at the lines native
 * code receives or at the answers IJavaInterface.callApp gives. A test therefore launches first
 * and then waits for the expected line.
 */
package com.solravik.igame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.solravik.igame.platform.Platform;
import com.solravik.igame.tools.SharePreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends GameTest {

    @Test
    public void launchReadsTheManifestShowsTheSplashAndInitialisesTheSdk() {
        // Launched without ending the splash, so the video view is still on screen.
        launch(launchIntent());
        // These statics are filled from the manifest during launch.
        assertEquals("official", Platform.mChannelName);
        assertEquals("cn1", Platform.mFormalEnvID);
        assertEquals("lilith", Platform.mPlatformName);
        VideoView video = find(activity.getWindow().getDecorView(), VideoView.class);
        // The screen is shorter than the video's ratio, so the video fills its height.
        assertEquals(activity.GetScreenRealSize().y, video.getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The engine library is loaded: IGameHelper hands it the context.
        awaitNative("setContext context assets");

        // After the splash ends the line "3" arrives. By then mSdkInited is set, and callApp
        // answers with the channel read at launch.
        endSplash();
        awaitNative("3");
        assertTrue(Platform.getInstance().mSdkInited);
        assertEquals("official", IJavaInterface.callApp("{\"msg\":\"getChannelName\"}"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void storedTabletModeGivesALandscapeSplash() {
        // initTabletMode loads the stored flag before launch, and on an sw600dp screen the splash
        // then asks for landscape.
        SharePreferenceUtil.saveBoolean(RuntimeEnvironment.getApplication(), "is_wide_screen", true);
        Platform.getInstance().initTabletMode();
        launch(launchIntent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void missingEnvIdShowsTheRetryDialogWhoseRetryInitialisesAgain() {
        // With the env id cleared, initialisation stops at the retry dialog once the splash ends,
        // and no "3" line is sent.
        Platform.mFormalEnvID = "";
        launch(launchIntent());
        endSplash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("游戏初始化错误", shadowOf(dialog).getTitle().toString());
        assertTrue(nativeLines("3").isEmpty());

        // Restored before pressing retry, so the second attempt succeeds and "3" arrives.
        Platform.mFormalEnvID = "cn1";
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitNative("3");
    }

    @Test
    public void entryDeeplinkIsKeptAndOtherHostsChangeNothing() {
        // lmc=1 is answered as "true". p2 has no getter of its own and is read through
        // getEntryParam by key.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("igame://entry?token=t1&path=p&remote=r&lmc=1&p2=x")));
        assertEquals("t1", IJavaInterface.callApp("{\"msg\":\"getEntryToken\"}"));
        assertEquals("p", IJavaInterface.callApp("{\"msg\":\"getEntryPath\"}"));
        assertEquals("r", IJavaInterface.callApp("{\"msg\":\"getRemoteIp\"}"));
        assertEquals("true", IJavaInterface.callApp("{\"msg\":\"getLockMysticalCode\"}"));
        assertEquals("x", IJavaInterface.callApp("{\"msg\":\"getEntryParam\",\"key\":\"p2\"}"));
        // No logged message may contain the token.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains("token=t1"));
        }

        // Only the entry host replaces the stored parameters: the other host leaves t1, and the
        // next entry link gives t3.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("igame://other?token=t2")));
        assertEquals("t1", IJavaInterface.callApp("{\"msg\":\"getEntryToken\"}"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("igame://entry?token=t3")));
        assertEquals("t3", IJavaInterface.callApp("{\"msg\":\"getEntryToken\"}"));
    }

    @Test
    public void gmCommandReachesNativeCodeAndAnEmptyOneSendsNothing() {
        launch(launchIntent().putExtra("gm", "add 100"));
        awaitNative("69 add 100");
        // An empty gm extra in a new intent adds no line, so the one from the launch is still the
        // only one.
        controller.newIntent(new Intent().putExtra("gm", ""));
        assertEquals(1, nativeLines("69").size());
    }

    @Test
    public void layoutChangeSendsTheSizeAndTheMultiWindowFlag() {
        launch(launchIntent());
        // Laying the decor view out at 700 by 1300 sends those sizes followed by the multi-window
        // flag.
        activity.getWindow().getDecorView().layout(0, 0, 700, 1300);
        awaitNative("59 700 1300 true");
    }

    @Test
    public void lifecycleReachesTheSdkReportsAndNetworkChangesReachNativeCode() throws Exception {
        Platform.getInstance().mNetworkUtil = null;
        start();
        // Together with setup this gives start, resume, pause, stop, start, resume. The expected
        // list shows that restart itself adds no report.
        controller.pause().stop().restart().resume();
        // Forwarded as an injected event with KeyEvent.ACTION_UP (1) and KEYCODE_BACK (4).
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        awaitNative("injectEvent 1 4");
        List<String> events = new ArrayList<>();
        for (JSONObject report : reports("lifecycle")) {
            // create is left out of the comparison.
            if (!report.getString("event").equals("create")) {
                events.add(report.getString("event"));
            }
        }
        assertEquals(Arrays.asList("start", "resume", "pause", "stop", "start", "resume", "key_up"), events);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network callback the activity registered is told the active network was lost.
        // Native code should then get both the availability line and "40 NONE".
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(connectivity.getActiveNetwork());
        }
        awaitNative("networkAvailable false");
        awaitNative("40 NONE");
    }
}
