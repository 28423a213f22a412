/*
 * Wraps the Mobile Ads SDK for one banner, one interstitial and one rewarded video. Every field is
 * static, so all instances share one set of ads and settings; constructing a new controller only
 * changes the app id, debug flag and test device. Each format follows the same order: an
 * initialize method creates the ad object and loads it, then show methods display it and reload it
 * afterwards. Calls made before initialization log an error instead of acting. In debug mode fixed
 * test unit ids and a test-device request replace the real ids.
 */
package com.zalratra.yourelinkapplication.classes;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zalratra.yourelinkapplication.interfaces.YELOnInterstitialListener;
import com.zalratra.yourelinkapplication.interfaces.YELOnRewardedVideoListener;

public class YELAdController {

    /**
     * Position values for createBanner(RelativeLayout, int); any value other than BANNER_TOP
     * places the banner at the bottom.
     */
    public static final int BANNER_BOTTOM = 0;
    public static final int BANNER_TOP = 1;

    private static final String LOG_TAG = "YELAdController";

    /**
     * Added as a test device to every request built in debug mode; the constructor sets a built-in
     * default when it is given null.
     */
    private static String deviceIDEmulator;

    /**
     * In debug mode these test unit ids, one per ad format, replace the real banner, interstitial
     * and rewarded ids.
     */
    private static final String TEST_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String TEST_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String TEST_REWARDED_ID = "ca-app-pub-3940256099942544/5224354917";

    /**
     * Read each time a request is built, so changing it with setDebugMode affects the next load
     * and, for rewarded video, which unit id is used. The banner and interstitial unit ids are
     * fixed when they are initialized.
     */
    private static boolean isDebug = false;
    private static String appId = null;

    private static String interstitialId = null;
    private static InterstitialAd interstitialAd = null;

    private static String bannerId = null;
    private static AdView bannerAd = null;
    /**
     * Wrapper layout that createBanner(RelativeLayout, int) adds to the host; it is kept so the
     * next call can detach it first.
     */
    private static RelativeLayout rlBannerLayout = null;

    private static String rewardedVideoId = null;
    private static RewardedVideoAd rewardedVideoAd = null;

    /**
     * MobileAds.initialize runs on every construction with the given app id, and the static
     * settings written here apply to every request built afterwards, including for ads initialized
     * earlier.
     */
    public YELAdController(Context context, String appId, String deviceIDEmulator, boolean isDebug) {

        YELAdController.appId = appId;
        YELAdController.isDebug = isDebug;

        if (deviceIDEmulator == null) {
            YELAdController.deviceIDEmulator = "B3EEABB8EE11C2BE770B684D95219ECB";
        } else {
            YELAdController.deviceIDEmulator = deviceIDEmulator;
        }

        MobileAds.initialize(context, appId);
    }

    public void initializeBanner(Context context, String bannerId) {
        YELAdController.bannerId = bannerId;
        // Each call builds a fresh AdView and drops the reference to the previous one, so
        // createBanner must run again to place the new view in a layout.
        bannerAd = new AdView(context);

        // The banner starts invisible with a black background and becomes visible only through
        // showBanner, even after its ad has loaded.
        bannerAd.setVisibility(View.INVISIBLE);
        bannerAd.setBackgroundColor(Color.BLACK);

        if (isDebug) {
            bannerAd.setAdUnitId(TEST_BANNER_ID);
        } else {
            bannerAd.setAdUnitId(bannerId);
        }

        // SMART_BANNER sizes the ad to the screen width.
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        reloadBanner();
    }

    public void initializeInterstitial(Context context, String interstitialId) {
        YELAdController.interstitialId = interstitialId;

        interstitialAd = new InterstitialAd(context);

        if (isDebug) {
            interstitialAd.setAdUnitId(TEST_INTERSTITIAL_ID);
        } else {
            interstitialAd.setAdUnitId(interstitialId);
        }

        // Loading starts at once so the ad can be ready by the time showInterstitial or the splash
        // screen checks isLoaded.
        reloadInterstitial();
    }

    public void initializeRewardedVideo(Context context, String rewardedVideoId) {
        YELAdController.rewardedVideoId = rewardedVideoId;
        // The SDK supplies its rewarded-video instance for this context; no unit id is set here
        // because reloadRewardedVideo passes it to each loadAd call.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        reloadRewardedVideo();
    }

