/*
 * Stand-in for the game engine's player view (Unity's UnityPlayer). It is a plain view that keeps
 * the activity the engine runs in and takes the key events the activity hands it; the engine itself
 * (rendering, scripts) is not here.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /**
     * The engine takes every key event it is given.
     */
    public boolean injectEvent(KeyEvent event) {
        IGameUnityPlayer.nativeCall("injectEvent", new String[]{String.valueOf(event.getAction()), String.valueOf(event.getKeyCode())});
        return true;
    }
}
