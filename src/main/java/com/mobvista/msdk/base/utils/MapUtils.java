package com.mobvista.msdk.base.utils;

import com.mobvista.msdk.base.common.net.CommonRequestParams;

public class MapUtils {

	/** Adds the parameter unless its value is empty. */
	public static void putStrDatat2Map(CommonRequestParams params, String key, String value) {
		// Null and "" are both skipped, so no parameter is sent with an empty value.
		if (StringUtils.notNull(value)) {
			params.add(key, value);
		}
	}
}
