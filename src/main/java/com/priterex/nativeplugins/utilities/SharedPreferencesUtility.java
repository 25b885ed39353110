package com.priterex.nativeplugins.utilities;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads values the plug-ins keep in shared preferences.
 */
public class SharedPreferencesUtility {

    /**
     * The JSON array stored under key in the preferences file prefsName (opened with mode), or an
     * empty array when nothing is stored.
     */
    public static JSONArray getJsonArray(String prefsName, int mode, Context context, String key) throws JSONException {
        // A key that was never written reads as null and becomes an empty array. A stored string
        // that is not a JSON array throws JSONException.
        String json = context.getSharedPreferences(prefsName, mode).getString(key, null);
        return json == null ? new JSONArray() : new JSONArray(json);
    }
}
