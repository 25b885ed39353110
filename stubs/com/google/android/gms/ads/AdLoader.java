/*
 * Stand-in for Google Mobile Ads' AdLoader (not served here): loads one native ad (app install or
 * content) for an ad unit from the ads the run gives (inventory), or fails with no fill.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdLoader {
    public interface Listener {
        void onAdLoaded(NativeAd ad);

        void onAdFailedToLoad(int errorCode);
    }

    /** The ad each ad unit has; set by the run. */
    public static final Map<String, NativeAd> inventory = new ConcurrentHashMap<>();

    private final String adUnitId;

    public AdLoader(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Calls back at once; the real loader answers asynchronously.
     */
    public void loadAd(Listener listener) {
        NativeAd ad = inventory.get(adUnitId);
        if (ad == null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        } else {
            listener.onAdLoaded(ad);
        }
    }
}
