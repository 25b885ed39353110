/*
 * Holds a PIN-based payment request: a code and PIN that are set later, plus currency, description
 * and customer id taken from a Bundle. Its parameter maps add these fields and a fixed channel id
 * to the BaseRequest maps. toBundle passes on only the reference id and customer id. Unlike
 * PaymentRequest, it has no amount field.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class PinPaymentRequest extends BaseRequest {
	private String code;
	private String pin;
	private String currencyCode;
	private String customerId;
	private String description;
	/**
	 * Sent as channelId "4" on every request this class builds.
	 */
	private static final int pinChannelId = 4;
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

	/**
	 * Unlike PaymentRequest, currencyCode has no default and comes only from the Bundle, so a
	 * missing key leaves it out of the maps.
	 */
	public PinPaymentRequest(BaseRequest baseRequest, Bundle bundle, JSONObject clientInfo) {
		super(baseRequest);
		this.clientInfo = clientInfo;
		this.currencyCode = bundle.getString("currencyCode");
		this.description = bundle.getString("description");
		this.customerId = bundle.getString("customerId");
	}

	private void putFields(HashMap<String, String> map) {
		if (map != null) {
			if (!TextUtils.isEmpty(description))
				map.put("description", description);
			if (!TextUtils.isEmpty(customerId))
				map.put("customerId", customerId);
			if (!TextUtils.isEmpty(code))
				map.put("code", code);
			// code and pin stay null, and so are left out, until setCodeAndPin is called before
			// the maps are built.
			if (!TextUtils.isEmpty(pin))
				map.put("pin", pin);
			if (!TextUtils.isEmpty(currencyCode))
				map.put("currencyCode", currencyCode);
			map.put("channelId", pinChannelId + "");
			if (clientInfo != null)
				map.put("clientInfo", clientInfo.toString());
		}
	}

	public final void setCodeAndPin(String code, String pin) {
		this.pin = pin;
		this.code = code;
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

	public final String getDescription() {
		// A null or empty description falls back to a fixed label.
		return TextUtils.isEmpty(description) ? "MOL Pin Input" : description;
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
