/*
 * Sets up the process before any activity runs. It enables the Unity player guard and loads the
 * native lilithgame library before Application.onCreate. It then initializes Platform and starts
 * third-party SDKs unless this is the first launch. onTerminate uninitializes the LilithSDK.
 */
package com.solravik.igame;

import android.app.Application;

import com.solravik.igame.platform.Platform;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic;
import com.unity3d.player.IGameUnityPlayer;

public class IGameApplication extends Application
{
	public static final Class<LilithUILessDomestic> SDK_CLASS = LilithUILessDomestic.class;

	@Override
	public void onCreate()
	{
        IGameUnityPlayer.enableGuardBeforeConsent();
		try {
			System.loadLibrary("lilithgame");
		}catch (Exception e){
			e.printStackTrace();
		}

		super.onCreate();
		Platform.getInstance().initApp(this);
		// On a first launch the third-party SDKs are not started here.
		if (!Platform.getInstance().isFirstLaunch(this))
		{
			Platform.getInstance().init3partySDK();
		}
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		LilithSDK.getInstance(SDK_CLASS).unInit();
	}
}
