package com.jalbenex.payment.utils;

import android.os.Build;

import org.json.JSONObject;

/**
 * The client information sent with a payment: the SDK and the device it runs on.
 */
public final class ConfigUtil {
	public static JSONObject getConfig() {
		JSONObject config = new JSONObject();
		try {
			// A constant, the same on every device.
			config.put("sdkVersion", "1.0");
			config.put("os", "android");
			config.put("osVersion", Build.VERSION.RELEASE);
			config.put("model", Build.MODEL);
		} catch (Exception e) {
		}
		return config;
	}
}
