package com.mobvista.msdk.out;

import java.util.List;

/**
 * What another network's adapter tells the SDK: its ads loaded (one by one, or as frames), an
 * error, or a click.
 */
public interface AdapterListener {

	/**
	 * Ads loaded one by one come here, and frames come through onFrameAdLoaded.
	 */
	void onAdLoaded(List<Campaign> campaigns);

	void onError(String msg);

	void onFrameAdLoaded(List<Frame> frames);

	void onAdClicked(Campaign campaign);
}
