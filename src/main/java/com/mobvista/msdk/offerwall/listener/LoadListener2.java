package com.mobvista.msdk.offerwall.listener;

/**
 * Hears how an offer wall load ended.
 */
public interface LoadListener2 {

	void onLoadSuccess();

	/**
	 * A message for people rather than a code. An answer with no offers gives "no offers
	 * available".
	 */
	void onLoadFail(String error);
}
