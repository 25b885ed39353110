package com.mobvista.msdk.setting;

import org.json.JSONObject;

/**
 * The ad server's setting of one unit. For the offer wall: cbType (1 = the app's server hears the
 * rewards), clct (seconds a click counts) and clcq (seconds between reward requests). For video
 * feeds: apiRepNum and apiCacheNum (how many ads to ask for and keep), the ttc type (2 pre-clicks)
 * and the reward a complete view earns.
 */
public class UnitSetting {

	private final String unitId;

	private final int cbType;

	private final long clct;

	private final long clcq;

	private final int apiRepNum;

	private final int apiCacheNum;

	private final int ttcType;

	private final String rewardName;

	private final float rewardAmount;

	public UnitSetting(String unitId, JSONObject json) {
		this.unitId = unitId;
		this.cbType = json.optInt("cb_type", 0);
		// A missing clct means 7 * 24 * 3600 = 604800 seconds, one week.
		this.clct = json.optLong("clct", 7 * 24 * 3600);
		this.clcq = json.optLong("clcq", 60);
		// aqn and acn read as -2 when missing.
		this.apiRepNum = json.optInt("aqn", -2);
		this.apiCacheNum = json.optInt("acn", -2);
		this.ttcType = json.optInt("ttc_type", 2);
		this.rewardName = json.optString("reward_name", "Virtual Item");
		// Parsed as a double and narrowed to float.
		this.rewardAmount = (float) json.optDouble("reward_amount", 1);
	}

	/**
	 * Both default factories build the same thing: every field at its fallback value.
	 */
	public static UnitSetting getDefaultVideoFeedsUnitSetting(String unitId) {
		return new UnitSetting(unitId, new JSONObject());
	}

	public static UnitSetting getDefaulOfferWallUnitSetting(String unitId) {
		return new UnitSetting(unitId, new JSONObject());
	}

	public String getUnitId() {
		return unitId;
	}

	public int getCbType() {
		return cbType;
	}

	public long getClct() {
		return clct;
	}

	public long getClcq() {
		return clcq;
	}

	public int getApiRepNum() {
		return apiRepNum;
	}

	public int getApiCacheNum() {
		return apiCacheNum;
	}

	public int getTtc_type() {
		return ttcType;
	}

	public String getRewardName() {
		return rewardName;
	}

	public float getRewardAmount() {
		return rewardAmount;
	}
}
