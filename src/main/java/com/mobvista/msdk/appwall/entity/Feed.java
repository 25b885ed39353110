package com.mobvista.msdk.appwall.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The feed ad of a wall tab: the ad sources to try in order (1, 2 the ad server, 3 Facebook, 6
 * AdMob, 7 myTarget), each source's unit, the ttc type, how many Facebook ads make a frame, and
 * whether its button zooms.
 */
public class Feed {

	private final JSONObject json;

	public Feed(JSONObject json) {
		this.json = json;
	}

	public List<Integer> getAdSourceList() {
		List<Integer> sources = new ArrayList<Integer>();
		JSONArray list = json.optJSONArray("ad_sources");
		// A missing ad_sources array gives an empty list, never null.
		for (int i = 0; list != null && i < list.length(); i++) {
			// optInt reads an entry that is not a number as 0.
			sources.add(list.optInt(i));
		}
		return sources;
	}

	public String getUnitId() {
		return json.optString("unit_id");
	}

	public int getTtctype() {
		// Missing ttc_type or scale read as 0 or false.
		return json.optInt("ttc_type");
	}

	public boolean isScale() {
		return json.optBoolean("scale");
	}

	public String getFbPlacementId() {
		return json.optString("fb_placement_id");
	}

	public int getFrameNum() {
		// Without frame_num a frame holds one ad.
		return json.optInt("frame_num", 1);
	}

	public String getAdmobUnitId() {
		return json.optString("admob_unit_id");
	}

	public String getMyTargetUnitId() {
		return json.optString("mytarget_unit_id");
	}
}
