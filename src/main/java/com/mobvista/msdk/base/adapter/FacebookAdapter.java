package com.mobvista.msdk.base.adapter;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.out.AdapterListener;
import com.mobvista.msdk.out.Campaign;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads Facebook native ads for a placement as campaigns of type 3.
 */
public class FacebookAdapter {

	/** Hears the loaded ads with their manager, for a row of them, or the error. */
	public interface OnLoadNativeAdScroViewListener {
		void onAdsLoaded(NativeAdsManager manager, List<CampaignEx> ads, int adCount);

		void onAdError(AdError adError);
	}

	private NativeAdsManager manager;

	private OnLoadNativeAdScroViewListener scrollViewListener;

	/** Up to frameNum ads of the placement. */
	public boolean init(Context context, String placementId, int frameNum) {
		// frameNum must be positive; it caps how many ads one load asks for.
		if (context == null || placementId == null || frameNum <= 0) {
			return false;
		}
		manager = new NativeAdsManager(context, placementId, frameNum);
		return true;
	}

	public void setOnLoadNativeAdScroViewListener(OnLoadNativeAdScroViewListener listener) {
		scrollViewListener = listener;
	}

	public boolean loadAd(final AdapterListener listener) {
		if (manager == null) {
			return false;
		}
		// Each loadAd replaces the manager's listener, so only the last caller's listeners hear.
		manager.setListener(new NativeAdsManager.Listener() {
			@Override
			public void onAdsLoaded() {
				List<CampaignEx> ads = new ArrayList<CampaignEx>();
				// Each unique ad is taken once; nextNativeAd hands them out in turn.
				for (int i = 0; i < manager.getUniqueNativeAdCount(); i++) {
					ads.add(toCampaign(manager.nextNativeAd()));
				}
				// The AdapterListener hears first, then the row listener with the same ads and
				// their count.
				listener.onAdLoaded(new ArrayList<Campaign>(ads));
				if (scrollViewListener != null) {
					scrollViewListener.onAdsLoaded(manager, ads, ads.size());
				}
			}

			@Override
			public void onAdError(AdError error) {
				// On error the order is reversed: the row listener first, then the
				// AdapterListener.
				if (scrollViewListener != null) {
					scrollViewListener.onAdError(error);
				}
				listener.onError(error.getErrorMessage());
			}
		});
		manager.loadAds();
		return true;
	}

	private static CampaignEx toCampaign(NativeAd nativeAd) {
		CampaignEx campaign = new CampaignEx();
		campaign.setId(nativeAd.getId());
		campaign.setAppName(nativeAd.getAdTitle());
		campaign.setAppDesc(nativeAd.getAdBody());
		campaign.setIconUrl(nativeAd.getAdIcon().getUrl());
		campaign.setImageUrl(nativeAd.getAdCoverImage().getUrl());
		campaign.setAdCall(nativeAd.getAdCallToAction());
		// Type 3 marks a Facebook campaign among the wall's sources.
		campaign.setType(3);
		campaign.setNativead(nativeAd);
		return campaign;
	}
}
