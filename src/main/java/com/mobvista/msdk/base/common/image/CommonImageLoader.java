package com.mobvista.msdk.base.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the ads' images off the main thread and keeps them in memory; the listener hears on the
 * main thread.
 */
public class CommonImageLoader {

	private static CommonImageLoader instance;

	private final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * The context is not kept; one loader serves every caller.
	 */
	public static synchronized CommonImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new CommonImageLoader();
		}
		return instance;
	}

	public void load(final String url, final CommonImageLoaderListener listener) {
		// A cached image is delivered at once on the caller's thread, not posted to the main
		// thread.
		if (cache.containsKey(url)) {
			listener.onSuccessLoad(cache.get(url), url);
			return;
		}
		// One new thread per uncached load; two loads of the same URL before either ends both
		// fetch it.
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				String error = null;
				try (InputStream in = new URL(url).openStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					error = e.toString();
				}
				final Bitmap loaded = bitmap;
				// decodeStream gives null without throwing for data that is not an image.
				final String failMsg = bitmap == null && error == null ? "not an image" : error;
				if (loaded != null) {
					// Only successes are cached, so a failed URL is fetched again next time.
					cache.put(url, loaded);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null) {
							listener.onSuccessLoad(loaded, url);
						} else {
							listener.onFailedLoad(url, failMsg);
						}
					}
				});
			}
		}.start();
	}
}
