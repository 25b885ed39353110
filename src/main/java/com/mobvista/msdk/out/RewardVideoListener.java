package com.mobvista.msdk.out;

/**
 * What a reward video tells its listener: loaded or not, shown or not, clicked, and closed
 * (whether the video was watched to the end, and the reward that earns).
 */
public interface RewardVideoListener {

	void onVideoLoadSuccess(String unitId);

	void onVideoLoadFail(String error);

	void onAdShow();

	/**
	 * The reward name and amount come with every close. isCompleteView tells whether the video was
	 * watched to the end.
	 */
	void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);

	void onVideoAdClicked(String unitId);

	void onShowFail(String error);
}
