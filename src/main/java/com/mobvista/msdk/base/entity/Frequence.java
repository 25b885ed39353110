package com.mobvista.msdk.base.entity;

/**
 * How often a campaign was shown and clicked since its timestamp, with its cap (fca impressions
 * within fcb seconds).
 */
public class Frequence {

	private String campaignID;

	/**
	 * 0 is read by FrequenceDao as no cap.
	 */
	private int fca;

	private int fcb;

	private int clickCount;

	private int impressionCount;

	/**
	 * In ms, the start of the fcb window. FrequenceDao drops the row once timestamp + fcb * 1000
	 * has passed.
	 */
	private long timestamp;

	public String getCampaignID() {
		return campaignID;
	}

	public void setCampaignID(String campaignID) {
		this.campaignID = campaignID;
	}

	public int getFca() {
		return fca;
	}

	public void setFca(int fca) {
		this.fca = fca;
	}

	public int getFcb() {
		return fcb;
	}

	public void setFcb(int fcb) {
		this.fcb = fcb;
	}

	public int getClickCount() {
		return clickCount;
	}

	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}

	public int getImpressionCount() {
		return impressionCount;
	}

	public void setImpressionCount(int impressionCount) {
		this.impressionCount = impressionCount;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
