package com.mobvista.msdk.appwall.entity;

import org.json.JSONObject;

/**
 * A section of a wall tab: its type (B the top grid, C the bottom row, D the list) and heading.
 */
public class Layer {

	private final String type;

	private final String name;

	public Layer(JSONObject json) {
		// A type other than B, C or D is kept as given.
		type = json.optString("type");
		name = json.optString("name");
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
