package com.mobvista.msdk.videofeeds.callback;

/**
 * Hears how a video feeds load ended.
 */
public interface VfLoadListener {

	void onLoadSuccess();

	/**
	 * error is a text for the app.
	 */
	void onLoadFailed(String error);
}
