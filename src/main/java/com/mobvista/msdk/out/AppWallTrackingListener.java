package com.mobvista.msdk.out;

/**
 * Hears an app wall click leave for the campaign's URL.
 */
public interface AppWallTrackingListener {

	/**
	 * Called with the clicked campaign and the URL its redirection goes to.
	 */
	void onStartRedirection(Campaign campaign, String url);
}
