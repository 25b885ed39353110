package com.mobvista.msdk.appwall.data.net;

import com.mobvista.msdk.base.entity.CampaignUnit;

import org.apache.http.Header;

/**
 * Hears the ad server's answer to a wall request: a page of campaigns, or a failure (-1 when the
 * server's answer is no page, else the HTTP status, 0 without an answer).
 */
public abstract class WallResponseHandler {

	/**
	 * Called with the answer's headers and the page of campaigns parsed from it.
	 */
	public abstract void onSuccess(Header[] headers, CampaignUnit campaignUnit);

	public abstract void onFailed(int code, String msg);
}
