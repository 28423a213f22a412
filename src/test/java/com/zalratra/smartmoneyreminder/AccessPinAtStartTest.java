/*
 * Checks that a stored access PIN stops the app at the lock screen. After startApp finishes the
 * splash, the main screen opens LockScreenActivity for a result and shows no page. A wrong PIN
 * keeps the lock open, and the right one finishes it; once its result is handed back, the first
 * page shows.
 */
package com.zalratra.smartmoneyreminder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zalratra.smartmoneyreminder.activity.LockScreenActivity;
import com.zalratra.smartmoneyreminder.activity.MainScreenActivity;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.contants.CSDefaults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AccessPinAtStartTest extends AppTestSupport {

    @Test
    public void aWrongPinIsRefusedAndTheRightOneOpensTheApp() {
        SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) RuntimeEnvironment.getApplication();
        // Stored before startApp so the start-up flow already finds a PIN when the main screen is
        // created.
        app.getConfig(app).SetSettings(CSDefaults.DEFAULT_ACCESS_PIN, "2468");
        MainScreenActivity main = startApp().get();

        // startApp already took the splash screen's request, so the next request for a result is
        // the one the main screen made after the splash returned.
        ShadowActivity.IntentForResult lock = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(lock);
        assertTrue(lock.intent.getComponent().getClassName().endsWith("LockScreenActivity"));
        // Nothing is shown behind the lock before the PIN is given.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("page0"));

        LockScreenActivity lockScreen = Robolectric.buildActivity(LockScreenActivity.class, lock.intent).setup().get();
        ((EditText) lockScreen.findViewById(R.id.etPin)).setText("1357");
        lockScreen.findViewById(R.id.btnSubmit).performClick();
        assertFalse(lockScreen.isFinishing());

        ((EditText) lockScreen.findViewById(R.id.etPin)).setText("2468");
        lockScreen.findViewById(R.id.btnSubmit).performClick();
        assertTrue(lockScreen.isFinishing());
        // The lock screen's result code is passed back by hand with an empty intent, and idling
        // the main looper lets the main screen act on it and add its first page.
        shadowOf(main).receiveResult(lock.intent, shadowOf(lockScreen).getResultCode(), new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("page0").isVisible());
    }
}
