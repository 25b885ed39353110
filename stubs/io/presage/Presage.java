/*
 * Stand-in for the Presage ad SDK (not served here). Whether it has an ad comes from the run:
 * it holds `ads` ads. load() finds one or reports none; adToServe() shows the loaded ad, and
 * close() plays the user closing it.
 */
package io.presage;

import android.content.Context;

public class Presage {
    private static final Presage instance = new Presage();

    /** How many ads the network has for this app; set by the run. */
    public int ads;

    private Context context;
    private String apiKey;
    private boolean loaded;
    private IADHandler shown;

    public static Presage getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void start(String apiKey) {
        this.apiKey = apiKey;
    }

    public void load(IADHandler handler) {
        if (context == null || apiKey == null) {
            handler.onAdError(-1);
        } else if (ads > 0) {
            loaded = true;
            handler.onAdLoaded();
        } else {
            handler.onAdNotAvailable();
        }
    }

    public boolean canShow() {
        return loaded && ads > 0;
    }

    public void adToServe(IADHandler handler) {
        loaded = false;
        ads--;
        shown = handler;
        handler.onAdDisplayed();
    }

    /** The user closes the ad on screen. */
    public void close() {
        if (shown != null) {
            shown.onAdClosed();
            shown = null;
        }
    }
}
