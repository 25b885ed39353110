/*
 * Extends a parsed WalletBalance with the amount and points payable from that wallet and whether
 * it is the preferred choice. toJson writes these back under the keys they were read from,
 * including "isPreferred".
 */
package com.jalbenex.payment.model;

import org.json.JSONObject;

public final class WalletChoice extends WalletBalance {

	private long payableAmount;
	private long payablePoints;
	private boolean preferred = false;

	public WalletChoice(JSONObject jsonObject) {
		super(jsonObject);
		try {
			if (jsonObject.has("payablePoints"))
				payablePoints = jsonObject.getLong("payablePoints");
			if (jsonObject.has("payableAmount"))
				payableAmount = jsonObject.getLong("payableAmount");
			if (jsonObject.has("isPreferred"))
				preferred = jsonObject.getBoolean("isPreferred");
		} catch (Exception e) {
		}
	}

	public final long getPayablePoints() {
		return payablePoints;
	}

	private long getPayableAmount() {
		return payableAmount;
	}

	public final boolean isPreferred() {
		return preferred;
	}

	/**
	 * Compares against getPointsBalance from WalletBalance: a balance of 500 is payable against
	 * payablePoints of 300 or 500, and a balance of 499 against 500 is not. An absent
	 * payablePoints stays 0, so any balance of zero or more passes.
	 */
	public final boolean isPayableByPoints() {
		return getPointsBalance() >= payablePoints;
	}

	public final void setPreferred(boolean preferred) {
		this.preferred = preferred;
	}

	@Override
	public final JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("payableAmount", payableAmount);
			json.put("payablePoints", payablePoints);
			json.put("isPreferred", preferred);
		} catch (Exception e) {
		}
		return json;
	}
}
