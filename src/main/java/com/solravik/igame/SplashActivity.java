/*
 * Plays a bundled start video as a splash over a white layer sized to the screen, then removes the
 * layer and calls InitSdkConfig once playback ends. Screen orientation is fixed from Platform's
 * tablet mode before the video layer is built. Playback ends through either the completion
 * listener or a not-playing info event, and both go to VideoPlayEnd, whose null check on
 * videoLayout makes the teardown run only once. While a download is running, the lifecycle
 * callbacks keep a download progress notification in sync and show a toast when the activity
 * stops. The Unity command line gets extra player arguments appended.
 */
package com.solravik.igame;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.solravik.igame.platform.Platform;
import com.solravik.igame.tools.CommandLineUtil;

import es.dmoral.toasty.Toasty;

public class SplashActivity extends IGameActivity {
    /**
     * Non-null from AddVideoLayout until VideoPlayEnd. This makes AddVideoLayout return early on a
     * second call and makes the end handling run once.
     */
    private FrameLayout videoLayout;
    /**
     * Set to null when playback ends, so the focus handler and the fade end action stop using the
     * player.
     */
    private VideoView videoView;
    /**
     * Landscape in tablet mode, portrait otherwise. It runs before AddVideoLayout reads the screen
     * size.
     */
    private void setTabletLayout() {
        if(Platform.getInstance().isTabletMode()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTabletLayout();
        AddVideoLayout();
    }

    /**
     * A height-to-width ratio, compared with the screen's height divided by its width.
     */
    private float getVideoProportion(){
        return 1.77f;
    }

    private void AddVideoLayout(){
        if (videoLayout != null){
            return;
        }

        videoView = new VideoView(this);
        videoView.setBackgroundColor(Color.WHITE);

        float proportion = getVideoProportion();
        Point pt = GetScreenRealSize();
        int screenWidth = pt.x;
        int screenHeight = pt.y;
        // Greater than 1 on a portrait screen, e.g. 2400/1080 = 2.22.
        float screenProportion = (float) screenHeight / screenWidth;

        // For a 1080x2400 screen, 2.22 > 1.77 gives scale 1080/720 = 1.5 and a 1080x1920 view. For
        // 1080x1800, 1.67 < 1.77 gives scale 1800/1280 = 1.40625 and a 1012x1800 view.
        float scale = (proportion < screenProportion) ? (float)screenWidth/720 : (float)screenHeight/1280;

        // The view keeps the 720:1280 shape of the video, centred in the frame.
        FrameLayout.LayoutParams l = new FrameLayout.LayoutParams( (int)(720 * scale), (int)(1280 * scale));
        l.gravity = Gravity.CENTER;
        videoView.setLayoutParams(l);

        // Points the player at the raw resource named start inside this app's own package.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.start);
        videoView.setVideoURI(uri);

        // The info listener can only be attached to the MediaPlayer, which is first handed over
        // here once the video is prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        switch (what) {
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                // Fades the view to full opacity over 200 ms after the first frame
                                // renders, then clears the white background.
                                videoView.animate()
                                        .alpha(1)
                                        .setDuration(200)
                                        .withEndAction(new Runnable() {
                                            @Override public void run() {
                                                // VideoPlayEnd may have set videoView to null before
                                                // the 200 ms fade finishes.
                                                if(videoView != null) {
                                                    videoView.setBackgroundColor(Color.TRANSPARENT);
                                                }
                                            }
                                        }).start();
                                break;
                            case MediaPlayer.MEDIA_INFO_VIDEO_NOT_PLAYING:
                                // video stopped playing
                                VideoPlayEnd();
                                break;
                        }
                        // Returning true reports every info event as handled, including the ones
                        // not matched above.
                        return true;
                    }
                });
            }
        });

        // Completion and the not-playing info event can both fire. The videoLayout check in
        // VideoPlayEnd keeps InitSdkConfig from running twice.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoPlayEnd();
            }
        });
        // setAudioFocusRequest exists from API 26; with AUDIOFOCUS_NONE the splash does not take
        // audio focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
        // Playback begins once the URI is prepared; the layout is attached to the activity
        // afterwards.
        videoView.start();

        // The white frame fills whatever the centred video does not cover.
        videoLayout = new FrameLayout(this);
        videoLayout.setBackgroundColor(Color.WHITE);
        videoLayout.addView(videoView);


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // On a phone the frame can be larger than the screen. For 1080x2400, 1.77 < 2.22 gives a
        // height of 2400 and a width of (int)(2400/1.77) = 1355. For 1080x1800, the width is 1080
        // and the height is (int)(1080*1.77) = 1911.
        if(Platform.getInstance().isTabletMode()) {
            params.height = screenHeight;
            params.width = screenWidth;
        } else {
            if (proportion < screenProportion) {
                params.height = screenHeight;
                params.width = (int) (screenHeight / proportion);
            } else {
                params.width = screenWidth;
                params.height = (int) (screenWidth * proportion);
            }
        }

        addContentView(videoLayout, params);
    }
    /**
     * Hides and releases the splash views.
     */
    void VideoPlayEnd() {
        if (videoLayout != null){
            videoLayout.removeAllViews();
            videoLayout.setVisibility(View.GONE);
            videoLayout = null;

            // Runs only on the first call, while videoLayout is still set.
            InitSdkConfig();
        }

        if(videoView != null) {
            videoView = null;
        }
    }
    /**
     * In multi-window mode this is the size of the app's window. Otherwise it is the full display,
     * including system bars.
     */
    Point GetScreenRealSize() {
        Point screenSize = new Point();
        if (isMultiWindow()) {
            getWindowManager().getDefaultDisplay().getSize(screenSize);
        } else {
            getWindowManager().getDefaultDisplay().getRealSize(screenSize);
        }
        return screenSize;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Clears the download notification before the activity is torn down.
        DownloadingProgressSyncer.ClearNotify();
        super.onDestroy();
    }

    /**
     * Called when the app goes to the background. A running download triggers a black toast with
     * white text, then keeps the notification syncing against this activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        //back to home, try to show notification
        if (DownloadingProgressSyncer.isDownloading()) {
            Drawable d = this.getResources().getDrawable(R.mipmap.action);
            int background = android.R.color.black;
            int textcolor = android.R.color.white;
            Toast toast = Toasty.custom(this,
            getApplicationContext().getResources().getString(R.string.toast_message), d, background, textcolor, 0, true, false);
            toast.show();
            sendDownloadNotify();
        }
    }

    @Override
    protected void onStart() {
        // Starts syncing download progress if a download is running; otherwise stops syncing and
        // removes any notification.
        super.onStart();
        sendDownloadNotify();
    }

    /**
     * Registers this activity with DownloadingProgressSyncer before syncing begins, so progress is
     * reported against it.
     */
    void sendDownloadNotify(){
        if (DownloadingProgressSyncer.isDownloading()) {
            DownloadingProgressSyncer.setActivity(SplashActivity.this);
            DownloadingProgressSyncer.beginSyncProgress();
        } else {
            DownloadingProgressSyncer.endSyncProgress();
            DownloadingProgressSyncer.removeNotification();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // After playback ends, videoView is null, so focus changes no longer restart the video.
        if(videoView != null) {
            if(!hasFocus)
                videoView.pause();
            else
                videoView.start();
        }
    }

    //append the player command line arguments
    @Override
    protected String updateUnityCommandLineArguments(String cmdLine) {
        // Appends with no separator, so any spacing must already be in the returned string. A null
        // cmdLine yields the player arguments alone.
        String tmpCmdLine = CommandLineUtil.getInstance().ProcessPlayerCommandLineArgument();
        return (cmdLine != null)? ( cmdLine + tmpCmdLine) : tmpCmdLine;
    }
}
