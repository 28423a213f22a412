package com.zalratra.yourelinkapplication.classes;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Runtime permission requests. The answer comes back to the activity's onRequestPermissionsResult
 * with request code 979, where ZalraTraActivity passes it to its OnCheckPermission.
 */
public class YELPermissions {

    public interface OnCheckPermission {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
        void onRequestAllPermissionGrantedResult(boolean isGranted);
    }

    /**
     * Requests every permission given; ones already granted come back granted. Below Android 6
     * the result is posted at once from the install-time grants.
     */
    public static void checkPermissions(Activity activity, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 979);
    }
}
