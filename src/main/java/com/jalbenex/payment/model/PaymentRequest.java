/*
 * Holds the fields of a payment request: amount, currency, subscriber number, customer,
 * description, carrier and client info. The constructor fills amount, description and customer id
 * from a Bundle, and msisdn and carrierCode come later through setters. getParams and
 * getFullParams add these fields to the maps that BaseRequest builds, and toEncodedString encodes
 * the full map. toBundle passes on only the reference id and customer id.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import com.jalbenex.payment.flow.BasePayment;

public final class PaymentRequest extends BaseRequest {
	private long amount;
	/**
	 * Starts as "MYR" and only the private setCurrencyCode can change it, so this value is
	 * normally what gets sent.
	 */
	private String currencyCode = "MYR";
	private String msisdn;
	private String customerId;
	private String description;
	private String carrierCode;
	private JSONObject clientInfo;

	@Override
	public final String toEncodedString() {
		String string = null;
		try {
			string = encodeParams(getFullParams());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}

	private void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	/**
	 * Bundle.getLong gives 0 when "amount" is absent, and the string keys give null, which
	 * putFields later skips.
	 */
	public PaymentRequest(BaseRequest baseRequest, Bundle bundle, JSONObject clientInfo) {
		super(baseRequest);
		this.clientInfo = clientInfo;
		this.amount = bundle.getLong("amount");
		this.description = bundle.getString("description");
		this.customerId = bundle.getString("customerId");
	}

	/**
	 * Always false outside sandbox mode; in sandbox it compares msisdn with one fixed test number.
	 */
	public final boolean isTestMsisdn() {
		return BasePayment.isSandbox() && "12345678".equals(msisdn);
	}

	private void putFields(HashMap<String, String> map) {
		if (map != null) {
			if (!TextUtils.isEmpty(description))
				map.put("description", description);
			if (!TextUtils.isEmpty(customerId))
				map.put("customerId", customerId);
			if (!TextUtils.isEmpty(currencyCode))
				map.put("currencyCode", currencyCode);
			if (!TextUtils.isEmpty(carrierCode))
				map.put("carrierCode", carrierCode);
			if (!TextUtils.isEmpty(msisdn))
				map.put("msisdn", msisdn);
			// amount is always sent, even when it is 0; string concatenation turns 1500 into
			// "1500".
			map.put("amount", amount + "");		
			if (clientInfo != null)
				map.put("clientInfo", clientInfo.toString());
		}
	}

	public final void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public final void setAmount(long amount) {
		this.amount = amount;
	}

	public final void setCarrierCode(String carrierCode) {
		this.carrierCode = carrierCode;
	}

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

	public final void toBundle(Bundle bundle) {
		if (bundle != null) {
			if (!TextUtils.isEmpty(getReferenceId()))
				bundle.putString("referenceId", getReferenceId());
			if (!TextUtils.isEmpty(customerId))
				bundle.putString("customerId", customerId);
		}
	}

	public final long getAmount() {
		return amount;
	}

	public final String getCurrencyCode() {
		return currencyCode;
	}

	public final String getDescription() {
		// A null or empty description falls back to a fixed label.
		return TextUtils.isEmpty(description) ? "Easy2Pay Confirmation" : description;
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
}
