/*
 * Stand-in for myTarget's NativePromoAd (not served here): loads the promo ad of a slot from the
 * ads the run gives (inventory: title, description, icon URL, image URL, call to action), or
 * reports no ad. A click on the registered view reaches the listener.
 */
package ru.mail.android.mytarget.nativeads;

import android.content.Context;
import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativePromoAd {
    public interface NativePromoAdListener {
        void onLoad(NativePromoAd ad);

        void onNoAd(String reason, NativePromoAd ad);

        void onClick(NativePromoAd ad);
    }

    /** The ad each slot has, as {title, description, iconUrl, imageUrl, ctaText}; set by the run. */
    public static final Map<Integer, String[]> inventory = new ConcurrentHashMap<>();

    private final int slotId;
    private NativePromoAdListener listener;
    private String[] banner;

    public NativePromoAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(NativePromoAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        banner = inventory.get(slotId);
        if (banner == null) {
            listener.onNoAd("No ad", this);
        } else {
            listener.onLoad(this);
        }
    }

    public String getTitle() {
        return banner[0];
    }

    public String getDescription() {
        return banner[1];
    }

    public String getIconUrl() {
        return banner[2];
    }

    public String getImageUrl() {
        return banner[3];
    }

    public String getCtaText() {
        return banner[4];
    }

    public void registerView(View view) {
        view.setOnClickListener(v -> listener.onClick(this));
    }
}
