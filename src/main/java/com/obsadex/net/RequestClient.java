package com.obsadex.net;

import android.content.Context;

import com.mobvista.msdk.base.common.net.CommonRequestParams;
import com.mobvista.msdk.base.common.net.handler.CommonJSONArrayResponseHandler;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.offerwall.net.HttpClient;
import com.mobvista.msdk.setting.Setting;
import com.mobvista.msdk.setting.SettingManager;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Sends a request's GET, or its setting POST, whose answer is kept as the app's setting before
 * the callback hears it.
 */
public class RequestClient {

	private final HttpClient client;

	public RequestClient(Context context) {
		client = new HttpClient(context);
	}

	public void get(String url, CommonRequestParams params, GetResponseHandler handler) {
		// A GET passes straight through, and no setting is saved.
		client.get(url, params, handler);
	}

	public void post(String url, CommonRequestParams params, final SettingResponseHandler handler) {
		client.post(url, params, new CommonJSONArrayResponseHandler() {
			@Override
			public void onSuccess(Header[] header, Object response) {
				if (response instanceof JSONObject) {
					// The setting is saved under the SDK's own app id before the handler runs, so
					// the handler already finds it in SettingManager.
					SettingManager.getInstance().saveSetting(MVSDKContext.getInstance().getAppId(), new Setting((JSONObject) response));
				}
				// The handler may be null. The setting is then saved and nothing else happens.
				if (handler != null) {
					handler.onSuccess(header, response);
				}
			}

			@Override
			public void onFailed(int state) {
				if (handler != null) {
					handler.onFailed(state);
				}
			}
		});
	}
}
