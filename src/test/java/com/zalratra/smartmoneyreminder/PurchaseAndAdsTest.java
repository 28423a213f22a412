/*
 * Checks the upgrade purchase and the interstitial requests against the real start-up flow under
 * Robolectric. Before each test the application's static ad controller is swapped by reflection
 * for a subclass that counts showInterstitial calls and then runs the normal behaviour, so one
 * counter spans several app starts in a test. The purchase tests open the purchase screen from the
 * main menu and build it from the captured intent. They answer the store's screen with activity
 * results and read the paid state from the config flag stored under the SKU status key. idle()
 * lets posted and delayed main-looper work run.
 */
package com.zalratra.smartmoneyreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.activity.InAppPurchaseActivity;
import com.zalratra.smartmoneyreminder.activity.MainScreenActivity;
import com.zalratra.smartmoneyreminder.activity.SmartMoneyReminderActivity;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.contants.CSSKU;
import com.zalratra.smartmoneyreminder.fragment.DashboardFragment;
import com.zalratra.smartmoneyreminder.inapp.PaidStore;
import com.zalratra.yourelinkapplication.classes.YELAdController;
import com.zalratra.yourelinkapplication.interfaces.YELOnInterstitialListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Buying the upgrade from the main menu, and the ads (banner, interstitial after the splash) with
 * the ads stand-in, which never serves an ad.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseAndAdsTest extends AppTestSupport {

    /**
     * The application cast to its own class, so the tests can reach its config, purchase helper
     * and ad controller.
     */
    private SmartMoneyReminderApplication app;
    /** Interstitials the app asked the ad controller for. */
    private int interstitialsAsked;

    /**
     * Runs before each test; JUnit makes a new test instance per test, so interstitialsAsked
     * starts at zero every time.
     */
    @Before
    public void countInterstitials() throws Exception {
        app = (SmartMoneyReminderApplication) RuntimeEnvironment.getApplication();
        // The subclass only counts; it keeps the controller's own constructor arguments and
        // behaviour.
        YELAdController ads = new YELAdController(app, app.getString(R.string.appAdmobID), null, false) {
            @Override
            public void showInterstitial(YELOnInterstitialListener listener) {
                interstitialsAsked++;
                // Calling super keeps the real path, in which no ad is served and the listener
                // still lets the flow go on; without it the start-up flow could stop waiting.
                super.showInterstitial(listener);
            }
        };
        // Field.set with a null target works only because mAdController is static; the app's
        // activities then use this counting controller from their first start.
        Field field = SmartMoneyReminderApplication.class.getDeclaredField("mAdController");
        field.setAccessible(true);
        field.set(null, ads);
    }

    @Test
    public void purchaseWithTheUnpaidStandInDoesNotComplete() {
        // The first start already asks for one interstitial after the splash, which is why the
        // count below ends at 2 and not 1.
        MainScreenActivity main = startApp().get();
        InAppPurchaseActivity purchase = openPurchaseScreen(main);

        // With no store answering paid, the click ends in a billing failure; idle() gives the
        // failure time to reach the status line.
        purchase.findViewById(R.id.btnPurchase).performClick();
        idle();

        TextView status = purchase.findViewById(R.id.tvPurchaseStatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        // The failure text is the string resource filled with the reason the billing layer
        // reported.
        assertEquals(app.getString(R.string.billing_purchase_failed, "Billing unavailable."), status.getText().toString());
        // A failed purchase re-enables the button and keeps the screen open, so the user can try
        // again.
        assertTrue(purchase.findViewById(R.id.btnPurchase).isEnabled());
        assertFalse(purchase.isFinishing());
        assertFalse(app.getConfig(app).GetBoolean(CSSKU.SKU_SMART_BILLS_REMINDER_STATUS, false));

        purchase.findViewById(R.id.btnClose).performClick();
        assertTrue(purchase.isFinishing());
        // Still unpaid: the next start asks for an interstitial again.
        startApp();
        // One request from the first start and one from this one: an unpaid app asks on every
        // start.
        assertEquals(2, interstitialsAsked);
    }

    @Test
    public void paidPurchaseSetsTheStatusAndStopsInterstitials() {
        // The store answer is hooked into the helper before the app starts, so the start-up
        // ownership query also goes through it while its owned list is still empty.
        PaidStore store = PaidStore.answerPaid(app.getInAppPurchase(app).getHelper());
        MainScreenActivity main = startApp().get();
        // The start-up query found nothing owned.
        assertFalse(app.getConfig(app).GetBoolean(CSSKU.SKU_SMART_BILLS_REMINDER_STATUS, false));
        // Unpaid at start-up, so the first start asked for exactly one interstitial.
        assertEquals(1, interstitialsAsked);
        InAppPurchaseActivity purchase = openPurchaseScreen(main);

        // The user leaves the store's screen without paying.
        ShadowActivity.IntentForResult buy = clickPurchase(purchase);
        // receiveResult delivers the store screen's answer to the purchase screen's
        // onActivityResult, as the system would; RESULT_CANCELED is reported as "User canceled.".
        shadowOf(purchase).receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
        TextView status = purchase.findViewById(R.id.tvPurchaseStatus);
        assertEquals(app.getString(R.string.billing_purchase_failed, "User canceled."), status.getText().toString());
        assertTrue(purchase.findViewById(R.id.btnPurchase).isEnabled());

        // The user pays.
        buy = clickPurchase(purchase);
        // The purchase intent names the product through its "sku" extra.
        assertEquals(CSSKU.SKU_SMART_BILLS_REMINDER, buy.intent.getStringExtra("sku"));
        // The product is marked owned before the OK result arrives, so the store answers the check
        // that follows as paid.
        store.owned.add(CSSKU.SKU_SMART_BILLS_REMINDER);
        shadowOf(purchase).receiveResult(buy.intent, Activity.RESULT_OK, null);
        assertTrue(app.getConfig(app).GetBoolean(CSSKU.SKU_SMART_BILLS_REMINDER_STATUS, false));
        assertEquals(app.getString(R.string.billing_purchase_done), ShadowToast.getTextOfLatestToast());
        // On success the screen closes itself and hands RESULT_OK back to the main screen.
        assertTrue(purchase.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());

        // The next start goes on to the dashboard without asking for an interstitial.
        main = startApp().get();
        // Still 1 after a second start: once the status flag is set, start-up skips the
        // interstitial and goes straight on.
        assertEquals(1, interstitialsAsked);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("page0") instanceof DashboardFragment);
    }

    @Test
    public void noAdLoadsAndTheAppGoesOnOnce() {
        MainScreenActivity main = startApp().get();
        // The banner is on the main screen; the interstitial was asked for after the splash and,
        // with no ad served, the start-up flow went on to the dashboard.
        LinearLayout banner = main.findViewById(R.id.llBanner);
        // The banner view is attached to the main screen's banner container and left visible even
        // though no ad fills it.
        assertEquals(banner, app.getAdsController().getBannerAd().getParent());
        assertEquals(View.VISIBLE, app.getAdsController().getBannerAd().getVisibility());
        assertEquals(1, interstitialsAsked);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("page0") instanceof DashboardFragment);

        // A one-element array lets the anonymous callback increment a count that the test reads
        // afterwards.
        final int[] done = new int[1];
        SmartMoneyReminderActivity.OnInsterstitial onDone = new SmartMoneyReminderActivity.OnInsterstitial() {
            @Override
            public void onDone() {
                done[0]++;
            }
        };
        // Asked for outside start-up, the interstitial still reports done exactly once, and the
        // counter shows one more request.
        main.showInterstitial(onDone);
        idle();
        assertEquals(1, done[0]);
        assertEquals(2, interstitialsAsked);

        // Offline, nothing is asked for and the flow goes on at once.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the active network info and the network list are cleared, so every connectivity
        // check the app makes sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).clearAllNetworks();
        main.showInterstitial(onDone);
        idle();
        assertEquals(2, done[0]);
        // done went up but the request count did not: offline, the controller is never asked and
        // onDone runs at once.
        assertEquals(2, interstitialsAsked);
    }

    /**
     * Robolectric records an activity start without running it, so the purchase screen is built
     * from the recorded intent and taken through its lifecycle with setup().
     */
    private static InAppPurchaseActivity openPurchaseScreen(MainScreenActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_upgrade);
        // Fails with a null pointer if the upgrade menu item started nothing.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InAppPurchaseActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(InAppPurchaseActivity.class, started.intent).setup().get();
    }

    /**
     * Clicks purchase and returns the store request, so the caller can answer it with a result
     * code.
     */
    private static ShadowActivity.IntentForResult clickPurchase(InAppPurchaseActivity purchase) {
        purchase.findViewById(R.id.btnPurchase).performClick();
        idle();
        // The button stays disabled while the purchase is pending, which blocks a second request.
        assertFalse(purchase.findViewById(R.id.btnPurchase).isEnabled());
        ShadowActivity.IntentForResult buy = shadowOf(purchase).getNextStartedActivityForResult();
        // The request code must be the SKU return code; the purchase screen matches the result it
        // gets back by this code.
        assertEquals(CSSKU.SKU_SMART_BILLS_REMINDER_RETURN_CODE, buy.requestCode);
        return buy;
    }

    /**
     * Advances the paused main looper by ten simulated seconds, running every task due in that
     * window, delayed ones included.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }
}
