package com.mobvista.msdk.setting;

import org.json.JSONObject;

/**
 * The ad server's setting of one unit. For the offer wall: cbType (1 = the app's server hears the
 * rewards), clct (seconds a click counts) and clcq (seconds between reward requests).
 */
public class UnitSetting {

	private final String unitId;

	private final int cbType;

	private final long clct;

	private final long clcq;

	public UnitSetting(String unitId, JSONObject json) {
		this.unitId = unitId;
		this.cbType = json.optInt("cb_type", 0);
		this.clct = json.optLong("clct", 7 * 24 * 3600);
		this.clcq = json.optLong("clcq", 60);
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
}
