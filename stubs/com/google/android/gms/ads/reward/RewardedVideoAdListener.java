package com.google.android.gms.ads.reward;

/**
 * Stand-in for the Google Mobile Ads SDK, which is not served here. No ad is ever served:
 * of these callbacks only onRewardedVideoAdFailedToLoad is ever called.
 */
public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoCompleted();
}
