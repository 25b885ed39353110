package com.mobvista.msdk.base.common.net.handler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Hears the answer of an ad server request: the parsed JSON (an array, or an object) on
 * success, else the failed HTTP status (0 when no answer came).
 */
public abstract class CommonJSONArrayResponseHandler {

	public abstract void onSuccess(Header[] header, Object response);

	public abstract void onFailed(int state);

	/** Hands an HTTP answer on to onSuccess or onFailed. */
	public final void onResponse(int status, Header[] headers, String body) {
		Object json = null;
		try {
			// Only a 200 is parsed; any other status goes to onFailed with that status.
			if (status == 200)
				json = new JSONTokener(body).nextValue();
		} catch (Exception e) {
		}
		// A body that will not parse, or is a bare string or number, fails too, so onFailed can
		// get 200.
		if (!(json instanceof JSONArray || json instanceof JSONObject)) {
			onFailed(status);
		} else {
			onSuccess(headers, json);
		}
	}
}
