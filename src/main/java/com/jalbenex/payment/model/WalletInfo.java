/*
 * Extends a parsed WalletBalance with the amount and points already paid. Both default to 0 when
 * absent or when a JSON error stops parsing, and toJson adds them to the base JSON under the same
 * keys.
 */
package com.jalbenex.payment.model;

import org.json.JSONObject;

public final class WalletInfo extends WalletBalance {

	private long paidAmount;
	private long paidPoints;

	public WalletInfo(JSONObject jsonObject) {
		super(jsonObject);
		try {
			if (jsonObject.has("paidAmount"))
				paidAmount = jsonObject.getLong("paidAmount");
			if (jsonObject.has("paidPoints"))
				paidPoints = jsonObject.getLong("paidPoints");
		} catch (Exception e) {
		}
	}

	private long getPaidPoints() {
		return paidPoints;
	}

	private long getPaidAmount() {
		return paidAmount;
	}

	@Override
	public final JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("paidAmount", paidAmount);
			json.put("paidPoints", paidPoints);
		} catch (Exception e) {
		}
		return json;
	}
}
