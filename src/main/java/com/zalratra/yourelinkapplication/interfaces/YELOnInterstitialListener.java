package com.zalratra.yourelinkapplication.interfaces;

/**
 * Events of an interstitial ad shown through YELAdController.showInterstitial; a missing or not
 * yet loaded interstitial is reported as onAdFailedToLoad(-1).
 */
public interface YELOnInterstitialListener {
    void onAdClosed();
    void onAdFailedToLoad(int errorCode);
    void onAdLeftApplication();
    void onAdOpened();
    void onAdLoaded();
}
