package com.jalbenex.payment.model;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * The result a payment flow hands back: a code ("A10000" on success) and its text, with the
 * payment's fields in the same bundle.
 */
public final class PaymentResult {
	public String code;
	public String info;
	private final Bundle bundle = new Bundle();

	public PaymentResult(String code, String info) {
		setError(code, info);
	}

	public final void setError(String code, String info) {
		this.code = code;
		this.info = info;
	}

	/**
	 * Takes the code and message of a server error answer; text that is not such an answer
	 * becomes "A10004".
	 */
	public final void setBody(String body) {
		try {
			JSONObject json = new JSONObject(body);
			// An answer without "code" counts as not an error answer; "message" may be absent.
			setError(json.getString("code"), json.optString("message"));
		} catch (Exception e) {
			setError("A10004", body);
		}
	}

	/**
	 * Drops the payment fields a server answer put in, keeping which request it was.
	 */
	public final void clear() {
		String referenceId = bundle.getString("referenceId");
		String customerId = bundle.getString("customerId");
		// Both keys are put back even when absent, as null; "result" and "resultInfo" return on
		// the next getBundle.
		bundle.clear();
		bundle.putString("referenceId", referenceId);
		bundle.putString("customerId", customerId);
	}

	public final Bundle getBundle() {
		// These are rewritten on every call, so the bundle always holds the latest setError.
		bundle.putString("result", code);
		bundle.putString("resultInfo", info);
		return bundle;
	}
}
