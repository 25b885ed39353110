package com.mobvista.msdk.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 of a text, as 32 lower-case hex digits.
 */
public class CommonMD5 {

	public static String getMD5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			// A null text is hashed as the string "null". "%02x" keeps leading zeros, so byte 0x0a
			// becomes "0a".
			for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Any failure gives "" instead of a hash.
			return "";
		}
	}
}
