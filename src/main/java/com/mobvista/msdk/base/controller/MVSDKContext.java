package com.mobvista.msdk.base.controller;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.mobvista.msdk.base.entity.InstallApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's shared state: the application context, and the app id and key the app was given.
 * The app sets them before it uses any ad format.
 */
public class MVSDKContext {

	private static MVSDKContext instance;

	/** The campaigns whose apps were found installed. */
	private static final List<InstallApp> installedCampaigns = new CopyOnWriteArrayList<InstallApp>();

	private Context mContext;

	private String appId;

	private String appKey;

	public static synchronized MVSDKContext getInstance() {
		if (instance == null) {
			instance = new MVSDKContext();
		}
		return instance;
	}

	public static List<InstallApp> getInstalledCampaignList() {
		return installedCampaigns;
	}

	/** Takes in the apps just added to the installed list, each campaign once. */
	public void addInstallApp() {
		Set<String> seen = new HashSet<String>();
		// The loop walks a snapshot of the copy-on-write list, so removing inside it cannot throw.
		for (InstallApp app : installedCampaigns) {
			// A campaign id already seen marks a repeat, which is removed.
			if (!seen.add(app.getCampaignId())) {
				installedCampaigns.remove(app);
			}
		}
	}

	/** The ids of the campaigns whose apps are installed. */
	public List<Long> getCampaignIds() {
		List<Long> ids = new ArrayList<Long>();
		for (InstallApp app : installedCampaigns) {
			try {
				// Campaign ids that are not numbers are left out.
				ids.add(Long.parseLong(app.getCampaignId()));
			} catch (NumberFormatException e) {
			}
		}
		return ids;
	}

	public String getPackageName() {
		// setmContext must be called first.
		return mContext.getPackageName();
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
			// Any exception, such as a denied location permission, ends in null.
			LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			// Enabled providers only; the first with a fix is returned, however old.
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
