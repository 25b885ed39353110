package com.mobvista.msdk.appwall.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A tab of the app wall: its id and category, how many campaigns to ask for (aqn) and keep of a
 * page (acn), its sections and its feed ad (null without one).
 */
public class Tab {

	private final JSONObject json;

	public Tab(JSONObject json) {
		this.json = json;
	}

	public int getId() {
		return json.optInt("id");
	}

	public int getCategory() {
		return json.optInt("category");
	}

	public int getAqn() {
		// Without aqn or acn, 20 campaigns are asked for and 20 kept.
		return json.optInt("aqn", 20);
	}

	public int getAcn() {
		return json.optInt("acn", 20);
	}

	public List<Layer> getLayers() {
		List<Layer> layers = new ArrayList<Layer>();
		// A missing layers array gives an empty list, never null.
		JSONArray list = json.optJSONArray("layers");
		for (int i = 0; list != null && i < list.length(); i++) {
			layers.add(new Layer(list.optJSONObject(i)));
		}
		return layers;
	}

	public Feed getFeed() {
		JSONObject feed = json.optJSONObject("feed");
		// Each call wraps the same JSON in a new Feed.
		return feed == null ? null : new Feed(feed);
	}
}
