package com.mobvista.msdk.videofeeds.request;

import com.mobvista.msdk.base.entity.CampaignUnit;

/**
 * Hears the ad server's answer to a video feeds request.
 */
public interface VfRequestCallback {

	void onSuccess(CampaignUnit campaignUnit);

	/**
	 * errorCode is the HTTP status, or 200 when the body was not a JSON object.
	 */
	void onFailed(int errorCode, String message);
}
