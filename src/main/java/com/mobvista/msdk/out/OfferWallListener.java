package com.mobvista.msdk.out;

/**
 * What the offer wall tells the app.
 */
public interface OfferWallListener {

	void onOfferWallLoadSuccess();

	void onOfferWallLoadFail(String error);

	void onOfferWallOpen();

	void onOfferWallShowFail(String error);

	void onOfferWallAdClick();

	void onOfferWallClose();

	/**
	 * name and amount belong to one granted reward.
	 */
	void onOfferWallCreditsEarned(String name, int amount);
}
