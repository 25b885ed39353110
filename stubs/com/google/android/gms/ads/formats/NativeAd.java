/*
 * Stand-in for Google Mobile Ads' native ad (not served here): its assets, as the run gives them,
 * and the clicks on the views its ad view registered.
 */
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
    private final String headline;
    private final String body;
    private final String iconUrl;
    private final String imageUrl;
    private final String callToAction;
    /** How many clicks the ad had. */
    public int clicks;

    protected NativeAd(String headline, String body, String iconUrl, String imageUrl, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.callToAction = callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }
}
