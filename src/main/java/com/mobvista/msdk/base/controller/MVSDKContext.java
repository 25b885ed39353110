package com.mobvista.msdk.base.controller;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The SDK's shared state: the application context, and the app id and key the app was given.
 * The app sets them before it uses any ad format.
 */
public class MVSDKContext {

	private static MVSDKContext instance;

	private Context mContext;

	private String appId;

	private String appKey;

	public static synchronized MVSDKContext getInstance() {
		if (instance == null) {
			instance = new MVSDKContext();
		}
		return instance;
	}

	public Context getContext() {
		return mContext;
	}

	/** Keeps the application context, so an Activity passed in is not held. */
	public void setmContext(Context context) {
		mContext = context.getApplicationContext();
	}

	/** The device's last known location, or null when none is known or allowed. */
	public Location getLocation() {
		try {
			LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
