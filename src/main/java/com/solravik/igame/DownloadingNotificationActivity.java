/*
 * A Unity player activity that shows download progress in one custom notification and keeps its
 * window full-size outside multi-window mode. onCreate loads the title and message format from
 * resources and installs a layout listener. sendCustomNotification builds the notification and
 * stores its views in currentRemoteViews. updateDownloadingProcess reposts only once that field is
 * set, so one direct sendCustomNotification call must come before progress updates show anything.
 * Every post and cancel uses the same notifyID, so each update replaces the one before it.
 */
package com.solravik.igame;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.solravik.igame.platform.Platform;
import com.unity3d.player.IGameUnityPlayerActivity;

import java.util.Locale;

public class DownloadingNotificationActivity extends IGameUnityPlayerActivity {

	/**
	 * Static default title, replaced by the app_name resource in initRes during onCreate.
	 */
	private static String notify_title = "XBB DQQ";

    private IGameHelper gameHelper;
	
	private final int mSmallIconId = R.mipmap.action;
	private final int mLargeIconId = R.mipmap.notifi_icon;
	

	// 渠道ID, 消息ID, 渠道名称
	private String channelID = "0x000236";
	/**
	 * Shared by notify and cancel, so repeated posts replace one notification and
	 * removeCustomNotification removes it.
	 */
	private int notifyID = 0x236;
	private String channelName = "dqq_notify";
	public RemoteViews currentRemoteViews = null;
	/**
	 * A format string that takes two float arguments, progress then speed, as used in
	 * updateDownloadingProcess.
	 */
	private String downloading_message = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initRes();
		initMultiWindowSupport();
	}
	


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cleans up the helper once and clears it, so a second onDestroy does nothing.
		if (gameHelper != null)
		{
			gameHelper.cleanup();
			gameHelper = null;
		}
	}
	
	public void setGameHelper(IGameHelper helper)
	{
		gameHelper = helper;
	}

	public void initRes()
	{
		Resources curRes = getApplicationContext().getResources();
		notify_title = curRes.getString(R.string.app_name);
		downloading_message = curRes.getString(R.string.downloading_message);
	}

	public static PendingIntent createPendingIntentGetActivity(Context context, int requestCode,
																			 Intent intent, int flags) {
		// From Android 12 a PendingIntent must state whether it is mutable, so FLAG_IMMUTABLE is
		// added there; on older versions the caller's flags pass through unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return PendingIntent.getActivity(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
		}
		return PendingIntent.getActivity(context, requestCode, intent, flags);
	}

	public void sendCustomNotification(String message, int process)
	{
		Intent gameIntent = new Intent(getBaseContext(), SplashActivity.class);
		// Tapping the notification reopens SplashActivity, and SINGLE_TOP with CLEAR_TOP reuses an
		// existing instance instead of stacking a new one.
		gameIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = createPendingIntentGetActivity(getBaseContext(),0,gameIntent,0);
		// From Android O a notification must name a channel, so the channel is created on every
		// call; creating it again with the same ID is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel mChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
			NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mChannel.enableVibration(true);
			mManager.createNotificationChannel(mChannel);

			Notification.Builder builder = new Notification.Builder(this); // Context context
			RemoteViews notifyViews = new RemoteViews(this.getPackageName(), R.layout.notification_layout_withbutton); // 包名, 对应Notification的布局ID

			builder.setCustomContentView(notifyViews);
			NotificationCompatColor.AutomationUse(this).setContentTitleColor(notifyViews, R.id.notification_content_title).setContentTextColor(notifyViews, R.id.notification_content_text);
			notifyViews.setTextViewText(R.id.notification_content_title, notify_title);
			notifyViews.setTextViewText(R.id.notification_content_text, message);
			// The bar's maximum is 100, so process is a whole percentage from 0 to 100.
			notifyViews.setProgressBar(R.id.downloading_process, 100, process, false);
			notifyViews.setImageViewResource(R.id.notification_large_icon,
					mLargeIconId);
			
			// Storing the views tells updateDownloadingProcess that a notification has been shown.
			currentRemoteViews = notifyViews;

			builder.setTicker("Custom Ticker O") // 通知栏显示的tickerText (弹出文字)
					.setCustomContentView(notifyViews)
					.setSmallIcon(R.mipmap.action)
					.setAutoCancel(true)
					.setChannelId(channelID)
					.setContentIntent(contentIntent); // 意向 PendingIntent

			Notification notify = builder.build(); // 获取构建好的Notification


			// 一个新的通知就以通知管理器的形式显现给用户(信息栏)
			mManager.notify(notifyID, notify);

		} else
		{
			// Before O there is no channel; the large icon is set from a decoded bitmap, and
			// getNotification is the older name for build.
			Notification.Builder builder = new Notification.Builder(this);
			builder.setTicker("Custom Ticker") // 通知栏显示的tickerText (弹出文字)
					.setSmallIcon(mSmallIconId) // 设置状态栏里面的图标(小图标)
					.setContentIntent(contentIntent) // 设置意向
					.setLargeIcon(getLargeIcon());// 状态栏下拉显示的拉大图标
			RemoteViews notifyViews = new RemoteViews(this.getPackageName(), R.layout.notification_layout_withbutton); // 包名, 对应Notification的布局ID
			currentRemoteViews = notifyViews;
			builder.setContent(notifyViews); // 设置内容
			NotificationCompatColor.AutomationUse(this).setContentTitleColor(notifyViews, R.id.notification_content_title).setContentTextColor(notifyViews, R.id.notification_content_text);
			notifyViews.setTextViewText(R.id.notification_content_title, notify_title);
			notifyViews.setTextViewText(R.id.notification_content_text, message);
			notifyViews.setProgressBar(R.id.downloading_process, 100, process, false);
			notifyViews.setImageViewResource(R.id.notification_large_icon,
					mLargeIconId);

			// 一个新的通知就以通知管理器的形式显现给用户(信息栏)
			getNotificationManager().notify(notifyID, builder.getNotification());
		}
	}

	public void removeCustomNotification()
	{
		// currentRemoteViews is not cleared here, so later updateDownloadingProcess calls post the
		// notification again.
		getNotificationManager().cancel(notifyID);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 *
	 * @param progress
	 * @param mbPerSecond
	 * @return 如果返回true表示下载完毕
	 */
	public boolean updateDownloadingProcess(float progress, float mbPerSecond)
	{
		// Returns false whenever currentRemoteViews is null, even at 100%.
		boolean isFinish = false;

		float process;
		String text = String.format(Locale.getDefault(), downloading_message, progress, mbPerSecond) ;
		if (currentRemoteViews != null)
		{	
			// Example: progress 99.95 shows text for 100, sets the bar to 100 and returns true.
			// Progress 50.4 keeps its own text and the int cast gives a bar of 50.
			if (progress > 99.9)
			{
				text = String.format(Locale.getDefault(),downloading_message, 100f, mbPerSecond);
				process = 100;
				isFinish = true;
			} else
			{
				process = progress;
			}
			sendCustomNotification(text, (int) process);
		}
		return isFinish;
	}

	private Bitmap getLargeIcon()
	{
		// Decodes the resource on each call; only the pre-O path uses it.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), mLargeIconId);
		return bmp;
	}

	private NotificationManager getNotificationManager()
	{
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	public boolean isMultiWindow()
	{
		// isInMultiWindowMode exists only from API 24 (N), so older devices report false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			return isInMultiWindowMode();
		} else
		{
			return false;
		}
	}
	private void initMultiWindowSupport()
	{
		// Runs on every layout of the decor view. Outside multi-window it forces the window to
		// MATCH_PARENT. It then reports the new size and a full-screen flag to Platform. For
		// example, left 0 and right 1080 give a width of 1080.
		getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom, int leftwidth, int topheight, int rightwidth, int bottomheight)
			{
				int width=right-left;
				int height=bottom-top;

				if (isMultiWindow())
				{
					getWindow().getAttributes();
				} else
				{
					getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				Platform.getInstance().onLayoutChange(DownloadingNotificationActivity.this,width,height,!isMultiWindow());
			}
		});
	}
}
