package com.zalratra.smartmoneyreminder;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A device's external storage is mounted, as the app expects (Robolectric reports it removed, which
 * sends the app folder and database outside the test's own temporary folders). Set for every test
 * in robolectric.properties.
 */
@Implements(Environment.class)
public class ShadowMountedEnvironment extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
