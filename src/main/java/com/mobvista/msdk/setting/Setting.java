package com.mobvista.msdk.setting;

import org.json.JSONObject;

/**
 * The ad server's setting of an app: which device data the SDK may send (upmi: IMEI and MAC,
 * upaid: Android id, uplc: location; 1 allows).
 */
public class Setting {

	private final int upmi;

	private final int upaid;

	private final int uplc;

	public Setting(JSONObject json) {
		upmi = json.optInt("upmi");
		upaid = json.optInt("upaid");
		uplc = json.optInt("uplc");
	}

	public int getUpmi() {
		return upmi;
	}

	public int getUpaid() {
		return upaid;
	}

	public int getUplc() {
		return uplc;
	}
}
