/*
 * Stand-in for the Presage ad SDK's IADHandler (not served here): what Presage tells the app
 * about an ad.
 */
package io.presage;

public interface IADHandler {
    void onAdAvailable();

    void onAdNotAvailable();

    void onAdLoaded();

    void onAdClosed();

    void onAdError(int code);

    void onAdDisplayed();
}
