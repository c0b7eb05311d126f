/*
 * Shares a text, two images and a video through XiaoHongShuLoginStrategy under Robolectric and
 * prints the intent each share started. installXiaoHongShu runs first, so the package manager
 * holds an activity under XiaoHongShuShareHelper.PACKAGE_NAME that matches send intents. share
 * calls doAction and then reads the intent back from the activity. The files are written before
 * their paths go into the bundles, so every path points at a real file.
 */
package com.galnotra.sdk.base.strategy.login.xiaohongshu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.galnotra.sdk.common.constant.LoginType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the SDK core and XiaoHongShu around XiaoHongShuLoginStrategy: shares a text, two images
 * and a video, printing each return code and what XiaoHongShu receives.
 * Run: ./run com.galnotra.sdk.base.strategy.login.xiaohongshu.XiaoHongShuExample
 */
public class XiaoHongShuExample {

    public static void main(String[] args) throws Exception {
        installXiaoHongShu();
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Built on a real Activity, so share can read the started intent back from that activity.
        XiaoHongShuLoginStrategy strategy = new XiaoHongShuLoginStrategy(activity, LoginType.TYPE_XIAOHONGSHU_LOGIN, null);

        Bundle text = new Bundle();
        text.putString("share_text", "Hello from the example");
        // The int is passed unchanged to doAction as the command.
        share(activity, strategy, "text", 12, text);

        Bundle images = new Bundle();
        // The two images sit in different app directories, the cache one and the files one.
        images.putStringArrayList("share_arryimg", new ArrayList<>(Arrays.asList(
                write(activity.getCacheDir(), "shot1.png"), write(activity.getFilesDir(), "shot2.png"))));
        share(activity, strategy, "two images", 19, images);

        Bundle video = new Bundle();
        video.putString("share_file_path", write(activity.getCacheDir(), "clip.mp4"));
        share(activity, strategy, "video", 13, video);
    }

    /** Gives the package manager XiaoHongShu with an activity that takes shares. */
    static void installXiaoHongShu() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName share = new ComponentName(XiaoHongShuShareHelper.PACKAGE_NAME, "com.xingin.xhs.ShareActivity");
        pm.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter();
        // Accepts single and multiple sends of any type, so every share here resolves to this one
        // activity.
        filter.addAction(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType throws only for a malformed type, so the fixed type never takes this
            // path, and the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        pm.addIntentFilterForActivity(share, filter);
    }

    private static void share(Activity activity, XiaoHongShuLoginStrategy strategy, String what, int cmd, Bundle params) {
        strategy.doAction(cmd, params, (ok, code, data) -> System.out.println("share " + what + " -> " + ok + " " + code));
        // Read right after doAction, so it is the intent this share started.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // EXTRA_STREAM is read through the extras, since it may hold one Uri or a list of them.
        System.out.println("  XiaoHongShu got " + sent.getAction() + " " + sent.getType() + " text="
                + sent.getStringExtra(Intent.EXTRA_TEXT) + " stream=" + sent.getExtras().get(Intent.EXTRA_STREAM));
    }

    /**
     * Writes a short text under the given name only so the path exists, and returns the file's
     * path.
     */
    private static String write(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("data of " + name).getBytes());
        }
        return file.getPath();
    }
}
