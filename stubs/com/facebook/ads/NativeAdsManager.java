/*
 * Stand-in for Facebook Audience Network's NativeAdsManager (not served here): loads up to a
 * number of native ads for a placement from the ads the run gives (inventory), or fails with "No
 * fill" when there are none.
 */
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    /** The ads the network has, by placement id; set by the run. */
    public static final Map<String, List<NativeAd>> inventory = new ConcurrentHashMap<>();

    private final String placementId;
    private final int count;
    private final List<NativeAd> loaded = new ArrayList<>();
    private Listener listener;
    private int next;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Reports at once, inside this call; the real manager loads over the network and calls back
     * later.
     */
    public void loadAds() {
        List<NativeAd> ads = inventory.getOrDefault(placementId, new ArrayList<>());
        loaded.clear();
        loaded.addAll(ads.subList(0, Math.min(count, ads.size())));
        if (loaded.isEmpty()) {
            listener.onAdError(new AdError("No fill"));
        } else {
            listener.onAdsLoaded();
        }
    }

    public int getUniqueNativeAdCount() {
        return loaded.size();
    }

    public NativeAd nextNativeAd() {
        return loaded.isEmpty() ? null : loaded.get(next++ % loaded.size());
    }
}
