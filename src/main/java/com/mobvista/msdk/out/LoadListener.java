package com.mobvista.msdk.out;

/**
 * Hears how an app wall tab's load ended.
 */
public interface LoadListener {

	void onLoadSucceed();

	/**
	 * msg is the reason the tab's load failed.
	 */
	void onLoadFaild(String msg);
}
