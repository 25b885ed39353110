package com.zentelio.skeleton.androidnativelibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import io.presage.Presage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PresageCustomEventTest {

    private final List<String> heard = new ArrayList<>();

    private final CustomEventInterstitialListener listener = new CustomEventInterstitialListener() {
        public void onAdLoaded() { heard.add("loaded"); }
        public void onAdFailedToLoad(int errorCode) { heard.add("failed " + errorCode); }
        public void onAdOpened() { heard.add("opened"); }
        public void onAdClosed() { heard.add("closed"); }
    };

    /**
     * Sets the ads value on the shared Presage instance before each request. heard records the
     * listener's callbacks in order.
     */
    private PresageCustomEvent request(int ads) {
        Presage.getInstance().ads = ads;
        PresageCustomEvent event = new PresageCustomEvent();
        event.requestInterstitialAd(RuntimeEnvironment.getApplication(), listener, "presage-key", null, null);
        return event;
    }

    @Test
    public void interstitialLoadsOpensAndCloses() {
        PresageCustomEvent event = request(1);
        event.showInterstitial();
        // Closing is what yields "closed". Idling the main looper runs it if it was posted there.
        Presage.getInstance().close();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded, opened, closed]", heard.toString());
    }

    @Test
    public void withoutAnAdLoadIsNoFillAndShowClosesAtOnce() {
        PresageCustomEvent event = request(0);
        event.showInterstitial();
        // With 0 the load fails with code 3. showInterstitial then reports closed at once, with no
        // "opened" and no looper idle.
        assertEquals("[failed 3, closed]", heard.toString());
    }
}
