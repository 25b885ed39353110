package com.mobvista.msdk.base.entity;

/**
 * A campaign whose app is installed on the device.
 */
public class InstallApp {

	private final String campaignId;

	private final String packageName;

	/**
	 * Both values are kept as given, null included. Nothing here checks them.
	 */
	public InstallApp(String campaignId, String packageName) {
		this.campaignId = campaignId;
		this.packageName = packageName;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public String getPackageName() {
		return packageName;
	}
}
