/*
 * Parses a JSON payment result into typed fields and exposes them again as parameter maps, an
 * encoded string or a Bundle. Each field is read only if its key is present. A JSON error stops
 * parsing, so fields read before it keep their values and the rest keep their defaults of 0 or
 * null. putFields and toBundle then write each field only when it holds a usable value.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class PaymentResponse extends BaseRequest {
	private long amount;
	private String currencyCode;
	private String customerId;
	private int channelId;
	private String paymentId;
	private String paymentStatusCode;
	private String paymentStatusDate;
	private String virtualCurrencyAmount;

	/**
	 * The raw response also goes to the BaseRequest string constructor before the JSON is parsed
	 * here; a response that is not valid JSON leaves every field at its default.
	 */
	public PaymentResponse(String response) {
		super(response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("amount"))
				this.amount = jsonObject.getLong("amount");
			if (jsonObject.has("channelId"))
				this.channelId = jsonObject.getInt("channelId");
			if (jsonObject.has("currencyCode"))
				this.currencyCode = jsonObject.getString("currencyCode");
			if (jsonObject.has("customerId"))
				this.customerId = jsonObject.getString("customerId");
			if (jsonObject.has("paymentId"))
				this.paymentId = jsonObject.getString("paymentId");
			if (jsonObject.has("paymentStatusCode"))
				this.paymentStatusCode = jsonObject.getString("paymentStatusCode");
			if (jsonObject.has("paymentStatusDate"))
				this.paymentStatusDate = jsonObject.getString("paymentStatusDate");
			if (jsonObject.has("virtualCurrencyAmount"))
				this.virtualCurrencyAmount = jsonObject.getString("virtualCurrencyAmount");
		} catch (Exception e) {
		}

	}

	private String getPaymentId() {
		return paymentId;
	}

	public final String getCurrencyCode() {
		return currencyCode;
	}

	public final long getAmount() {
		return amount;
	}

	public final String getPaymentStatusCode() {
		return paymentStatusCode;
	}

	private String getPaymentStatusDate() {
		return paymentStatusDate;
	}

	private int getChannelId() {
		return channelId;
	}

	private String getCustomerId() {
		return customerId;
	}

	private void putFields(HashMap<String, String> map) {
		if (map != null) {
			if (!TextUtils.isEmpty(paymentId))
				map.put("paymentId", paymentId);
			if (!TextUtils.isEmpty(currencyCode))
				map.put("currencyCode", currencyCode);
			// amount is always written; channelId only when it is positive, so a parsed 0 and an
			// absent key both leave it out.
			map.put("amount", amount + "");
			if (channelId > 0)
				map.put("channelId", channelId + "");
			if (!TextUtils.isEmpty(paymentStatusCode))
				map.put("paymentStatusCode", paymentStatusCode);
			if (!TextUtils.isEmpty(paymentStatusDate))
				map.put("paymentStatusDate", paymentStatusDate);
			if (!TextUtils.isEmpty(virtualCurrencyAmount))
				map.put("virtualCurrencyAmount", virtualCurrencyAmount);
			if (!TextUtils.isEmpty(customerId))
				map.put("customerId", customerId);
		}
	}

	/**
	 * Writes the same fields as putFields except paymentStatusCode. virtualCurrencyAmount is kept
	 * as a string and stored here as a double, so "12.50" becomes 12.5; a non-numeric string makes
	 * Double.parseDouble throw NumberFormatException out of this method.
	 */
	public final void toBundle(Bundle bundle) {
		if (bundle != null) {
			bundle.putLong("amount", amount);
			if (channelId > 0)
				bundle.putInt("channelId", channelId);
			if (!TextUtils.isEmpty(currencyCode))
				bundle.putString("currencyCode", currencyCode);
			if (!TextUtils.isEmpty(customerId))
				bundle.putString("customerId", customerId);
			if (!TextUtils.isEmpty(paymentId))
				bundle.putString("paymentId", paymentId);
			if (!TextUtils.isEmpty(paymentStatusDate))
				bundle.putString("paymentStatusDate", paymentStatusDate);
			if (!TextUtils.isEmpty(virtualCurrencyAmount))
				bundle.putDouble("virtualCurrencyAmount", Double.parseDouble(virtualCurrencyAmount));
		}
	}

	@Override
	public final HashMap<String, String> getParams() {
		HashMap<String, String> map = null;
		try {
			// Any exception from the base map or from putFields is printed and turns the result
			// into null.
			map = super.getParams();
			putFields(map);
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	@Override
	public final HashMap<String, String> getFullParams() {
		HashMap<String, String> map = null;
		try {
			map = super.getFullParams();
			putFields(map);
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	/**
	 * Unlike getFullParams, this method catches no exception raised while encoding, and a null map
	 * from getFullParams is passed to encodeParams as is.
	 */
	@Override
	public final String toEncodedString() {
		return encodeParams(getFullParams());
	}

}
