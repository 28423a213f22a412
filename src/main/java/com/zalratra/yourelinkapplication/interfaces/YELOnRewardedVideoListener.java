package com.zalratra.yourelinkapplication.interfaces;

import com.google.android.gms.ads.reward.RewardItem;

/**
 * Events of a rewarded video ad shown through YELAdController.showRewardedVideo; a missing video
 * is reported as onRewardedVideoAdFailedToLoad(-1).
 */
public interface YELOnRewardedVideoListener {
    void onRewardedVideoAdLoaded();
    void onRewardedVideoAdOpened();
    void onRewardedVideoStarted();
    void onRewardedVideoAdClosed();
    void onRewarded(RewardItem reward);
    void onRewardedVideoAdLeftApplication();
    void onRewardedVideoAdFailedToLoad(int errorCode);
    void onRewardedVideoCompleted();
}
