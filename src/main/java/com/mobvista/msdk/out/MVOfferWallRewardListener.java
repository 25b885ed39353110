package com.mobvista.msdk.out;

import java.util.List;

/**
 * Hears the rewards the offer wall's servers granted (null when the app's server hears them
 * instead).
 */
public interface MVOfferWallRewardListener {

	/**
	 * Each element is one granted reward, with its name and amount.
	 */
	void responseRewardInfo(List<OfferWallRewardInfo> rewards);
}
