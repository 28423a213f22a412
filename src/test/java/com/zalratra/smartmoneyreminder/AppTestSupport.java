package com.zalratra.smartmoneyreminder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.zalratra.smartmoneyreminder.activity.MainScreenActivity;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.yourelinkapplication.activity.SplashScreenActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Robolectric keeps static fields between tests while it creates a new Application for each one:
 * the application's static managers and database are cleared after every test so the next one
 * starts as a fresh install. startApp runs the launcher as a user starts it.
 */
public abstract class AppTestSupport {

    static {
        // Before any test can load CSRequest, which reads the server's address once.
        TestBackupServer.dir();
    }

    @After
    public void resetApplicationStatics() throws Exception {
        for (Field field : SmartMoneyReminderApplication.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /**
     * Starts the launcher activity from the package's launch intent and runs the splash screen it
     * asks for until it closes; the splash's result then goes back to the main screen.
     */
    protected static ActivityController<MainScreenActivity> startApp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainScreenActivity> main = Robolectric.buildActivity(MainScreenActivity.class, launch).setup();
        ShadowActivity.IntentForResult splash = shadowOf(main.get()).getNextStartedActivityForResult();
        finishStartedActivity(main.get(), splash, SplashScreenActivity.class);
        settle();
        return main;
    }

    /**
     * Lets the background tasks (AsyncTask threads) finish and runs what they post back.
     */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the background steps of the tasks started from now on, for the test to run when it chooses. */
    protected static List<Runnable> holdBackgroundWork() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held background steps in order, those that they start included. */
    protected static void runHeld(List<Runnable> held) {
        for (int i = 0; i < held.size(); i++) held.get(i).run();
    }

    /**
     * Runs the activity that `from` started for a result until it finishes, then hands its result
     * back to `from`.
     */
    protected static <T extends Activity> T finishStartedActivity(Activity from, ShadowActivity.IntentForResult started, Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, started.intent).setup();
        for (int i = 0; i < 100 && !controller.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        shadowOf(from).receiveResult(started.intent, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Runs the main looper, giving background threads time, until the condition holds (ten
     * seconds at most).
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The dialog on top, leaving out the progress dialogs of the background tasks. */
    protected static Dialog dialog() throws Exception {
        final Dialog[] top = new Dialog[1];
        waitUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) {
                    top[0] = shown.get(i);
                    return true;
                }
            }
            return false;
        });
        return top[0];
    }

    protected static AlertDialog alertDialog() throws Exception {
        return (AlertDialog) dialog();
    }
}
