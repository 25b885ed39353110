/*
 * Carries a payment id on top of a BaseRequest so it can be turned into parameter maps, an encoded
 * string or a Bundle. The id comes either directly or from a Bundle's "paymentId" entry. Every
 * output path adds it only when it is non-empty.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

public final class ConfirmRequest extends BaseRequest {

	private String paymentId;

	public ConfirmRequest(BaseRequest baseRequest, String paymentId) {
		super(baseRequest);
		this.paymentId = paymentId;
	}

	/**
	 * bundle must be non-null; a missing "paymentId" key leaves the id null, so it is later left
	 * out of every output.
	 */
	public ConfirmRequest(BaseRequest baseRequest, Bundle bundle) {
		super(baseRequest);
		this.paymentId = bundle.getString("paymentId");
	}

	private void putFields(HashMap<String, String> map) {
		if (map != null && !TextUtils.isEmpty(paymentId)) {
			map.put("paymentId", paymentId);
		}
	}

	public final void toBundle(Bundle bundle) {
		if (bundle != null) {
			if (!TextUtils.isEmpty(getReferenceId()))
				bundle.putString("referenceId", getReferenceId());
			if (!TextUtils.isEmpty(paymentId))
				bundle.putString("paymentId", paymentId);
		}
	}

	/**
	 * Starts from getBaseParams, not getParams; any exception while building prints a stack trace
	 * and returns null rather than a partial map.
	 */
	@Override
	public final HashMap<String, String> getParams() {
		HashMap<String, String> map = null;
		try {
			map = super.getBaseParams();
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
			map = super.getBaseFullParams();
			putFields(map);
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	/**
	 * An exception during encoding is caught and gives null.
	 */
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
}
