/*
 * The main game activity, which ties the LilithSDK, Platform and the forum to the activity
 * lifecycle. onCreate handles the launch intent and creates the helper. It then sets up Platform
 * and the command-line utility, registers the SDK observer, forwards any "gm" extra to native code
 * and finally starts SDK configuration. If that fails, a dialog that cannot be dismissed offers a
 * retry, which runs InitSdkConfig again, or exiting the process. Platform.mSdkInited holds the
 * result of the latest attempt, and the lifecycle callbacks forward events to the SDK and
 * Platform.
 */
package com.solravik.igame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.solravik.igame.platform.Platform;
import com.solravik.igame.tools.CommandLineUtil;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.PublisherType;
import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic;

import sdk.Observer;

import sh.lilith.lilithforum.LilithForum;

public class IGameActivity extends DownloadingNotificationActivity
{
	private static final String TAG = "[D2Game]";
	/**
	 * Passed to LilithSDK.getInstance for lifecycle reports; IGameApplication uses the same class
	 * for unInit.
	 */
	public static final Class<LilithUILessDomestic> SDK_CLASS = LilithUILessDomestic.class;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		// Launch intents are handled here, and onNewIntent handles later ones the same way.
		IJavaInterface.handleIntent(getIntent());

		Log.i(TAG, "=== onCreate START ===");
		Log.i(TAG, "PackageName: " + this.getPackageName());
		
		IGameHelper helper = new IGameHelper();
		helper.init(this);
		setGameHelper(helper);

		Platform.getInstance().initActivity(this);
		Platform.getInstance().getAbsolutePath(this);
		Platform.savedInstanceState = savedInstanceState;
		Platform.getInstance().onFrontCreate();
		CommandLineUtil.getInstance().initActivity(this);
		LilithSDK.getInstance(SDK_CLASS).addSDKObserver(Observer.mObserver);
		LilithForum.init(this);
		
		Log.i(TAG, "=== onCreate END ===");
		
		HandleGmCommand(getIntent());

		// Runs last in onCreate and reads the Platform static env, channel and platform fields
		// logged below.
		InitSdkConfig();
	}

	public void InitSdkConfig()
	{
		Log.i(TAG, "=== InitSdkConfig START ===");
		Log.i(TAG, "PackageName: " + this.getPackageName());
		Log.i(TAG, "EnvID (formalEnvID): " + Platform.mFormalEnvID);
		Log.i(TAG, "ChannelName: " + Platform.mChannelName);
		Log.i(TAG, "PlatformName: " + Platform.mPlatformName);
		Log.i(TAG, "DebugSwitch: " + Platform.mDebugSwitch);
		
		LLHConfiguration mLLHConfiguration = new LLHConfiguration();
		String envId = Platform.mFormalEnvID;
		
		mLLHConfiguration.setEnvId(envId);
		mLLHConfiguration.setAreaCodeType(AreaCodeType.TYPE_DOMESTIC);
		mLLHConfiguration.setPublisherType(PublisherType.TYPE_LILITH);
		
		Log.i(TAG, "SDK Configuration:");
		Log.i(TAG, "  - EnvId: " + envId);
		Log.i(TAG, "  - AreaCodeType: TYPE_DOMESTIC");
		Log.i(TAG, "  - PublisherType: TYPE_LILITH");
		Log.i(TAG, "Calling LilithSDK.initSDKConfig...");
		
		LilithSDK.getInstance().initSDKConfig(this, mLLHConfiguration, new ParkInitCallback()
		{
			@Override
			public void initSuccess()
			{
				Log.i(TAG, "=== SDK Init SUCCESS ===");	
				Platform.getInstance().reportOnCreate(IGameActivity.this);
				// Set only after a successful init, and the failure callback resets it to false,
				// so it always reflects the latest attempt.
				Platform.getInstance().mSdkInited = true;
				LilithSDK.getInstance().setShowCustomDialog(true);
				Log.i(TAG, "SDK initialization completed successfully");
			}

			@Override
			public void initFail(final String failResponse)
			{
				Log.e(TAG, "=== SDK Init FAILED ===");
				Log.e(TAG, "Error Code: " + failResponse);
				Log.e(TAG, "PackageName: " + IGameActivity.this.getPackageName());
				Log.e(TAG, "EnvID: " + Platform.mFormalEnvID);
				Log.e(TAG, "ChannelName: " + Platform.mChannelName);
				Log.e(TAG, "PlatformName: " + Platform.mPlatformName);
				
				Platform.getInstance().mSdkInited = false;
				// The callback may arrive on a thread other than the UI thread, which is why the
				// dialog is built inside runOnUiThread.
				IGameActivity.this.showSdkInitFaildDialog();
			}
		});
	}

	public void showSdkInitFaildDialog()
	{
		Log.w(TAG, "Showing SDK init failed dialog");
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(IGameActivity.this);
				// The dialog cannot be cancelled, so back or an outside tap cannot close it; the
				// player must pick retry or exit.
				builder.setCancelable(false);
				builder.setTitle("游戏初始化错误");
				builder.setMessage("是否进行重试?");

				builder.setNegativeButton("退出", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Log.i(TAG, "User chose to exit");
						dialog.dismiss();
						// Ends the whole process rather than only finishing the activity.
						System.exit(0);
					}
				});

				builder.setPositiveButton("好的", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Log.i(TAG, "User chose to retry SDK initialization");
						dialog.dismiss();
						// Each retry runs the full configuration again, and each new failure shows
						// a new dialog, with no limit on attempts.
						InitSdkConfig();
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		IJavaInterface.handleIntent(intent);
		LilithSDK.getInstance(SDK_CLASS).reportOnNewIntent(this, intent);
		HandleGmCommand(intent);
	}
	
	private void HandleGmCommand(Intent intent)
	{
		String gmCommand = intent.getStringExtra("gm");
		// Only a non-null, non-empty "gm" extra is forwarded, under MSG_CODE_GET_GM_COMMAND_PARAM.
		if ( null != gmCommand && !gmCommand.isEmpty() )
		{
			IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_GET_GM_COMMAND_PARAM,gmCommand);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		LilithSDK.getInstance(SDK_CLASS).onActivityResult(this, requestCode, resultCode, data);
	}
	
	/** The player's answer to Platform.AndroidMNotify's request: the first permission decides. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A cancelled request arrives with empty grantResults and is reported as "Denied".
		IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_REQ_PERMISSION, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? "Granted" : "Denied");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		LilithSDK.getInstance(SDK_CLASS).reportStop(this);
        // The network callback is registered in onStart and onResume and unregistered in onStop
        // and onPause, following visibility and focus changes.
        Platform.getInstance().unregisterNetworkCallback();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		LilithSDK.getInstance(SDK_CLASS).reportStart(this);
        Platform.getInstance().registerNetworkCallback();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		LilithSDK.getInstance(SDK_CLASS).reportPause(this);
        Platform.getInstance().unregisterNetworkCallback();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		LilithSDK.getInstance(SDK_CLASS).reportResume(this);
        Platform.getInstance().registerNetworkCallback();
	}
	
	@Override
	public boolean onKeyUp( final int keyCode, final KeyEvent event )
	{
		LilithSDK.getInstance(SDK_CLASS).reportKeyUpEvent(this,keyCode, event);
		// The key-up is reported to the SDK first, then injected into the Unity player, whose
		// result becomes the return value.
		return mUnityPlayer.injectEvent( event );
	}
}
