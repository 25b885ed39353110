/*
 * Builds the request that submits a verification code for a payment. It copies the payment id and
 * verification code from a parsed PaymentStatus and hands that status to the BaseRequest
 * constructor. It then adds both values, plus the client info, to the base maps when they are
 * present.
 */
package com.jalbenex.payment.model;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class PaymentVerification extends BaseRequest {
	private String paymentId;
	private String verificationCode;
	private JSONObject clientInfo;

	private PaymentVerification(PaymentStatus paymentStatus, JSONObject clientInfo) {
		super(paymentStatus);
		this.clientInfo = clientInfo;
		paymentId = paymentStatus.getPaymentId();
		verificationCode = paymentStatus.getVerificationCode();
	}

	private static void noOp() {
	}

	private void putFields(HashMap<String, String> map) {
		if (map != null) {
			if (!TextUtils.isEmpty(paymentId))
				map.put("paymentId", paymentId);
			if (!TextUtils.isEmpty(verificationCode))
				map.put("verificationCode", verificationCode);
			// clientInfo is sent as the JSON text from its toString.
			if (clientInfo != null)
				map.put("clientInfo", clientInfo.toString());
		}
	}

	/**
	 * Any failure while building the map yields null instead of a partial map.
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
	 * An exception while encoding is caught and yields null.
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
