/*
 * Stand-in for Facebook Audience Network's NativeAd (not served here): a native ad's assets, as
 * the run gives them. A click on a view registered for interaction reaches the ad listener.
 */
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Rating {
        private final double value;

        public Rating(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }

    private final String id;
    private final String title;
    private final String body;
    private final String iconUrl;
    private final String coverUrl;
    private final String callToAction;
    private final Rating rating;
    private AdListener listener;
    private List<View> registered;

    public NativeAd(String id, String title, String body, String iconUrl, String coverUrl, String callToAction, Rating rating) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.iconUrl = iconUrl;
        this.coverUrl = coverUrl;
        this.callToAction = callToAction;
        this.rating = rating;
    }

    public String getId() {
        return id;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public Image getAdIcon() {
        return new Image(iconUrl);
    }

    public Image getAdCoverImage() {
        return new Image(coverUrl);
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public Rating getAdStarRating() {
        return rating;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Clicks reach the listener, but onLoggingImpression is never called here, unlike the real
     * SDK, which reports impressions.
     */
    public void registerViewForInteraction(View view, List<View> clickViews) {
        registered = clickViews;
        for (View clickView : clickViews) {
            clickView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
        }
    }

    public void unregisterView() {
        if (registered != null) {
            for (View clickView : registered) {
                clickView.setOnClickListener(null);
            }
            registered = null;
        }
    }
}
