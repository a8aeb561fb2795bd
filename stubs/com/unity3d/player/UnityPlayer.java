// Stand-in for the Unity engine's player view, which can't be had here. A solid colour stands for
// the game's surface, and UnitySendMessage only logs what the game would receive.
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(30, 90, 60));
    }

    /**
     * Unity calls that GameObject's named method; here nothing is delivered.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
