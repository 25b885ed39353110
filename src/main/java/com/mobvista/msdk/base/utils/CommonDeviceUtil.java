package com.mobvista.msdk.base.utils;

/**
 * What the SDK reads of the device.
 */
public class CommonDeviceUtil {

	/**
	 * The Google advertising id. It comes from Google Play services, which this build does not
	 * include, so there is none (null).
	 */
	public static String getGoogleAdId() {
		return null;
	}
}
