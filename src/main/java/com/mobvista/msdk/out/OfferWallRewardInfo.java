package com.mobvista.msdk.out;

/**
 * A reward granted for an offer: its name and amount.
 */
public class OfferWallRewardInfo {

	/**
	 * Both fields are set only in the constructor, so an instance never changes.
	 */
	private final String rewardName;

	private final int rewardAmount;

	public OfferWallRewardInfo(String rewardName, int rewardAmount) {
		this.rewardName = rewardName;
		this.rewardAmount = rewardAmount;
	}

	public String getRewardName() {
		return rewardName;
	}

	public int getRewardAmount() {
		return rewardAmount;
	}
}
