package com.jalbenex.payment.utils;

import android.util.Log;

/**
 * The SDK's log: debug lines only while debugEnabled, errors always.
 */
public final class LogUtil {
	/**
	 * This is public and mutable; setting it turns on debug lines for the whole SDK.
	 */
	public static boolean debugEnabled = false;

	public static void debug(String tag, String msg) {
		if (debugEnabled)
			Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
