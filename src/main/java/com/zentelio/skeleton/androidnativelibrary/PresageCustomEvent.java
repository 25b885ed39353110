/*
 * Bridges the Presage interstitial SDK into the Google Mobile Ads custom-event interface.
 * requestInterstitialAd starts Presage once per process, stores the mediation listener and asks
 * Presage to load. The shared IADHandler then turns each Presage callback into the matching
 * listener call. showInterstitial serves the ad only when Presage says it can show; otherwise it
 * reports a close at once.
 */
package com.zentelio.skeleton.androidnativelibrary;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import io.presage.IADHandler;
import io.presage.Presage;

public class PresageCustomEvent implements CustomEventInterstitial {

    private CustomEventInterstitialListener mCustomlistener;


    /**
     * Built with the current thread's looper, so the Presage close callback is replayed as
     * onAdClosed on the thread that created this object.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mCustomlistener.onAdClosed();
            return true;
        }
    });

    /**
     * Both onAdAvailable and onAdLoaded report onAdLoaded, and every error code, whatever its
     * value, maps to ERROR_CODE_NO_FILL.
     */
    private IADHandler mPresageHandler=new IADHandler() {
        @Override
        public void onAdAvailable() {
            mCustomlistener.onAdLoaded();
            Log.i("PRESAGE","ad found");
        }

        @Override
        public void onAdLoaded() {
            mCustomlistener.onAdLoaded();
            Log.i("PRESAGE","ad loaded");
        }

        @Override
        public void onAdNotAvailable() {
            mCustomlistener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            Log.i("PRESAGE","ad not found");
        }

        @Override
        public void onAdClosed() {
            handler.sendEmptyMessage(0);

        }

        @Override
        public void onAdError(int code) {
            mCustomlistener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            Log.i("PRESAGE",String.format("error with code %d",code));
        }

        @Override
        public void onAdDisplayed() {
            Log.i("PRESAGE","ad displayed");
            mCustomlistener.onAdOpened();
        }
    };

    /**
     * Static, so Presage gets a context and is started only by the first request in the process;
     * later serverParameter values are not used for start.
     */
    private static Boolean isAppInitialized=false;





    @Override
    public void requestInterstitialAd(Context context,
                                      CustomEventInterstitialListener mediationInterstitialListener,
                                      String serverParameter,
                                      MediationAdRequest mediationAdRequest,
                                      Bundle customEventExtras) {
        if(!isAppInitialized) {
            isAppInitialized=true;
            Presage.getInstance().setContext(context);
            Presage.getInstance().start(serverParameter);
        }

        // Replaced on every request, so all Presage callbacks go to the most recent listener.
        mCustomlistener = mediationInterstitialListener;
        Presage.getInstance().load(mPresageHandler);
    }


    @Override
    public void showInterstitial() {
        if(Presage.getInstance().canShow()){
            Presage.getInstance().adToServe(mPresageHandler);
        }else{
            Log.i("PRESAGE","ad is can't show, send close message");
            // Reporting a close lets the mediation caller move on when no ad can be shown.
            mCustomlistener.onAdClosed();
        }

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

}
