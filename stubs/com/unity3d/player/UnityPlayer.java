package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine, which is not rebuilt here: it holds the game's current activity
 * and logs each message that the game would receive under the tag "Unity", as object.method(message).
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs; Unity would deliver it to the game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
