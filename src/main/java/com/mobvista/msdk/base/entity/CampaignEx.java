package com.mobvista.msdk.base.entity;

import org.json.JSONObject;

/**
 * An ad campaign as the ad server gives it. The JSON is kept, so the campaign can be cached as
 * it came.
 */
public class CampaignEx {

	private final JSONObject json;

	public CampaignEx(JSONObject json) {
		this.json = json;
	}

	public JSONObject toJson() {
		return json;
	}

	public String getId() {
		return json.optString("id");
	}

	public String getAppName() {
		return json.optString("title");
	}

	public String getAppDesc() {
		return json.optString("desc");
	}

	public String getClickURL() {
		return json.optString("click_url");
	}

	/** The host that answers the offer's reward. */
	public String getHost() {
		return json.optString("host");
	}

	public String getClickId() {
		return json.optString("click_id");
	}

	public int getRewardAmount() {
		return json.optInt("reward_amount");
	}

	public String getRewardName() {
		return json.optString("reward_name");
	}
}
