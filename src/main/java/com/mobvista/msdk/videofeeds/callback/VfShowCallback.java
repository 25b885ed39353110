package com.mobvista.msdk.videofeeds.callback;

/**
 * Hears what happens to a shown video feeds ad: it failed, it showed, it was clicked, or it was
 * closed (whether the video was watched to the end, and the reward that earns).
 */
public interface VfShowCallback {

	void notifyFailed(String error);

	void notifyShow();

	void notifyClick(String unitId);

	/**
	 * isCompleteView is true only when playback reached its end before the close.
	 */
	void notifyClose(boolean isCompleteView, String rewardName, float rewardAmount);
}
