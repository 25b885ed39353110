package com.jalbenex.payment.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests and checks answers with the application's secret key (HMAC-SHA256, lower-case
 * hex). A request signs its operator and timestamp; an answer signs the operator it echoes.
 */
public final class RequestSigner {

	public static String sign(String operator, String timestamp, String secret) {
		// The parts are joined with no separator, and a null part counts as empty.
		return hmac(secret, nonNull(operator) + nonNull(timestamp));
	}

	public static boolean verify(String operator, String secret, String signature) {
		// A null signature never verifies. equals is case-sensitive, so only lower-case hex
		// matches.
		return signature != null && signature.equals(hmac(secret, nonNull(operator)));
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	private static String hmac(String secret, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(nonNull(secret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			// Any JCA failure surfaces as an unchecked exception, not as a false check.
			throw new IllegalStateException(e);
		}
	}
}
