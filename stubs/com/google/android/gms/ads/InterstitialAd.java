package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads SDK, which is not served here. No ad is ever served:
 * loadAd reports onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main looper, to the listener set
 * when the failure is delivered, and isLoaded() stays false. show() with no ad loaded only logs a
 * warning; no listener hears of it.
 */
public class InterstitialAd {

    private static final String TAG = "Ads";

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        reportNoFill();
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.w(TAG, "Interstitial " + adUnitId + " has not loaded");
    }

    private void reportNoFill() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Interstitial " + adUnitId + " failed to load: " + AdRequest.ERROR_CODE_NO_FILL);
                if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
