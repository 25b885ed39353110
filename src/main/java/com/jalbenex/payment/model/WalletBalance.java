package com.jalbenex.payment.model;

import org.json.JSONObject;

/**
 * One of the user's MOL wallets: its id, name, currency, and balance in points and in money
 * (hundredths). Keys are optional; an exception skips the keys after it.
 */
public class WalletBalance {

	private String walletId;
	private String name;
	private String currencyCode;
	private long pointsBalance;
	private long amountBalance;
	/**
	 * The selection is neither read from JSON nor written by toJson.
	 */
	private boolean selected = false;

	public WalletBalance(JSONObject jsonObject) {
		// All keys share one try, so a value of the wrong type leaves it and the later keys at
		// null or 0.
		try {
			if (jsonObject.has("walletId"))
				walletId = jsonObject.getString("walletId");
			if (jsonObject.has("name"))
				name = jsonObject.getString("name");
			if (jsonObject.has("currencyCode"))
				currencyCode = jsonObject.getString("currencyCode");
			if (jsonObject.has("pointsBalance"))
				pointsBalance = jsonObject.getLong("pointsBalance");
			if (jsonObject.has("amountBalance"))
				amountBalance = jsonObject.getLong("amountBalance");
		} catch (Exception e) {
		}
	}

	public final String getWalletId() {
		return walletId;
	}

	public final String getName() {
		return name;
	}

	public final String getCurrencyCode() {
		return currencyCode;
	}

	public final long getPointsBalance() {
		return pointsBalance;
	}

	public final long getAmountBalance() {
		return amountBalance;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// org.json's put with a null value removes the key, so an absent walletId stays
			// absent.
			json.put("walletId", walletId);
			json.put("name", name);
			json.put("currencyCode", currencyCode);
			json.put("pointsBalance", pointsBalance);
			json.put("amountBalance", amountBalance);
		} catch (Exception e) {
		}
		return json;
	}
}
