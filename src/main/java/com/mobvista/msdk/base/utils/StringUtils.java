package com.mobvista.msdk.base.utils;

import android.text.TextUtils;

public class StringUtils {

	/**
	 * Null and "" both count as null here.
	 */
	public static boolean isNull(String text) {
		return TextUtils.isEmpty(text);
	}

	public static boolean notNull(String text) {
		return !TextUtils.isEmpty(text);
	}
}
