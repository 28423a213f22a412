package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the Google Mobile Ads SDK, which is not served here. No ad is ever served:
 * loadAd reports onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL) on the main looper, to the
 * listener set when the failure is delivered; show() with no ad loaded reports the same failure.
 * Made by MobileAds.getRewardedVideoAdInstance.
 */
public class RewardedVideoAd {

    private static final String TAG = "Ads";

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        reportNoFill();
    }

    public void show() {
        Log.w(TAG, "Rewarded video " + adUnitId + " has not loaded");
        reportNoFill();
    }

    private void reportNoFill() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Rewarded video " + adUnitId + " failed to load: " + AdRequest.ERROR_CODE_NO_FILL);
                if (listener != null) listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
