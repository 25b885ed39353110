package com.mobvista.msdk.base.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One answer of the ad server's ad API: its session id and the campaigns it gave.
 */
public class CampaignUnit {

	private final String sessionId;

	private final ArrayList<CampaignEx> ads = new ArrayList<CampaignEx>();

	/**
	 * A missing ads array gives an empty list, and a missing session id gives "".
	 */
	public CampaignUnit(JSONObject json) {
		sessionId = json.optString("session_id");
		JSONArray list = json.optJSONArray("ads");
		for (int i = 0; list != null && i < list.length(); i++) {
			// An entry that is not a JSON object is passed on as null.
			ads.add(new CampaignEx(list.optJSONObject(i)));
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * The list itself, not a copy.
	 */
	public ArrayList<CampaignEx> getAds() {
		return ads;
	}
}
