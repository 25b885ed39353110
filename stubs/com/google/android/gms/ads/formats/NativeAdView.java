/*
 * Stand-in for Google Mobile Ads' native ad views (not served here): the container an app fills
 * with an ad's asset views; once the ad is set, a click on an asset view is the ad's click.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class NativeAdView extends FrameLayout {
    private final List<View> assets = new ArrayList<>();

    public NativeAdView(Context context) {
        super(context);
    }

    protected void register(View view) {
        assets.add(view);
    }

    public void setHeadlineView(View view) {
        register(view);
    }

    public void setBodyView(View view) {
        register(view);
    }

    public void setImageView(View view) {
        register(view);
    }

    public void setCallToActionView(View view) {
        register(view);
    }

    public void setNativeAd(NativeAd ad) {
        for (View view : assets) {
            // Only counts the click; the real view also opens the ad.
            view.setOnClickListener(v -> ad.clicks++);
        }
    }
}
