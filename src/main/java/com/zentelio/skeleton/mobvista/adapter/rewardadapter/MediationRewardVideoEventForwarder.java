/*
 * Translates Mobvista rewarded-video callbacks into Google Mobile Ads mediation listener calls for
 * the adapter it was built with. A load success is not reported at once: it starts a timer that
 * polls the adapter's canShow every 5 seconds. A main-looper handler reports onAdLoaded when
 * canShow turns true, or a load failure once a minute has passed. Show, close, reward and click
 * events are forwarded directly.
 */
package com.zentelio.skeleton.mobvista.adapter.rewardadapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.mobvista.msdk.out.RewardVideoListener;

import java.util.Timer;
import java.util.TimerTask;

public class MediationRewardVideoEventForwarder implements RewardVideoListener {

    private MediationRewardedVideoAdListener mMediationRewardedVideoAdListener;
    private MVToAdmobRewardVideoAdapter mMVToAdmobRewardVideoAdapter;

    /**
     * With these values the task runs at about 0, 5000, up to 55000 ms and sends
     * CHECK_READY_STATUS; the first run at 60000 ms or later sends CANCEL_TIMER instead.
     */
    private long MAX_CHECK_TIME = 60000;
    private int INTERVAL_TIME = 5000;
    private Timer timer;
    private TimerTask timerTask;
    private long startTime = 0;
    private static final int CHECK_READY_STATUS = 1;
    private static final int CANCEL_TIMER = 2;
    /**
     * Timer tasks run on a background thread; posting to the main looper makes every listener call
     * from the poll happen on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case CHECK_READY_STATUS:
                    // Cancelling the timer after reporting loaded stops further polls.
                    if (null != mMVToAdmobRewardVideoAdapter && mMVToAdmobRewardVideoAdapter.canShow()) {
                        mMediationRewardedVideoAdListener.onAdLoaded(mMVToAdmobRewardVideoAdapter);
                        if (null != timer) {
                            timer.cancel();
                        }
                    }
                    break;
                case CANCEL_TIMER:
                    // A poll that never saw canShow succeed is reported as
                    // ERROR_CODE_INVALID_REQUEST.
                    mMediationRewardedVideoAdListener.onAdFailedToLoad(mMVToAdmobRewardVideoAdapter,
                            AdRequest.ERROR_CODE_INVALID_REQUEST);
                    if (null != timer) {
                        timer.cancel();
                    }
                    break;
            }
        }
    };


    public MediationRewardVideoEventForwarder(MediationRewardedVideoAdListener mediationRewardedVideoAdListener,
                                              MVToAdmobRewardVideoAdapter mvToAdmobRewardVideoAdapter) {
        this.mMediationRewardedVideoAdListener = mediationRewardedVideoAdListener;
        this.mMVToAdmobRewardVideoAdapter = mvToAdmobRewardVideoAdapter;
    }

    @Override
    public void onVideoLoadSuccess(String s) {
        // Each load success restarts the clock and builds a fresh timer and task.
        startTime = System.currentTimeMillis();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - startTime < MAX_CHECK_TIME) {
                    mHandler.sendEmptyMessage(CHECK_READY_STATUS);
                } else {
                    mHandler.sendEmptyMessage(CANCEL_TIMER);
                }
            }
        };
        if (null != timer) {
            // If scheduling throws, the load is reported as failed rather than left pending.
            try {
                timer.scheduleAtFixedRate(timerTask, 0, INTERVAL_TIME);
            } catch (Throwable throwable) {
                mMediationRewardedVideoAdListener.onAdFailedToLoad(mMVToAdmobRewardVideoAdapter,
                        AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        } else {
            mMediationRewardedVideoAdListener.onAdFailedToLoad(mMVToAdmobRewardVideoAdapter,
                    AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }

    @Override
    public void onVideoLoadFail(String s) {
        // A Mobvista load failure maps to ERROR_CODE_NO_FILL.
        this.mMediationRewardedVideoAdListener.onAdFailedToLoad(mMVToAdmobRewardVideoAdapter,
                AdRequest.ERROR_CODE_NO_FILL);

    }

    @Override
    public void onAdShow() {
        // One show event yields both onAdOpened and onVideoStarted, in that order.
        this.mMediationRewardedVideoAdListener.onAdOpened(mMVToAdmobRewardVideoAdapter);
        this.mMediationRewardedVideoAdListener.onVideoStarted(mMVToAdmobRewardVideoAdapter);
    }

    @Override
    public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
        // Reward only on a complete view; the float amount is cast to int, so 2.9 becomes 2. The
        // close is reported in every case, after any reward.
        if (isCompleteView) {
            this.mMediationRewardedVideoAdListener.onRewarded(mMVToAdmobRewardVideoAdapter, new MVRewardItem(rewardName,
                    (int) rewardAmount));
        }
        this.mMediationRewardedVideoAdListener.onAdClosed(mMVToAdmobRewardVideoAdapter);

    }

    @Override
    public void onVideoAdClicked(String s) {
        this.mMediationRewardedVideoAdListener.onAdClicked(mMVToAdmobRewardVideoAdapter);
    }

    @Override
    public void onShowFail(String s) {

    }

}
