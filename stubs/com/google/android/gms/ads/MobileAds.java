package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for the Google Mobile Ads SDK, which is not served here. No ad is ever served:
 * initialize only records the app id in the log; the rewarded video ad it hands out never loads.
 */
public class MobileAds {

    private static final String TAG = "Ads";

    public static void initialize(Context context, String applicationId) {
        Log.i(TAG, "Mobile ads initialized for " + applicationId + "; no ad is served");
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
