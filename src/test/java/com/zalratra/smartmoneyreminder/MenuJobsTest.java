/*
 * Drives the menu's access-PIN item and the rate-us screen through the real start-up flow. The
 * first test sets a PIN in LockScreenActivity and then restarts with startApp, expecting the lock
 * in its entry mode. The rate-us tests write launch counters into the "com.zalratra" preferences
 * file so that the next start opens ActivityMyApps. The last test instead rebuilds that screen
 * from saved state after clearing its static instances, as after the process ended.
 */
package com.zalratra.smartmoneyreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.activity.LockScreenActivity;
import com.zalratra.smartmoneyreminder.activity.MainScreenActivity;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.yellibmyapps.ActivityMyApps;
import com.zalratra.yellibmyapps.YELLibMyApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/**
 * The access PIN set from the menu, and the rate-us prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest extends AppTestSupport {

    private final SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) RuntimeEnvironment.getApplication();

    /**
     * Fills the PIN and its confirmation and submits at once; whether the screen is finishing
     * afterwards tells the caller if the entry was accepted.
     */
    private static void typePin(LockScreenActivity lock, String pin, String confirm) {
        ((EditText) lock.findViewById(R.id.etPin)).setText(pin);
        ((EditText) lock.findViewById(R.id.etConfirmPin)).setText(confirm);
        lock.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void pinSetFromTheMenuIsAskedAtTheNextStart() {
        MainScreenActivity main = startApp().get();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_access_pin, 0);
        // The menu item opens the lock screen for a result; building it from that intent gives it
        // the mode the main screen asked for.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        LockScreenActivity editor = Robolectric.buildActivity(LockScreenActivity.class, started.intent).setup().get();
        assertEquals("Set a new PIN", ((TextView) editor.findViewById(R.id.tvLockTitle)).getText().toString());

        // A confirmation that differs is refused; a matching one stores the PIN.
        typePin(editor, "1234", "4321");
        assertFalse(editor.isFinishing());
        typePin(editor, "1234", "1234");
        assertTrue(editor.isFinishing());
        // As in startApp, the result goes back by hand, and the empty intent means only the result
        // code reaches the main screen.
        shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // Past the start, the lock screen's result leaves the main screen as it was.
        assertFalse(main.isFinishing());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("page0").isVisible());

        // The next start stops at the PIN, asked for without a confirmation.
        MainScreenActivity next = startApp().get();
        // The second startApp builds a new main screen in the same application, so the PIN stored
        // above is read during its start.
        started = shadowOf(next).getNextStartedActivityForResult();
        assertEquals(LockScreenActivity.class.getName(), started.intent.getComponent().getClassName());
        assertNull(next.getSupportFragmentManager().findFragmentByTag("page0"));
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, started.intent).setup().get();
        assertEquals("Enter your PIN", ((TextView) lock.findViewById(R.id.tvLockTitle)).getText().toString());
        // In entry mode the confirmation field is hidden, so a single PIN is typed.
        assertEquals(View.GONE, lock.findViewById(R.id.etConfirmPin).getVisibility());
    }

    /**
     * Starts the app after six counted launches spread over four days; returns the rate-us screen
     * this start opens, or null.
     */
    private ActivityMyApps startAfterSixLaunches() {
        // Written with commit so the values are on disk before the start reads them; the start
        // that follows is then the seventh launch.
        app.getSharedPreferences("com.zalratra", Context.MODE_PRIVATE).edit().putLong("launch_count", 6)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
        MainScreenActivity main = startApp().get();
        // The rate-us screen is started without a result, so the plain starts are scanned in turn
        // and any other activity started alongside it is passed over.
        for (Intent intent = shadowOf(main).getNextStartedActivity(); intent != null; intent = shadowOf(main).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ActivityMyApps.class.getName()))
                return Robolectric.buildActivity(ActivityMyApps.class, intent).setup().get();
        }
        // Null means this start opened no rate-us screen, which the last check of the next test
        // relies on.
        return null;
    }

    @Test
    public void rateUsIsAskedAtTheSeventhLaunchUntilRated() {
        // Left without rating, the prompt comes back after another round of launches.
        startAfterSixLaunches().onBackPressed();
        // The helper writes the same counters each time, so a second prompt here shows that
        // backing out recorded nothing that stops it.
        ActivityMyApps rateUs = startAfterSixLaunches();
        assertTrue(((TextView) rateUs.findViewById(R.id.tvMessage)).getText().toString().contains("Smart Money Reminder"));

        // Rate now opens the store page of this app, and the prompt does not come again.
        rateUs.findViewById(R.id.btnRateNow).performClick();
        Intent store = shadowOf(rateUs).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        rateUs.onBackPressed();
        // The counters are the same as before, so a null here comes only from the rating having
        // been recorded.
        assertNull(startAfterSixLaunches());
    }

    @Test
    public void rateUsRestoredAfterTheProcessEndedStillTakesRateNow() throws Exception {
        Intent intent = new Intent(app, ActivityMyApps.class).putExtra("RateUs", true)
                .putExtra("AppName", "Smart Money Reminder").putExtra("AppID", app.getPackageName());
        Bundle state = new Bundle();
        // The bundle is filled from this first screen; setup(state) below restores a second screen
        // from it.
        Robolectric.buildActivity(ActivityMyApps.class, intent).setup().saveInstanceState(state);
        // The process ended: the screen comes back from its saved state with none of the statics.
        ActivityMyApps.mInstance = null;
        // YELLibMyApps keeps its instance in a private static field, which is cleared by
        // reflection as a new process would leave it.
        Field library = YELLibMyApps.class.getDeclaredField("mInstance");
        library.setAccessible(true);
        library.set(null, null);
        ActivityMyApps rateUs = Robolectric.buildActivity(ActivityMyApps.class, intent).setup(state).get();

        rateUs.findViewById(R.id.btnRateNow).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(rateUs).getNextStartedActivity().getDataString());
        rateUs.onBackPressed();
        assertTrue(rateUs.isFinishing());
        // Rate now on the restored screen still writes "dontshowagain" to the same preferences
        // file the launch counters use.
        assertTrue(app.getSharedPreferences("com.zalratra", Context.MODE_PRIVATE).getBoolean("dontshowagain", false));
    }
}
