/*
 * Start-up checks for the app. The launcher flow must end on a visible dashboard after creating
 * the database with categories for both account types, recording the unpaid status and scheduling
 * an alarm. A permission check whose result comes back empty must be reported as not granted. With
 * external storage reported unmounted by a nested shadow, the app folder must sit inside the app's
 * own files directory.
 */
package com.zalratra.smartmoneyreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;

import com.zalratra.smartmoneyreminder.activity.MainScreenActivity;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.fragment.DashboardFragment;
import com.zalratra.yourelinkapplication.classes.YELPermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void launcherRunsTheStartUpFlowToTheDashboard() {
        // The same application instance the started activities use, so its data accessors read
        // what start-up wrote.
        SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) RuntimeEnvironment.getApplication();
        MainScreenActivity main = startApp().get();

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("page0") instanceof DashboardFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("page0").isVisible());
        // The database was created with its default categories for both account types.
        String[] types = app.getResources().getStringArray(R.array.AccountType);
        // Both entries of the AccountType array must already have categories after the first
        // start.
        assertFalse(app.getCategoryDataAccess(app).getCategories(types[0]).isEmpty());
        assertFalse(app.getCategoryDataAccess(app).getCategories(types[1]).isEmpty());
        // The purchase query was answered unpaid and the daily task is scheduled.
        assertFalse(app.getConfig(app).GetBoolean("ZalraTra Smart Money Reminder Status", false));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A non-null next alarm shows that start-up set at least one alarm with the AlarmManager.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void anInterruptedPermissionRequestIsNotTakenAsGranted() {
        MainScreenActivity main = startApp().get();
        // null until the callback runs, so assertEquals(FALSE) fails if the callback was never
        // called and also if it reported true.
        final Boolean[] granted = new Boolean[1];
        main.checkPermissions(new YELPermissions.OnCheckPermission() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }

            @Override
            public void onRequestAllPermissionGrantedResult(boolean isGranted) {
                granted[0] = isGranted;
            }
        }, Manifest.permission.CAMERA);
        // Interrupted, the request comes back with no results at all.
        main.onRequestPermissionsResult(979, new String[0], new int[0]);
        // Empty permission and result arrays must give false: an empty list of grants does not
        // count as all permissions granted.
        assertEquals(Boolean.FALSE, granted[0]);
    }

    @Implements(Environment.class)
    public static class UnmountedEnvironment extends ShadowEnvironment {
        @Implementation
        protected static String getExternalStorageState() {
            return Environment.MEDIA_UNMOUNTED;
        }
    }

    @Test
    @Config(shadows = UnmountedEnvironment.class)
    public void withoutWritableExternalStorageTheAppFolderIsInTheAppsOwnFiles() {
        SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) RuntimeEnvironment.getApplication();
        // With storage unmounted, the folder path resolves under getFilesDir() as
        // "smartmoneyreminder".
        assertEquals(new File(app.getFilesDir(), "smartmoneyreminder"), app.getAppFolderFile());
        // The app also creates the folder, not just its path.
        assertTrue(app.getAppFolderFile().isDirectory());
    }
}
