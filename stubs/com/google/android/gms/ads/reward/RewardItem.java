package com.google.android.gms.ads.reward;

/**
 * Stand-in for the Google Mobile Ads SDK, which is not served here. No ad is ever served:
 * no reward is ever given, so nothing implements this.
 */
public interface RewardItem {
}
