package com.mobvista.msdk.base.common.net;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query parameters of an ad server request, in the order they were added (a null value is
 * sent empty).
 */
public class CommonRequestParams {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		// Adding a key again replaces its value but keeps its first position.
		params.put(key, value);
	}

	/** The parameters URL-encoded as key=value pairs joined by '&'. */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			// Example: add("q", "a b") then add("n", null) gives "q=a%20b&n=".
			builder.append(Uri.encode(param.getKey())).append('=').append(param.getValue() == null ? "" : Uri.encode(param.getValue()));
		}
		return builder.toString();
	}
}
