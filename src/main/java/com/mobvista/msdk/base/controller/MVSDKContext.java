package com.mobvista.msdk.base.controller;

import android.content.Context;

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
