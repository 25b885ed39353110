package com.mobvista.msdk.setting;

import org.json.JSONObject;

/**
 * The ad server's setting of an app: which device data the SDK may send (upmi: IMEI and MAC,
 * upaid: Android id, uplc: location; 1 allows), whether shown campaigns are capped (cfc 1) and how
 * long cached video campaigns stay (plct, seconds), and whether Facebook ads need the Facebook app
 * (cfb 1).
 */
public class Setting {

	private final int upmi;

	private final int upaid;

	private final int uplc;

	private final int cfc;

	private final int plct;

	private final int cfb;

	public Setting(JSONObject json) {
		// A missing key reads as 0. So sending device data, capping and the Facebook app check
		// stay off unless the server sends 1.
		upmi = json.optInt("upmi");
		upaid = json.optInt("upaid");
		uplc = json.optInt("uplc");
		cfc = json.optInt("cfc");
		// A missing plct means 3600 seconds, one hour.
		plct = json.optInt("plct", 3600);
		cfb = json.optInt("cfb");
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

	public int getCfc() {
		return cfc;
	}

	public int getPlct() {
		return plct;
	}

	/** Whether Facebook ads need the Facebook app installed. */
	public boolean isCfb() {
		return cfb == 1;
	}
}
