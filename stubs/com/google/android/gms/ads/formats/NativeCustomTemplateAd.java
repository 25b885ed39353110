/* Stand-in for Google Mobile Ads' NativeCustomTemplateAd (not served here): a custom template ad. */
package com.google.android.gms.ads.formats;

public interface NativeCustomTemplateAd {
}
