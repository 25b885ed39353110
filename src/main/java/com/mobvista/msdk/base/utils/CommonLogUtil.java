package com.mobvista.msdk.base.utils;

import android.util.Log;

/**
 * The SDK's log.
 */
public class CommonLogUtil {

	/**
	 * String.valueOf turns a null message into "null", since Log rejects null messages.
	 */
	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable error) {
		Log.e(tag, String.valueOf(msg), error);
	}
}
