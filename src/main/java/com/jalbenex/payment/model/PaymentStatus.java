/*
 * Parses a JSON payment status, including the short code, MO text and verification code. Fields
 * are read only when their key is present, and parsing stops silently at the first JSON error. In
 * sandbox mode getShortCode and getMoText replace the parsed values with fixed pairs chosen by
 * test subscriber number; otherwise they return what was parsed. getParams, getFullParams and
 * toEncodedString write every non-empty field into the maps that BaseRequest builds.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import com.jalbenex.payment.flow.BasePayment;

public final class PaymentStatus extends BaseRequest {
	private String paymentId;
	private String currencyCode;
	private long amount;
	private String carrierCode;
	private String msisdn;
	private String orderId;
	private String shortCode;
	private String moText;
	private String verificationCode;

	/**
	 * The three short codes pair with the three MO texts below by the suffixes A, B and C.
	 * getShortCode and getMoText pick the same suffix for the same test number, so a pair must
	 * stay aligned when either value changes.
	 */
	private final static String shortCodeTelcoA = "10010";
	private final static String shortCodeTelcoB = "10086";
	private final static String shortCodeTelcoC = "10001";
	private final static String moTextTelcoA = "102";
	private final static String moTextTelcoB = "hf";
	private final static String moTextTelcoC = "103";

	public PaymentStatus(String response) {
		super(response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("paymentId"))
				this.paymentId = jsonObject.getString("paymentId");
			if (jsonObject.has("currencyCode"))
				this.currencyCode = jsonObject.getString("currencyCode");
			if (jsonObject.has("amount"))
				this.amount = jsonObject.getLong("amount");
			if (jsonObject.has("carrierCode"))
				this.carrierCode = jsonObject.getString("carrierCode");
			if (jsonObject.has("msisdn"))
				this.msisdn = jsonObject.getString("msisdn");
			// Both spellings of the key are accepted; when both are present the "msIsdn" value
			// wins because it is read second.
			if (jsonObject.has("msIsdn"))
				this.msisdn = jsonObject.getString("msIsdn");
			if (jsonObject.has("orderId"))
				this.orderId = jsonObject.getString("orderId");
			if (jsonObject.has("shortCode"))
				this.shortCode = jsonObject.getString("shortCode");
			if (jsonObject.has("moText"))
				this.moText = jsonObject.getString("moText");
			if (jsonObject.has("verificationCode"))
				this.verificationCode = jsonObject.getString("verificationCode");
		} catch (Exception e) {
		}
	}

	public final String getPaymentId() {
		return paymentId;
	}

	private String getCurrencyCode() {
		return currencyCode;
	}

	private long getAmount() {
		return amount;
	}

	private String getCarrierCode() {
		return carrierCode;
	}

	private String getMsisdn() {
		return msisdn;
	}

	private static String noValue() {
		return null;
	}

	private void putFields(HashMap<String, String> map) {
		if (map != null) {
			// amount is always written, as "0" when the response had none.
			map.put("amount", amount + "");
			if (!TextUtils.isEmpty(currencyCode))
				map.put("currencyCode", currencyCode);
			if (!TextUtils.isEmpty(paymentId))
				map.put("paymentId", paymentId);
			if (!TextUtils.isEmpty(carrierCode))
				map.put("carrierCode", carrierCode);
			if (!TextUtils.isEmpty(msisdn))
				map.put("msisdn", msisdn);
			if (!TextUtils.isEmpty(orderId))
				map.put("orderId", orderId);
			if (!TextUtils.isEmpty(shortCode))
				map.put("shortCode", shortCode);
			if (!TextUtils.isEmpty(moText))
				map.put("moText", moText);
			if (!TextUtils.isEmpty(verificationCode))
				map.put("verificationCode", verificationCode);
		}
	}

	/**
	 * Carries only amount, paymentId and currencyCode; other fields are reached through the
	 * getters or the parameter maps.
	 */
	private void toBundle(Bundle bundle) {
		if (bundle != null) {
			bundle.putLong("amount", amount);
			if (!TextUtils.isEmpty(paymentId))
				bundle.putString("paymentId", paymentId);
			if (!TextUtils.isEmpty(currencyCode))
				bundle.putString("currencyCode", currencyCode);
		}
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

	public final String getOrderId() {
		return orderId;
	}

	/**
	 * Example: in sandbox with msisdn "32345678" this returns the B short code. With any other
	 * number, or outside sandbox, it returns the parsed shortCode, which may be null.
	 */
	public final String getShortCode() {
		// Sandbox test numbers map to fixed short codes
		if (BasePayment.isSandbox())
			if ("22345678".equals(msisdn))
				return shortCodeTelcoA;
			else if ("32345678".equals(msisdn))
				return shortCodeTelcoB;
			else if ("42345678".equals(msisdn))
				return shortCodeTelcoC;

		return shortCode;
	}

	/**
	 * Must test the same numbers in the same order as getShortCode, so each test number yields a
	 * matching short code and MO text.
	 */
	public final String getMoText() {
		if (BasePayment.isSandbox()) {
			if ("22345678".equals(msisdn))
				return moTextTelcoA;
			else if ("32345678".equals(msisdn))
				return moTextTelcoB;
			else if ("42345678".equals(msisdn))
				return moTextTelcoC;
		}

		return moText;
	}

	public final String getVerificationCode() {
		return verificationCode;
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

	@Override
	public final String toEncodedString() {
		return encodeParams(getFullParams());
	}

}
