package com.mobvista.msdk.base.adapter;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.out.AdapterListener;
import com.mobvista.msdk.out.Campaign;

import java.util.Collections;

/**
 * Loads an AdMob native ad as a campaign of type 6, whose subtype tells an app install ad
 * ("admob_type") from a content ad ("admob_content").
 */
public class AdmobAdapter {

	private AdLoader loader;

	private String formats;

	/** formats: "install", "content" or "both". */
	public boolean init(Context context, String adUnitId, String formats) {
		// Without a context or unit, init fails and loadAd then returns false.
		if (context == null || adUnitId == null) {
			return false;
		}
		this.formats = formats;
		loader = new AdLoader(context, adUnitId);
		return true;
	}

	public boolean loadAd(final AdapterListener listener) {
		if (loader == null) {
			return false;
		}
		loader.loadAd(new AdLoader.Listener() {
			@Override
			public void onAdLoaded(NativeAd ad) {
				boolean install = ad instanceof NativeAppInstallAd;
				// Only "content" refuses install ads and only "install" refuses content ads;
				// "both" or any other value takes either.
				if (install ? "content".equals(formats) : "install".equals(formats)) {
					listener.onError("unwanted ad format");
					return;
				}
				CampaignEx campaign = new CampaignEx();
				campaign.setAppName(ad.getHeadline());
				campaign.setAppDesc(ad.getBody());
				campaign.setIconUrl(ad.getIconUrl());
				campaign.setImageUrl(ad.getImageUrl());
				campaign.setAdCall(ad.getCallToAction());
				campaign.setType(6);
				// The subtype is the only mark of which AdMob format the campaign came from.
				campaign.setSubType(install ? "admob_type" : "admob_content");
				campaign.setNativead(ad);
				// One ad per load, as a one-element list.
				listener.onAdLoaded(Collections.<Campaign>singletonList(campaign));
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				listener.onError("admob error " + errorCode);
			}
		});
		return true;
	}
}
