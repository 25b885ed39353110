package com.mobvista.msdk.base.entity;

import com.mobvista.msdk.out.Campaign;

import org.json.JSONObject;

/**
 * An ad campaign as the ad server gives it, with what the SDK itself reads of it. The JSON is
 * kept, so the campaign can be cached as it came.
 */
public class CampaignEx extends Campaign {

	public CampaignEx() {
		super();
	}

	public CampaignEx(JSONObject json) {
		super(json);
	}

	/**
	 * Returns the held object itself, so changes to it show in the campaign.
	 */
	public JSONObject toJson() {
		return json;
	}

	/**
	 * Each getter reads the JSON afresh. A missing key gives "", 0 or false rather than an error.
	 */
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

	public String getPackageName() {
		return json.optString("package_name");
	}

	/** The campaign's frequency cap: at most fca impressions within fcb seconds. */
	public int getFca() {
		return json.optInt("fca");
	}

	/**
	 * In seconds. FrequenceDao multiplies it by 1000 to compare with ms timestamps.
	 */
	public int getFcb() {
		return json.optInt("fcb");
	}

	public boolean isPreClick() {
		return json.optBoolean("pre_click");
	}

	/** The ttc type the campaign asks for; 0 leaves it to the unit. */
	public int getTtcType() {
		return json.optInt("ttc_type");
	}

	public String getVideoUrlEncode() {
		return json.optString("video_url");
	}

	public int getOfferType() {
		return json.optInt("offer_type");
	}

	/** Whether the ad is shown to users who have the app already. */
	public boolean isRetarget() {
		// Any value other than 1, or none, is not a retarget.
		return json.optInt("retarget_offer") == 1;
	}

	/** The id of the app wall tab that shows the campaign. */
	public void setTab(int tabId) {
		set("tab", tabId);
	}

	public void setTimestamp(long timestamp) {
		set("timestamp", timestamp);
	}

	/** The app wall tab category the campaign is cached for. */
	public int getCategory() {
		return json.optInt("category");
	}

	public String getImpressionURL() {
		return json.optString("impression_url");
	}

	/** The impression URL of a page of campaigns, which the page's first campaign carries. */
	public String getOnlyImpressionURL() {
		return json.optString("only_impression_url");
	}

	public String getRequestId() {
		return json.optString("request_id");
	}

	/** The ad source the campaign came from (1 when the server does not say). */
	public int getAdSourceId() {
		return json.optInt("ad_source_id", 1);
	}
}
