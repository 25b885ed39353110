/*
 * Immutable reward value that the rewarded-video forwarder passes to the Google Mobile Ads
 * listener when a view completes.
 */
package com.zentelio.skeleton.mobvista.adapter.rewardadapter;

import com.google.android.gms.ads.reward.RewardItem;

/**
 * this is a call back RewardItem encapsulation
 */
public class MVRewardItem implements RewardItem {

    private String mRewardType;
    private int mRewardAmount;

    /**
     * The amount arrives already truncated to int by the forwarder.
     */
    public MVRewardItem(String rewardType, int rewardAmount) {
        mRewardType = rewardType;
        mRewardAmount = rewardAmount;
    }

    @Override
    public String getType() {
        return mRewardType;
    }

    @Override
    public int getAmount() {
        return mRewardAmount;
    }
}
