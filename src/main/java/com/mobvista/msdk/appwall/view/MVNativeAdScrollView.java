package com.mobvista.msdk.appwall.view;

import android.content.Context;

import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdsManager;

/**
 * The wall's row of Facebook ads, each drawn by the provider.
 */
public class MVNativeAdScrollView extends NativeAdScrollView {

	public MVNativeAdScrollView(Context context, NativeAdsManager manager, AdViewProvider provider, int count) {
		// count is how many ads the row shows, handed to NativeAdScrollView as is.
		super(context, manager, provider, count);
	}
}
