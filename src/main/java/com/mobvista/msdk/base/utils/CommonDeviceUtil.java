package com.mobvista.msdk.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.TimeZone;

/**
 * What the SDK reads of the device and the app. A value the device does not give is "" (or -1).
 */
public class CommonDeviceUtil {

	/**
	 * The Google advertising id. It comes from Google Play services, which this build does not
	 * include, so there is none (null).
	 */
	public static String getGoogleAdId() {
		return null;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Any failure, such as an unknown package, gives null. The callers turn that into "" or -1.
	 */
	private static PackageInfo packageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context, context.getPackageName());
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context, context.getPackageName());
		return info == null ? -1 : info.versionCode;
	}

	/** The version of Google Play services, "" when it is not installed. */
	public static String getGoogleVersion(Context context) {
		PackageInfo info = packageInfo(context, "com.google.android.gms");
		// The Play services versionCode as text.
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	/** The screen orientation (Configuration.ORIENTATION_*). */
	public static int orientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getPhoneBrand() {
		return Build.BRAND;
	}

	/**
	 * Gives the MCC then the MNC digits. For example, "310260" splits into MCC "310" and MNC
	 * "260".
	 */
	private static String simOperator(Context context) {
		String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		return operator == null ? "" : operator;
	}

	public static String getMCC(Context context) {
		String operator = simOperator(context);
		// Fewer than 3 digits gives "".
		return operator.length() >= 3 ? operator.substring(0, 3) : "";
	}

	public static String getMNC(Context context) {
		String operator = simOperator(context);
		// Exactly 3 digits also gives "", as no MNC follows.
		return operator.length() > 3 ? operator.substring(3) : "";
	}

	/** The active network's type (ConnectivityManager.TYPE_*), -1 when offline. */
	public static int getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A network that is present but not connected counts as offline.
		return info == null || !info.isConnected() ? -1 : info.getType();
	}

	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	public static String getDefaultUserAgent_UI() {
		// The system http.agent property, or "" when it is unset.
		return System.getProperty("http.agent", "");
	}

	public static int getDisplayW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayH(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** The IMEI, "" when the app may not read it. */
	public static String getIMEI(Context context) {
		// Reading the IMEI throws without the phone-state permission. That is caught and gives "".
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		try {
			// The application context is used so that the Wi-Fi service is not tied to an
			// activity. Any failure gives "".
			String mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
