/*
 * Tests start-up over several launches that share the app's preferences and database. A first
 * launch through the launcher intent goes through the splash screen. It then checks that an alarm
 * is set for a reminder due later today, that the launch counter reads 1 and that page 0 shows. A
 * second launch must reopen the page last shown and count 2. Seeding the counter and the
 * first-launch date then makes the next launch open the rate-us screen, so the steps must run in
 * this order.
 */
package com.zalratra.smartmoneyreminder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.activity.MainScreenActivity;
import com.zalratra.yellibmyapps.ActivityMyApps;
import com.zalratra.yourelinkapplication.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest extends ListsTestSupport {

    /**
     * The preferences holding launch_count and date_firstlaunch; the test reads them to check and
     * writes them to seed the rating prompt.
     */
    private SharedPreferences rateUs() {
        return app.getSharedPreferences("com.zalratra", Context.MODE_PRIVATE);
    }

    /** The rate-us screen the last start opened, if any. */
    private Intent rateUsScreen() {
        // Drains every activity started so far and keeps the last one aimed at ActivityMyApps, so
        // each later call sees only starts made after it; null when none matched.
        Intent found = null;
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (ActivityMyApps.class.getName().equals(i.getComponent().getClassName())) found = i;
        }
        return found;
    }

    @Test
    public void firstRunSchedulesTodaysAlarmsAndCountsTheLaunchLaterRunsReopenTheLastPage() {
        // Fires later today, halfway to midnight (stored to the second).
        Date later = new Date((System.currentTimeMillis() + day(1, 0).getTime()) / 2000 * 1000);
        // The due time halves the sum and drops the milliseconds in one step: 3,001,500 +
        // 5,000,000 = 8,001,500, /2000 = 4000, *1000 = 4,000,000. So the alarm's trigger time can
        // equal it exactly.
        remind(payables, "Power", 50, later);

        // First run: the launcher asks for the splash screen, which shows the app and its version.
        ActivityController<MainScreenActivity> first = Robolectric.buildActivity(MainScreenActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The main screen starts the splash screen for a result; the test takes that intent and
        // brings the splash screen up.
        SplashScreenActivity splash = finishStartedActivity(first.get(),
                shadowOf(first.get()).getNextStartedActivityForResult(), SplashScreenActivity.class);
        assertEquals(app.getString(R.string.app_name) + "\nVersion 1.0", text(splash.findViewById(android.R.id.content), R.id.tvVersion));
        idle();
        assertTrue(first.get().getSupportFragmentManager().findFragmentByTag("page0").isVisible());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        boolean scheduled = false;
        // Other alarms may be set too, so any exact match passes rather than a count.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            scheduled |= alarm.getTriggerAtMs() == later.getTime();
        }
        assertTrue(scheduled);
        assertEquals(1, rateUs().getLong("launch_count", 0));
        assertNull(rateUsScreen());

        // The user moves to the bills page and leaves; the next run opens there.
        showPage(first.get(), MainScreenActivity.PAGE_BILLS);
        first.pause().stop().destroy();
        MainScreenActivity second = startApp().get();
        idle();
        // Pages are tagged "page" plus their index, so "page1" is the bills page; the tab check
        // below agrees.
        assertTrue(second.getSupportFragmentManager().findFragmentByTag("page1").isVisible());
        assertEquals(MainScreenActivity.PAGE_BILLS, ((TabLayout) second.findViewById(R.id.tlPages)).getSelectedTabPosition());
        assertEquals(2, rateUs().getLong("launch_count", 0));
        assertNull(rateUsScreen());

        // From the seventh launch, three days after the first, the app asks for a rating.
        rateUs().edit().putLong("launch_count", 6).putLong("date_firstlaunch", day(-4, 0).getTime()).commit();
        // The second activity is finished before the third start.
        second.finish();
        startApp();
        idle();
        Intent rate = rateUsScreen();
        assertNotNull(rate);
        assertTrue(rate.getBooleanExtra("RateUs", false));
        assertEquals(app.getPackageName(), rate.getStringExtra("AppID"));
    }
}
