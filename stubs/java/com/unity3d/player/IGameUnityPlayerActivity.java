/*
 * Stand-in for the engine's player activity: it creates the player view, asks the game for the
 * player's command line (the intent's "unity" extra passed through updateUnityCommandLineArguments)
 * and keeps the answer, as the engine reads it when it starts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class IGameUnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;
    protected String mCommandLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCommandLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", mCommandLine);
        IGameUnityPlayer.nativeCall("start", new String[]{mCommandLine == null ? "" : mCommandLine});
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    public String getCommandLine() {
        return mCommandLine;
    }
}
