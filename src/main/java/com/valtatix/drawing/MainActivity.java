/*
 * Builds the game screen: onCreate creates a UnityPlayer, makes it the whole content view, and
 * then gives the activity and the player to the AdvEvent singleton to start the ad SDK.
 */
package com.valtatix.drawing;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.valtatix.drawing.adv.AdvEvent;

/**
 * The game screen: the Unity player fills it, and AdvEvent hosts the game's ads on it.
 */
public class MainActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        AdvEvent.getInstance().initAdvSdk(this, mUnityPlayer);
    }
}
