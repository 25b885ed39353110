package com.mobvista.msdk.base.adapter;

import android.content.Context;

import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.out.AdapterListener;
import com.mobvista.msdk.out.Campaign;

import java.util.Collections;

import ru.mail.android.mytarget.nativeads.NativePromoAd;

/**
 * Loads a myTarget promo ad of a slot as a campaign of type 7.
 */
public class MyTargetAdapter {

	private NativePromoAd promoAd;

	/** The slot id is a number; anything else fails. */
	public boolean init(Context context, String slotId) {
		// A null or non-numeric id makes parseInt throw; any failure returns false and leaves
		// promoAd as it was.
		try {
			promoAd = new NativePromoAd(Integer.parseInt(slotId), context);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean loadAd(final AdapterListener listener) {
		if (promoAd == null) {
			return false;
		}
		promoAd.setListener(new NativePromoAd.NativePromoAdListener() {
			@Override
			public void onLoad(NativePromoAd ad) {
				CampaignEx campaign = new CampaignEx();
				campaign.setAppName(ad.getTitle());
				campaign.setAppDesc(ad.getDescription());
				campaign.setIconUrl(ad.getIconUrl());
				campaign.setImageUrl(ad.getImageUrl());
				campaign.setAdCall(ad.getCtaText());
				campaign.setType(7);
				campaign.setNativead(ad);
				// One ad per load, as a one-element list.
				listener.onAdLoaded(Collections.<Campaign>singletonList(campaign));
			}

			@Override
			public void onNoAd(String reason, NativePromoAd ad) {
				listener.onError(reason);
			}

			@Override
			public void onClick(NativePromoAd ad) {
			}
		});
		promoAd.load();
		return true;
	}
}
