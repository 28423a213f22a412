/*
 * Application subclass that builds the YELAdController and hands it out to every activity. The
 * controller is held in a static field, so each call to createAdsController replaces the one that
 * getAdsController returns.
 */
package com.zalratra.yourelinkapplication;

import android.app.Application;
import android.content.Context;

import com.zalratra.yourelinkapplication.classes.YELAdController;
import com.zalratra.yourelinkapplication.interfaces.ZalraTraApplicationInterface;

public class ZalraTraApplication extends Application implements ZalraTraApplicationInterface  {

    private static YELAdController adController;

    @Override
    public YELAdController createAdsController(Context context, String appId, boolean isDebug) {
        // Passing null for the emulator id lets the controller fall back to its built-in
        // test-device id.
        return createAdsController(context, appId, null, isDebug);
    }

    public YELAdController createAdsController(Context context, String appId, String deviceIDEmulator, boolean isDebug) {
        adController = new YELAdController(context, appId, deviceIDEmulator, isDebug);
        return adController;
    }

    public YELAdController getAdsController() {
        return adController;
    }

}
