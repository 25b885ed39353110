/*
 * Stand-in for Google Mobile Ads' CustomEventInterstitialListener (not served here): what a
 * custom interstitial event tells the mediation SDK.
 */
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClosed();
}
