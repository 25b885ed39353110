package com.mobvista.msdk.videofeeds.request;

import android.content.Context;

import com.mobvista.msdk.base.common.net.CommonRequestParams;
import com.mobvista.msdk.base.common.net.handler.CommonJSONArrayResponseHandler;
import com.mobvista.msdk.base.entity.CampaignUnit;
import com.mobvista.msdk.offerwall.net.HttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Asks the ad server's ad API for campaigns.
 */
public class VfRequest {

	private final HttpClient client;

	public VfRequest(Context context) {
		client = new HttpClient(context);
	}

	public void get(String url, CommonRequestParams params, final VfRequestCallback callback) {
		client.get(url, params, new CommonJSONArrayResponseHandler() {
			@Override
			public void onSuccess(Header[] header, Object response) {
				if (response instanceof JSONObject) {
					// callback must not be null, since every answer reaches it.
					callback.onSuccess(new CampaignUnit((JSONObject) response));
				} else {
					// A successful HTTP answer that isn't a JSON object is reported as a failure
					// with state 200.
					onFailed(200);
				}
			}

			@Override
			public void onFailed(int state) {
				callback.onFailed(state, "request failed: " + state);
			}
		});
	}
}
