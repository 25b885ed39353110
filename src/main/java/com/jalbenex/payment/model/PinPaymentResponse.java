/*
 * Parses the JSON result of a PIN payment into fields and turns them into parameter maps, an
 * encoded string or a Bundle. Parsing follows the same pattern as PaymentStatusUpdate: keys are
 * read only when present, the status date is cut to whole seconds plus "Z", and the first JSON
 * error silently ends parsing. virtualCurrencyAmount is parsed and carried in the Bundle, but not
 * in the parameter maps.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import com.jalbenex.payment.utils.LogUtil;

public final class PinPaymentResponse extends BaseRequest {
	private String paymentId;
	private String currencyCode;
	private long amount;
	private String paymentStatusCode;
	private String paymentStatusDate;
	private String customerId;
	private String virtualCurrencyAmount;

	/**
	 * A response that is not valid JSON leaves every field at 0 or null, while the raw string
	 * still reaches the BaseRequest constructor.
	 */
	public PinPaymentResponse(String response) {
		super(response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("paymentId"))
				this.paymentId = jsonObject.getString("paymentId");
			if (jsonObject.has("currencyCode"))
				this.currencyCode = jsonObject.getString("currencyCode");
			if (jsonObject.has("amount"))
				this.amount = jsonObject.getLong("amount");
			if (jsonObject.has("paymentStatusCode"))
				this.paymentStatusCode = jsonObject.getString("paymentStatusCode");
			if (jsonObject.has("paymentStatusDate")) {
				this.paymentStatusDate = jsonObject.getString("paymentStatusDate");
				// Example: "10:15:30.250Z" is stored as "10:15:30Z", and a date without a dot is
				// kept whole.
				int index = paymentStatusDate.indexOf(".");
				if (index > 0)
					this.paymentStatusDate = paymentStatusDate.substring(0, index) + "Z";
				LogUtil.error("=====update date===", paymentStatusDate);
			}
			if (jsonObject.has("customerId"))
				this.customerId = jsonObject.getString("customerId");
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

	private static String noValue() {
		return null;
	}

	private void putFields(HashMap<String, String> map) {
		if (map != null) {
			if (!TextUtils.isEmpty(paymentId))
				map.put("paymentId", paymentId);
			if (!TextUtils.isEmpty(currencyCode))
				map.put("currencyCode", currencyCode);
			// amount is always written, as "0" when it is missing.
			map.put("amount", "" + amount);
			if (!TextUtils.isEmpty(paymentStatusCode))
				map.put("paymentStatusCode", paymentStatusCode);
			if (!TextUtils.isEmpty(paymentStatusDate))
				map.put("paymentStatusDate", paymentStatusDate);
			if (!TextUtils.isEmpty(customerId))
				map.put("customerId", customerId);
		}
	}

	/**
	 * amount is always written and the other fields only when non-empty; the status code and
	 * customer id are not written. virtualCurrencyAmount becomes a double ("7.5" gives 7.5), and a
	 * non-numeric string makes Double.parseDouble throw out of this method.
	 */
	public final void toBundle(Bundle bundle) {
		if (bundle != null) {
			bundle.putLong("amount", amount);
			if (!TextUtils.isEmpty(paymentId))
				bundle.putString("paymentId", paymentId);
			if (!TextUtils.isEmpty(currencyCode))
				bundle.putString("currencyCode", currencyCode);
			if (!TextUtils.isEmpty(paymentStatusDate))
				bundle.putString("paymentStatusDate", paymentStatusDate);
			if (!TextUtils.isEmpty(virtualCurrencyAmount))
				bundle.putDouble("virtualCurrencyAmount", Double.parseDouble(virtualCurrencyAmount));
		}
	}

	/**
	 * Any exception from the base map or from putFields is printed and the result becomes null.
	 */
	@Override
	public final HashMap<String, String> getParams() {
		HashMap<String, String> map = null;
		try {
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
	 * This method catches no exception from encoding.
	 */
	@Override
	public final String toEncodedString() {
		return encodeParams(getFullParams());
	}

}
