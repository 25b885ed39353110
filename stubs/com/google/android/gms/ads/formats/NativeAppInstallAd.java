/* Stand-in for Google Mobile Ads' NativeAppInstallAd (not served here): an app install ad. */
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
    public NativeAppInstallAd(String headline, String body, String iconUrl, String imageUrl, String callToAction) {
        super(headline, body, iconUrl, imageUrl, callToAction);
    }
}