    public AdView getBannerAd() {
        return bannerAd;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public RewardedVideoAd getRewardedVideoAd() {
        return rewardedVideoAd;
    }

    /**
     * Builds a fresh request for each load; in debug mode it marks deviceIDEmulator as a test
     * device.
     */
    private AdRequest getAdRequest() {
        AdRequest ad;
        if (isDebug) {
            ad = new AdRequest.Builder().addTestDevice(deviceIDEmulator).build();
        } else {
            ad = new AdRequest.Builder().build();
        }
        return ad;
    }

    public void reloadBanner() {
        if (bannerAd == null) {
            Log.e(LOG_TAG, "YELAdController initializeBanner() method should be called prior calling reloadBanner() method");
        } else {
            bannerAd.loadAd(getAdRequest());
        }
    }

    public void reloadInterstitial() {
        if (interstitialAd == null) {
            Log.e(LOG_TAG, "YELAdController initializeInterstitial() method should be called prior calling reloadInterstitial() method");
        } else {
            interstitialAd.loadAd(getAdRequest());
        }
    }

    public void reloadRewardedVideo() {
        if (rewardedVideoAd == null) {
            Log.e(LOG_TAG, "YELAdController initializeRewardedVideo() method should be called prior calling reloadRewardedVideo() method");
        } else {
            if (isDebug) {
                rewardedVideoAd.loadAd(TEST_REWARDED_ID, getAdRequest());
            } else {
                rewardedVideoAd.loadAd(rewardedVideoId, getAdRequest());
            }
        }
    }

    public void showBanner() {
        if (bannerAd == null) {
            Log.e(LOG_TAG, "YELAdController initializeBanner() method should be called prior calling showBanner() method");
        } else {
            try {
                // Showing also requests a new banner ad, and the finally block runs that reload
                // even if setVisibility throws.
                bannerAd.setVisibility(View.VISIBLE);
            } finally {
                reloadBanner();
            }
        }
    }

    /**
     * A loaded ad is shown with this listener in place of any earlier one; a missing interstitial,
     * or one not loaded yet (show would tell no listener), is reported as failure code -1.
     */
    public void showInterstitial(final YELOnInterstitialListener OnInterstitialListener) {
        if (interstitialAd == null) {
            Log.e(LOG_TAG, "YELAdController initializeInterstitial() method should be called prior calling showInterstitial() method");
            if (OnInterstitialListener != null) {
                OnInterstitialListener.onAdFailedToLoad(-1);
            }
        } else if (!interstitialAd.isLoaded()) {
            if (OnInterstitialListener != null) {
                OnInterstitialListener.onAdFailedToLoad(-1);
            }
        } else {
            // The listener is set just before show, so events from this display, and from the
            // reload started on close, go to this caller's listener until the next show.
            interstitialAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    // Reloading on close prepares the next ad, and its load result reaches the
                    // caller through onAdLoaded or onAdFailedToLoad below.
                    reloadInterstitial();
                    if (OnInterstitialListener != null) {
                        OnInterstitialListener.onAdClosed();
                    }
                }

                public void onAdFailedToLoad(int error) {
                    if (OnInterstitialListener != null) {
                        OnInterstitialListener.onAdFailedToLoad(error);
                    }
                }

                public void onAdLeftApplication() {
                    if (OnInterstitialListener != null) {
                        OnInterstitialListener.onAdLeftApplication();
                    }
                }

                public void onAdOpened() {
                    if (OnInterstitialListener != null) {
                        OnInterstitialListener.onAdOpened();
                    }
                }

                public void onAdLoaded() {
                    if (OnInterstitialListener != null) {
                        OnInterstitialListener.onAdLoaded();
                    }
                }
            });
            interstitialAd.show();
        }
    }

    public void showRewardedVideo(final YELOnRewardedVideoListener OnRewardedVideoListener) {
        // Only a missing rewarded instance is reported as failure code -1; otherwise the listener
        // is replaced and show is called directly.
        if (rewardedVideoAd == null) {
            Log.e(LOG_TAG, "YELAdController initializeRewardedVideo() method should be called prior calling showRewardedVideo() method");
            if (OnRewardedVideoListener != null) {
                OnRewardedVideoListener.onRewardedVideoAdFailedToLoad(-1);
            }
        } else {
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                public void onRewardedVideoAdLoaded() {
                    if (OnRewardedVideoListener != null) {
                        OnRewardedVideoListener.onRewardedVideoAdLoaded();
                    }
                }

                public void onRewardedVideoAdOpened() {
                    if (OnRewardedVideoListener != null) {
                        OnRewardedVideoListener.onRewardedVideoAdOpened();
                    }
                }

                public void onRewardedVideoStarted() {
                    if (OnRewardedVideoListener != null) {
                        OnRewardedVideoListener.onRewardedVideoStarted();
                    }
                }

                public void onRewardedVideoAdClosed() {
                    // Reloading on close queues the next video; its load events go to this same
                    // listener.
                    reloadRewardedVideo();
                    if (OnRewardedVideoListener != null) {
                        OnRewardedVideoListener.onRewardedVideoAdClosed();
                    }
                }

                public void onRewarded(RewardItem reward) {
                    if (OnRewardedVideoListener != null) {
                        OnRewardedVideoListener.onRewarded(reward);
                    }
                }

                public void onRewardedVideoAdLeftApplication() {
                    if (OnRewardedVideoListener != null) {
                        OnRewardedVideoListener.onRewardedVideoAdLeftApplication();
                    }
                }

                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    if (OnRewardedVideoListener != null) {
                        OnRewardedVideoListener.onRewardedVideoAdFailedToLoad(errorCode);
                    }
                }

                public void onRewardedVideoCompleted() {
                    if (OnRewardedVideoListener != null) {
                        OnRewardedVideoListener.onRewardedVideoCompleted();
                    }
                }

            });
            rewardedVideoAd.show();
        }
    }

    public void hideBanner() {
        if (bannerAd == null) {
            Log.e(LOG_TAG, "YELAdController initializeBanner() method should be called prior calling hideBanner() method");
        } else {
            // The banner stays in its layout with its loaded ad; showBanner makes it visible again
            // and requests a fresh ad.
            bannerAd.setVisibility(View.INVISIBLE);
        }
    }

    public void createBanner(LinearLayout llView) {
        if (getBannerAd() == null) {
            Log.e(LOG_TAG, "YELAdController initializeBanner() method should be called prior calling createBanner() method");
        } else {
            // A view can have only one parent, so the banner is detached from any earlier
            // container before it is added here.
            ViewGroup vg = (ViewGroup) getBannerAd().getParent();
            if (vg != null) {
                vg.removeView(getBannerAd());
            }
            llView.addView(getBannerAd());
            showBanner();
        }
    }

    public void createBanner(RelativeLayout relativeLayout, int positionTOPorBOTTOM) {
        if (getBannerAd() == null) {
            Log.e(LOG_TAG, "YELAdController initializeBanner() method should be called prior calling createBanner() method");
        } else {
            // Detaches the banner and the wrapper from the previous call from relativeLayout
            // before a new wrapper is built.
            if (rlBannerLayout != null) {
                rlBannerLayout.removeView(getBannerAd());
                relativeLayout.removeView(rlBannerLayout);
            }

            ViewGroup vg = (ViewGroup) getBannerAd().getParent();
            if (vg != null) {
                vg.removeView(getBannerAd());
            }

            rlBannerLayout = new RelativeLayout(relativeLayout.getContext());
            // These params place the banner inside the wrapper at full width and its own height.
            // It is aligned to the wrapper's top for BANNER_TOP and to its bottom for any other
            // value, e.g. 5.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (positionTOPorBOTTOM == BANNER_TOP) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            rlBannerLayout.addView(getBannerAd(), params);
            relativeLayout.addView(rlBannerLayout);
            showBanner();
        }
    }

    public void setDebugMode(boolean isDebug) {
        YELAdController.isDebug = isDebug;
    }

    /**
     * Fallback check that scans every network the system reports. The device counts as online if
     * any network whose type name is WIFI or MOBILE, in any letter case, is connected; other
     * network types are not counted.
     */
    private boolean isInternetConnected(Context context) {
        boolean connected = false;
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                }
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    haveConnectedMobile = true;
                }
            }
        }
        if (haveConnectedWifi || haveConnectedMobile) {
            connected = true;
        }
        return connected;
    }

    /**
     * Checks the active network first, which counts only if it is present, available and
     * connected. When it is not, or when the lookup throws, the result comes from scanning all
     * networks in isInternetConnected, so either check alone can report online.
     */
    public boolean isOnline(Context context) {
        boolean connected;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.isConnected()) {
                connected = true;
            } else {
                connected = false;
            }

            if (!connected) {
                connected = isInternetConnected(context);
            }

        } catch (Exception e) {
            connected = isInternetConnected(context);
        }

        return connected;
    }

}
