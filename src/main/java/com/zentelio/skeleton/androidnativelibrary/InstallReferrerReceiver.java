/*
 * Captures the install-referrer broadcast, saves its referrer string in private shared
 * preferences, and later hands that string to a Unity object on request. The receiver writes the
 * value, while the static methods read it through a context stored by setContext. setContext must
 * therefore run before getReferrerString can return anything but an empty string.
 */
package com.zentelio.skeleton.androidnativelibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class InstallReferrerReceiver extends BroadcastReceiver {
	public static final String REFFERRER_SAVE_KEY = "skeleton-refferrer-key";
	public static final String REFFERRER_KEY="refferrer-key";

    /**
     * Application context kept for the static reader; it stays null until setContext runs.
     */
    private static Context context = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			String refferrerString = intent.getExtras().getString("referrer");
			SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(REFFERRER_SAVE_KEY, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(REFFERRER_KEY,refferrerString);
			// commit writes synchronously, so the value is stored before onReceive returns.
			editor.commit();

            Log.d("Referrer", "REFERRER: "+refferrerString);
		}

        
	}

	public static void setContext(Context setContext) {
        context = setContext.getApplicationContext();
	}

    // Sends the stored referrer to Unity, or "" if no context was set or nothing was stored
    public static void getReferrerString(String gameObjectName, String functionName) {
        if(context == null)
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, "");
        else {
            SharedPreferences sharedPref = context.getSharedPreferences(REFFERRER_SAVE_KEY, Context.MODE_PRIVATE);
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, sharedPref.getString(REFFERRER_KEY, ""));
        }
    }
}
