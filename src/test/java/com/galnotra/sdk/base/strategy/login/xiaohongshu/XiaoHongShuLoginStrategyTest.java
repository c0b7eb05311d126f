/*
 * Checks how XiaoHongShuLoginStrategy.doAction turns share commands into Intents on a Robolectric
 * activity, and which ok/code pairs it reports back. Every command goes through share, which
 * records each callback in results and returns the next activity the strategy started. Because
 * results grows across calls in call order, each test's last assertion checks the whole sequence.
 * Files under the cache and files directories become content URIs under PROVIDER, and other paths
 * are left out.
 */
package com.galnotra.sdk.base.strategy.login.xiaohongshu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galnotra.sdk.common.constant.LoginType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XiaoHongShuLoginStrategyTest {
    /**
     * Expected URI prefix: a cache-dir file a.png appears as PROVIDER plus cache/a.png, and a
     * files-dir file as files/ plus its name.
     */
    private static final String PROVIDER = "content://com.solravik.igame.lilith_file_provider/";

    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final XiaoHongShuLoginStrategy strategy = new XiaoHongShuLoginStrategy(activity, LoginType.TYPE_XIAOHONGSHU_LOGIN, null);
    private final List<String> results = new ArrayList<>();

    private Intent share(int cmd, Bundle params) {
        // Each callback is stored as ok and code joined by a space, for example false -22; the
        // returned Intent is null when nothing was started.
        strategy.doAction(cmd, params, (ok, code, data) -> results.add(ok + " " + code));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Bundle images(String... paths) {
        Bundle params = new Bundle();
        params.putStringArrayList("share_arryimg", new ArrayList<>(Arrays.asList(paths)));
        return params;
    }

    @Test
    public void textGoesToXiaoHongShuOnlyWhenItIsInstalled() {
        Bundle params = new Bundle();
        params.putString("share_text", "hi");
        // Before installation this send starts nothing and reports false -22; the same params
        // after install report true 0.
        share(12, params);
        XiaoHongShuExample.installXiaoHongShu();
        Intent sent = share(12, params);
        assertEquals(Arrays.asList("false -22", "true 0"), results);
        assertEquals(Intent.ACTION_SEND + " text/plain com.xingin.xhs hi",
                sent.getAction() + " " + sent.getType() + " " + sent.getPackage() + " " + sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void imagesAndVideoAreSharedThroughTheProviderAndPathsOutsideItAreDropped() {
        XiaoHongShuExample.installXiaoHongShu();
        String cached = new File(activity.getCacheDir(), "a.png").getPath();
        String outside = "/nowhere/b.png";

        Intent one = share(10, images(cached, outside));
        assertEquals(Intent.ACTION_SEND + " image/* " + PROVIDER + "cache/a.png",
                one.getAction() + " " + one.getType() + " " + one.getParcelableExtra(Intent.EXTRA_STREAM));
        // The receiving app can read the content URI only if this grant flag is set.
        assertTrue((one.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        Intent several = share(19, images(cached, new File(activity.getFilesDir(), "c.png").getPath()));
        assertEquals(Intent.ACTION_SEND_MULTIPLE + " [" + PROVIDER + "cache/a.png, " + PROVIDER + "files/c.png]",
                several.getAction() + " " + several.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // A list holding only a path outside the provider leaves nothing to send, so command 10
        // reports false -1.
        share(10, images(outside));
        Bundle video = new Bundle();
        video.putString("share_file_path", new File(activity.getCacheDir(), "v.mp4").getPath());
        assertEquals("video/*", share(13, video).getType());
        assertEquals(Arrays.asList("true 0", "true 0", "false -1", "true 0"), results);
    }

    @Test
    public void missingParamsOrAnotherCommandFail() {
        XiaoHongShuExample.installXiaoHongShu();
        // Null params and command 11 both fail with -1 even though the app is installed.
        share(10, null);
        share(11, images(new File(activity.getCacheDir(), "a.png").getPath()));
        assertEquals(Arrays.asList("false -1", "false -1"), results);
    }
}
