package com.jalbenex.payment.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalbenex.payment.utils.RequestSigner;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * The fields every request and answer of the payment API shares: the application, the reference
 * id, the operator, a timestamp and the signature made with the application's secret.
 */
public class BaseRequest {
	/**
	 * These are static, one application for all requests. setApplication must run before any
	 * request is signed or any answer is checked.
	 */
	private static String secret;
	private static String applicationCode;

	private String referenceId;
	private String operator;
	/**
	 * Seconds since the epoch, taken when the object is built; a parsed answer replaces it with
	 * its own.
	 */
	private String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
	private String signature;

	/** Keeps the application's secret key and code for all requests. */
	public static void setApplication(String secretKey, String appCode) {
		secret = secretKey;
		applicationCode = appCode;
	}

	public static String getSecret() {
		return secret;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** A request for the order in the bundle ("referenceId"). */
	public BaseRequest(Bundle bundle) {
		referenceId = bundle.getString("referenceId");
	}

	/** A new request for the same order and operator. */
	public BaseRequest(BaseRequest baseRequest) {
		referenceId = baseRequest.referenceId;
		operator = baseRequest.operator;
	}

	/** The shared fields of a server answer; a parse failure leaves them unset. */
	public BaseRequest(String response) {
		try {
			JSONObject json = new JSONObject(response);
			referenceId = json.optString("referenceId", null);
			operator = json.optString("operator", null);
			timestamp = json.optString("timestamp", null);
			signature = json.optString("signature", null);
		} catch (Exception e) {
		}
	}

	public final String getReferenceId() {
		return referenceId;
	}

	public final String getOperator() {
		return operator;
	}

	public final void setOperator(String operator) {
		this.operator = operator;
	}

	public final String getTimestamp() {
		return timestamp;
	}

	public final String getSignature() {
		return signature;
	}

	/** Whether this answer carries the signature of the application's secret. */
	public final boolean isSigned() {
		// An answer's signature covers only its operator.
		return RequestSigner.verify(operator, secret, signature);
	}

	public HashMap<String, String> getBaseParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("applicationCode", applicationCode);
		// An empty referenceId is left out rather than sent blank.
		if (!TextUtils.isEmpty(referenceId))
			map.put("referenceId", referenceId);
		map.put("timestamp", timestamp);
		return map;
	}

	public HashMap<String, String> getParams() {
		HashMap<String, String> map = getBaseParams();
		if (!TextUtils.isEmpty(operator))
			map.put("operator", operator);
		return map;
	}

	public HashMap<String, String> getBaseFullParams() {
		HashMap<String, String> map = getBaseParams();
		// Both signatures cover the operator and timestamp, though the base params do not carry
		// the operator.
		map.put("signature", RequestSigner.sign(operator, timestamp, secret));
		return map;
	}

	public HashMap<String, String> getFullParams() {
		HashMap<String, String> map = getParams();
		map.put("signature", RequestSigner.sign(operator, timestamp, secret));
		return map;
	}

	/** The params as form data, in key order. */
	protected final String encodeParams(HashMap<String, String> params) {
		StringBuilder builder = new StringBuilder();
		// TreeMap sorts the keys, so the same params always encode alike, e.g.
		// applicationCode=..&referenceId=..&signature=..&timestamp=..
		for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
			if (builder.length() > 0)
				builder.append('&');
			builder.append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
		}
		return builder.toString();
	}

	public String toEncodedString() {
		return encodeParams(getFullParams());
	}
}
