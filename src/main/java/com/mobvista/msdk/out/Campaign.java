package com.mobvista.msdk.out;

import org.json.JSONObject;

/**
 * An ad as the app sees it: its id, texts, images, call to action and rating, the network it came
 * from (type: 1 the ad server, 3 Facebook, 6 AdMob, 7 myTarget) and, for another network's ad,
 * that network's native ad object. Kept as JSON, as the ad server gives it.
 */
public class Campaign {

	/**
	 * Every field except nativead lives in this JSON, so a campaign built from the server's JSON
	 * reads its keys directly. A missing text key reads as "".
	 */
	protected final JSONObject json;

	/**
	 * Kept outside the JSON, so it is never part of what json holds.
	 */
	private Object nativead;

	public Campaign() {
		this(new JSONObject());
	}

	public Campaign(JSONObject json) {
		this.json = json;
	}

	/**
	 * JSONObject.put throws for a NaN or infinite double such as a rating. It is rethrown
	 * unchecked, so the setters declare nothing.
	 */
	protected final void set(String key, Object value) {
		try {
			json.put(key, value);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getId() {
		return json.optString("id");
	}

	public void setId(String id) {
		set("id", id);
	}

	public String getAppName() {
		return json.optString("title");
	}

	public void setAppName(String appName) {
		set("title", appName);
	}

	public String getAppDesc() {
		return json.optString("desc");
	}

	public void setAppDesc(String appDesc) {
		set("desc", appDesc);
	}

	public String getIconUrl() {
		return json.optString("icon_url");
	}

	public void setIconUrl(String iconUrl) {
		set("icon_url", iconUrl);
	}

	public String getImageUrl() {
		return json.optString("image_url");
	}

	public void setImageUrl(String imageUrl) {
		set("image_url", imageUrl);
	}

	public String getAdCall() {
		return json.optString("ad_call");
	}

	public void setAdCall(String adCall) {
		set("ad_call", adCall);
	}

	public int getType() {
		// A missing type reads as 1, the ad server.
		return json.optInt("type", 1);
	}

	public void setType(int type) {
		set("type", type);
	}

	public double getRating() {
		// A missing rating reads as 0.
		return json.optDouble("rating", 0);
	}

	public void setRating(double rating) {
		set("rating", rating);
	}

	public String getSubType() {
		return json.optString("sub_type");
	}

	public void setSubType(String subType) {
		set("sub_type", subType);
	}

	public Object getNativead() {
		return nativead;
	}

	public void setNativead(Object nativead) {
		this.nativead = nativead;
	}
}
