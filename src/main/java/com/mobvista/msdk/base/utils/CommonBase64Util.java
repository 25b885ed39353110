package com.mobvista.msdk.base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of the values sent to the ad server.
 */
public class CommonBase64Util {

	/**
	 * UTF-8 bytes, no line breaks, so the result fits one request parameter.
	 */
	public static String newBase64Encode(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
