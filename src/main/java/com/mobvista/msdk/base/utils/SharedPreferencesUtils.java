package com.mobvista.msdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences; each value is read and written by the type of its default.
 */
public class SharedPreferencesUtils {

	private static final String FILE_NAME = "mvsdk_share_data";

	public static Object getParam(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// The default's type picks the getter, so a value must be read with the same type it was
		// stored as.
		if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		}
		// Any other default, null included, reads a String. A default of another type throws
		// ClassCastException.
		return sp.getString(key, (String) defaultObject);
	}

	public static void setParam(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else {
			// Other objects are stored as text, so null becomes "null".
			editor.putString(key, String.valueOf(object));
		}
		// commit writes synchronously and blocks the calling thread until the write finishes.
		editor.commit();
	}
}
