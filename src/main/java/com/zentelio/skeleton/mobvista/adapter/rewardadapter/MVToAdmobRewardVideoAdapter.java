package com.zentelio.skeleton.mobvista.adapter.rewardadapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.videofeeds.adapter.VideofeedsAdapter;
import com.mobvista.msdk.videofeeds.callback.VfLoadListener;
import com.mobvista.msdk.videofeeds.callback.VfShowCallback;
import com.mobvista.msdk.videofeeds.vfplayer.VideoFeedsAdView;

import java.util.HashMap;

/**
 * AdMob mediation adapter for Mobvista reward videos. The mediation line's server parameters give
 * "appId", "appKey" and "unitId"; the videos load and play through the video feeds, and what
 * happens reaches AdMob through MediationRewardVideoEventForwarder.
 */
public class MVToAdmobRewardVideoAdapter implements MediationRewardedVideoAdAdapter {

    private Context context;
    private String unitId;
    private VideofeedsAdapter videoAdapter;
    private MediationRewardVideoEventForwarder forwarder;

    @Override
    public void initialize(Context context, MediationAdRequest mediationAdRequest, String userId,
                           MediationRewardedVideoAdListener listener, Bundle serverParameters, Bundle networkExtras) {
        // Kept so that showVideo can build its full-screen dialog on this context.
        this.context = context;
        // The load listener below reports this unit id on success.
        unitId = serverParameters.getString("unitId");
        // MVSDKContext is one shared instance, so the adapter initialized last decides the
        // context, appId and appKey for every unit. These are set before the VideofeedsAdapter is
        // made.
        MVSDKContext.getInstance().setmContext(context);
        MVSDKContext.getInstance().setAppId(serverParameters.getString("appId"));
        MVSDKContext.getInstance().setAppKey(serverParameters.getString("appKey"));
        forwarder = new MediationRewardVideoEventForwarder(listener, this);
        videoAdapter = new VideofeedsAdapter(context, unitId, new HashMap<String, Object>());
        videoAdapter.setLoadListener(new VfLoadListener() {
            @Override
            public void onLoadSuccess() {
                forwarder.onVideoLoadSuccess(unitId);
            }

            @Override
            public void onLoadFailed(String error) {
                forwarder.onVideoLoadFail(error);
            }
        });
        // Initialization is reported at once, without any network call. From here on,
        // isInitialized is true.
        listener.onInitializationSucceeded(this);
    }

    @Override
    public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle networkExtras) {
        // The outcome arrives only through the load listener set in initialize.
        videoAdapter.load2(1, 1, 1, true);
    }

    public boolean canShow() {
        // False before initialize, when no adapter exists yet.
        return videoAdapter != null && videoAdapter.isReady();
    }

    /** Plays the video full screen; closing it ends the dialog. */
    @Override
    public void showVideo() {
        // The dialog is made before show so that the failure and close callbacks can dismiss it.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        VideoFeedsAdView view = videoAdapter.show(new VfShowCallback() {
            @Override
            public void notifyFailed(String error) {
                dialog.dismiss();
                forwarder.onShowFail(error);
            }

            @Override
            public void notifyShow() {
                forwarder.onAdShow();
            }

            @Override
            public void notifyClick(String unitId) {
                forwarder.onVideoAdClicked(unitId);
            }

            @Override
            public void notifyClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                dialog.dismiss();
                forwarder.onAdClose(isCompleteView, rewardName, rewardAmount);
            }
        });
        // A null view means nothing is played. notifyFailed may already have run by then and
        // dismissed a dialog that was never shown.
        if (view != null) {
            dialog.setContentView(view);
            dialog.show();
        }
    }

    @Override
    public boolean isInitialized() {
        return videoAdapter != null;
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
