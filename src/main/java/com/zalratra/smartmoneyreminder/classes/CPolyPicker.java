/*
 * Opens the image picker limited to one image. The result comes back to the calling activity with
 * request code SINGLE_POLY_PICKER.
 */
package com.zalratra.smartmoneyreminder.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import nl.changer.polypicker.Config;
import nl.changer.polypicker.ImagePickerActivity;

public class CPolyPicker {
    public final static int SINGLE_POLY_PICKER = 0;

    /**
     * The context must be an Activity, or the cast below throws.
     */
    public static void pickImages(Context context) {
        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.setType("image/jpg");

        Config config = new Config.Builder()
                .setSelectionLimit(1)
                .build();

        // The picker's config is set statically, before the activity starts.
        ImagePickerActivity.setConfig(config);
        ((Activity)context).startActivityForResult(intent, SINGLE_POLY_PICKER);
    }
}
