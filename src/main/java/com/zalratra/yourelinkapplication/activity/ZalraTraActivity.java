/*
 * Base activity that keeps the screen on, reaches the shared YELAdController through the
 * application object, launches the splash screen for a result and routes permission checks.
 * checkPermissions stores the callback before asking YELPermissions. onRequestPermissionsResult
 * later hands the result for request code 979 to that stored callback, together with whether every
 * permission was granted.
 */
package com.zalratra.yourelinkapplication.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.zalratra.yourelinkapplication.ZalraTraApplication;
import com.zalratra.yourelinkapplication.classes.YELAdController;
import com.zalratra.yourelinkapplication.classes.YELPermissions;

import java.util.ArrayList;

public class ZalraTraActivity extends AppCompatActivity {

    protected YELPermissions.OnCheckPermission mOnCheckPermission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These window flags keep the display on and turn the screen on while this activity is
        // shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    public YELAdController getAdsController() {
        // The cast requires ZalraTraApplication to be the app's application class; the result is
        // null until createAdsController has run.
        return ((ZalraTraApplication) getApplicationContext()).getAdsController();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 979 is forwarded to the stored callback; any other code falls
            // through untouched.
            case 979: {
                mOnCheckPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
                // An empty grantResults array, as happens when the request is interrupted, is not
                // a grant.
                boolean isGranted = grantResults.length > 0;
                // A single denied entry makes the overall result false, e.g. {GRANTED, DENIED}
                // reports false.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        break;
                    }
                }
                if (isGranted) {
                    mOnCheckPermission.onRequestAllPermissionGrantedResult(true);
                } else {
                    mOnCheckPermission.onRequestAllPermissionGrantedResult(false);
                }
            }
        }
    }

    public void showSplashScreen(String appName) {
        Intent i = new Intent(this, SplashScreenActivity.class);
        i.putExtra(SplashScreenActivity.EXTRAS_APP_NAME, appName);
        // The delay defaults to 5000 ms; the splash result comes back to onActivityResult with
        // REQ_CODE.
        i.putExtra(SplashScreenActivity.EXTRAS_LOADING_DELAY_IN_MILLI, 5000);
        startActivityForResult(i, SplashScreenActivity.REQ_CODE);
    }

    public void showSplashScreen(String appName, int loadingDelay) {
        Intent i = new Intent(this, SplashScreenActivity.class);
        i.putExtra(SplashScreenActivity.EXTRAS_APP_NAME, appName);
        i.putExtra(SplashScreenActivity.EXTRAS_LOADING_DELAY_IN_MILLI, loadingDelay);
        startActivityForResult(i, SplashScreenActivity.REQ_CODE);
    }

    public void checkPermissions(YELPermissions.OnCheckPermission onCheckPermission, String... permissions) {
        // The callback is stored first because the answer comes back later in
        // onRequestPermissionsResult; a later call replaces it.
        mOnCheckPermission = onCheckPermission;
        YELPermissions.checkPermissions(ZalraTraActivity.this, permissions);
    }

    public void checkPermissions(YELPermissions.OnCheckPermission onCheckPermission, ArrayList<String> permissions) {
        mOnCheckPermission = onCheckPermission;
        // Copies the list into an array so both overloads end in the same varargs call.
        String[] lists = new String[permissions.size()];
        for (int i = 0; i < permissions.size(); i++) {
            lists[i] = permissions.get(i);
        }
        YELPermissions.checkPermissions(ZalraTraActivity.this, lists);
    }

}
