/*
 * Stand-in for Facebook Audience Network's NativeAdScrollView (not served here): a horizontal row
 * of the manager's ads, each drawn by the provider.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class NativeAdScrollView extends HorizontalScrollView {
    public interface AdViewProvider {
        View createView(NativeAd nativeAd, int index);

        void destroyView(NativeAd nativeAd, View view);
    }

    public NativeAdScrollView(Context context, NativeAdsManager manager, AdViewProvider provider, int count) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        // destroyView is never called in this stub, unlike the real view.
        for (int i = 0; i < Math.min(count, manager.getUniqueNativeAdCount()); i++) {
            row.addView(provider.createView(manager.nextNativeAd(), i));
        }
        addView(row);
    }
}
