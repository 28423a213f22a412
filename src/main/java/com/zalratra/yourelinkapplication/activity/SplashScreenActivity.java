/*
 * Splash screen that shows the app name and version, then closes itself with RESULT_OK when a
 * timer runs out. The app name and delay arrive as intent extras set by
 * ZalraTraActivity.showSplashScreen. initialize reads them and starts enableTimeOut. When that
 * timer finishes, it checks the shared interstitial and may wait one more delay if the ad is still
 * loading and the device is online.
 */
package com.zalratra.yourelinkapplication.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.zalratra.yourelinkapplication.R;

/**
 * SplashScreenActivity
 */
public class SplashScreenActivity extends ZalraTraActivity {

    public static final String EXTRAS_APP_NAME = "appname";
    public static final String EXTRAS_LOADING_DELAY_IN_MILLI = "loading_delay_in_milli";
    public static final int REQ_CODE = 9999;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        initialize();
    }

    @Override
    public void onBackPressed() {
        // disable back button
    }

    /**
     * Waits loadingDelay ms and then finishes, except in one case: an interstitial exists but is
     * not loaded, retry is true and the device is online. Only then does it run one more round
     * with retry false. The total wait is therefore at most two delays, e.g. 10000 ms for the 5000
     * ms default.
     */
    private void enableTimeOut(final boolean retry, final int loadingDelay) {
        new CountDownTimer(loadingDelay, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (getAdsController().getInterstitialAd() == null) {
                    setResult(RESULT_OK);
                    SplashScreenActivity.this.finish();
                } else {
                    if (getAdsController().getInterstitialAd().isLoaded()) {
                        setResult(RESULT_OK);
                        SplashScreenActivity.this.finish();
                    } else {
                        // try again
                        if (retry) {
                            if (getAdsController().isOnline(SplashScreenActivity.this)) {
                                enableTimeOut(false, loadingDelay);
                            } else {
                                setResult(RESULT_OK);
                                SplashScreenActivity.this.finish();
                            }
                        } else {
                            setResult(RESULT_OK);
                            SplashScreenActivity.this.finish();
                        }
                    }
                }
            }

        }.start();
    }

    /**
     * Returns the versionName of this package, or null if the package lookup fails; string
     * concatenation then makes the label read "Version null".
     */
    public String getVersion(Context context) {
        PackageInfo pInfo = null;
        String version = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // version stays null
        }
        return version;
    }

    private void initialize() {
        Bundle extras = getIntent().getExtras();
        // The extras come from showSplashScreen; a missing delay extra reads as 0 through getInt.
        String appName = extras.getString(EXTRAS_APP_NAME);
        int loadingDelay = extras.getInt(EXTRAS_LOADING_DELAY_IN_MILLI);
        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvVersion.setText(appName + "\nVersion " + getVersion(this));
        enableTimeOut(true, loadingDelay);
    }

}
