package com.jallevo.plugingoogleplayservices;

import android.accounts.AccountManager;
import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Ties the plugin to Unity: the game's current activity, messages back to the game, and the one
 * GooglePlugin that the game and GoogleProxyActivity share.
 */
public class GooglePluginBase {
    private static GooglePlugin instance;
    protected AccountManager mAccountManager;

    /**
     * Synchronized so that concurrent first calls still share one plugin.
     */
    public static synchronized GooglePlugin getInstance() {
        if (instance == null) {
            instance = new GooglePlugin();
        }
        return instance;
    }

    /**
     * Read on each call, so it follows whatever activity is current.
     */
    public Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    public void UnitySendMessage(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
