package com.zalratra.yourelinkapplication.interfaces;

import android.content.Context;

import com.zalratra.yourelinkapplication.classes.YELAdController;

/**
 * Implemented by the application class, which builds the process's ad controller.
 */
public interface ZalraTraApplicationInterface {
    YELAdController createAdsController(Context context, String appId, boolean isDebug);
}
