package com.mobvista.msdk.base.entity;

/**
 * A click on an offer of the wall: the offer, its unit, the host that answers its reward, and the
 * click id that host knows it by.
 */
public class OfferWallClick {

	private final String campaignId;

	private final String unitId;

	private final String host;

	private final String clickId;

	/**
	 * All fields are final, so a click never changes. Values are kept as given, null included.
	 */
	public OfferWallClick(String campaignId, String unitId, String host, String clickId) {
		this.campaignId = campaignId;
		this.unitId = unitId;
		this.host = host;
		this.clickId = clickId;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public String getUnitId() {
		return unitId;
	}

	public String getHost() {
		return host;
	}

	public String getClickId() {
		return clickId;
	}
}
