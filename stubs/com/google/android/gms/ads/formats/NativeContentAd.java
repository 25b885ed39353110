/* Stand-in for Google Mobile Ads' NativeContentAd (not served here): a content ad. */
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {
    public NativeContentAd(String headline, String body, String logoUrl, String imageUrl, String callToAction) {
        super(headline, body, logoUrl, imageUrl, callToAction);
    }
}
