/* Stand-in for Google Mobile Ads' NativeAppInstallAdView (not served here): the view of an app install ad. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setIconView(View view) {
        register(view);
    }
}
