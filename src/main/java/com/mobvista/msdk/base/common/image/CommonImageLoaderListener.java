package com.mobvista.msdk.base.common.image;

import android.graphics.Bitmap;

/**
 * Hears whether an image loaded.
 */
public interface CommonImageLoaderListener {

	void onSuccessLoad(Bitmap bitmap, String url);

	/**
	 * failMsg is the exception text, or "not an image" when the data could not be decoded.
	 */
	void onFailedLoad(String url, String failMsg);
}
