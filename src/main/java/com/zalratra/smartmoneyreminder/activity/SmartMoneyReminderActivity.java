/*
 * Base activity for the app's screens. On creation it sets up banner and interstitial ads and
 * colours the status bar. Most other calls are forwarded to the single
 * SmartMoneyReminderApplication instance, which holds the data managers, the configuration, the
 * database handles and the reminder, recurrence and account being worked on. So a value stored
 * through one activity's setter is what another activity's getter returns. showInterstitial skips
 * the ad when a purchase flag is set or the device is offline, and tells the caller through a
 * callback when it may continue.
 */
package com.zalratra.smartmoneyreminder.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.classes.CDatabaseLegacy;
import com.zalratra.smartmoneyreminder.classes.CNotificationService;
import com.zalratra.smartmoneyreminder.datamanager.AccountDataManager;
import com.zalratra.smartmoneyreminder.datamanager.CategoryDataManager;
import com.zalratra.smartmoneyreminder.datamanager.NotificationDataManager;
import com.zalratra.smartmoneyreminder.datamanager.PaymentDataManager;
import com.zalratra.smartmoneyreminder.datamanager.RecurrenceDataManager;
import com.zalratra.smartmoneyreminder.datamanager.ReminderDataManager;
import com.zalratra.smartmoneyreminder.datamanager.UpdateDataManager;
import com.zalratra.smartmoneyreminder.inapp.YELInAppPurchase;
import com.zalratra.smartmoneyreminder.model.Account;
import com.zalratra.smartmoneyreminder.model.Recurrence;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELTools;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;
import com.zalratra.yellibmyapps.YELLibMyApps;
import com.zalratra.yourelinkapplication.activity.ZalraTraActivity;
import com.zalratra.yourelinkapplication.classes.YELAdController;
import com.zalratra.yourelinkapplication.interfaces.YELOnInterstitialListener;

import java.io.File;

public class SmartMoneyReminderActivity extends ZalraTraActivity {

    /**
     * Callback for showInterstitial. onDone marks the point where the caller may go on, whether an
     * ad was shown or skipped.
     */
    public interface OnInsterstitial {
        void onDone();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ad unit IDs come from string resources, and both ads are initialized each time any
        // subclass is created.
        getAdsController().initializeBanner(this,getResources().getString(R.string.bannerID));
        getAdsController().initializeInterstitial(this,getResources().getString(R.string.interstitialID));
        final Window window = getWindow();
        // The translucent status flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set; without both,
        // the status bar colour set below has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their
        // default status bar colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    public YELInAppPurchase getInAppPurchase()
    {
        // Passes this activity as the context, and the application builds or returns the object.
        // Most data-manager accessors below follow the same pattern.
        return SmartMoneyReminderApplication.getInstance().getInAppPurchase(this);
    }
    public YELLibMyApps getMyApps()
    {
        return SmartMoneyReminderApplication.getInstance().getMyApps(this);
    }
    public ImageLoader getImageLoader() { return SmartMoneyReminderApplication.getInstance().getImageLoader();  }
    /**
     * The key-value store returned here is where showInterstitial reads the purchase status flag.
     */
    public YELTools getConfig() { return SmartMoneyReminderApplication.getInstance().getConfig(this);  }
    public NotificationDataManager getNotificationDataAccess() {   return SmartMoneyReminderApplication.getInstance().getNotificationDataAccess(this); }
    public AccountDataManager getAccountDataAccess() {   return SmartMoneyReminderApplication.getInstance().getAccountDataAccess(this); }
    public CategoryDataManager getCategoryDataAccess() {   return SmartMoneyReminderApplication.getInstance().getCategoryDataAccess(this); }
    public PaymentDataManager getPaymentDataAccess() {   return SmartMoneyReminderApplication.getInstance().getPaymentDataAccess(this); }
    public RecurrenceDataManager getRecurrenceDataAccess() {   return SmartMoneyReminderApplication.getInstance().getRecurrenceDataAccess(this); }
    public ReminderDataManager getReminderDataAccess() {   return SmartMoneyReminderApplication.getInstance().getReminderDataAccess(this); }
    public UpdateDataManager getUpdateDataAccess() {   return SmartMoneyReminderApplication.getInstance().getUpdateDataAccess(this); }
    /**
     * Overrides the base class accessor, so the base class and this class both use the controller
     * kept by the application. Unlike most accessors here, it passes no context.
     */
    @Override
    public YELAdController getAdsController()
    {
        return SmartMoneyReminderApplication.getInstance().getAdsController();
    }
    public void showInterstitial(final OnInsterstitial onInsterstitial)
    {
        // A missing key defaults to false, so unless a purchase status has been stored, online
        // users are shown the interstitial.
        Boolean isPurchased= getConfig().GetBoolean("ZalraTra Smart Money Reminder Status",false);
        if(isPurchased)
        {
            // Purchased users get the callback at once, synchronously inside this call, and no ad
            // is requested.
            if(onInsterstitial!=null)
                onInsterstitial.onDone();
        }else if(!getAdsController().isOnline(this))
        {
            // With no connection the ad is skipped and onDone also runs synchronously, so callers
            // must not assume it arrives later.
            if(onInsterstitial!=null)
                onInsterstitial.onDone();

        }else
        {
            // Here onDone runs asynchronously, and only from onAdClosed or onAdFailedToLoad. The
            // other three events are ignored, so the caller stays paused until the ad is dismissed
            // or fails.
            getAdsController().showInterstitial(new YELOnInterstitialListener() {
                @Override
                public void onAdClosed() {
                    if(onInsterstitial!=null)
                        onInsterstitial.onDone();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if(onInsterstitial!=null)
                        onInsterstitial.onDone();
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLoaded() {

                }
            });
        }

    }

    /**
     * The reminder, recurrence and account live on the application singleton, not on the activity,
     * so they carry across the activities that extend this class.
     */
    public Reminder getReminder() {
        return SmartMoneyReminderApplication.getInstance().getReminder();
    }

    public Recurrence getRecurrence() {
        return SmartMoneyReminderApplication.getInstance().getRecurrence();
    }
    public Account getAccount() {
        return SmartMoneyReminderApplication.getInstance().getAccount();
    }


    public Reminder resetReminder()
    {
        return SmartMoneyReminderApplication.getInstance().resetReminder();
    }

    /**
     * Replaces the shared reminder for every activity, because all of them read it from the same
     * application instance.
     */
    public void setReminder(Reminder reminder) {
        SmartMoneyReminderApplication.getInstance().setReminder(reminder);

    }
    public void setRecurrence(Recurrence recurrence) {
        SmartMoneyReminderApplication.getInstance().setRecurrence(recurrence);

    }
    public void setAccount(Account account) {
        SmartMoneyReminderApplication.getInstance().setAccount(account);

    }
    public Recurrence resetRecurrence()
    {

        return SmartMoneyReminderApplication.getInstance().resetRecurrence();
    }

    /**
     * Returns the application's database helper for this context. resetSqlite and the legacy
     * accessor below go to the same singleton.
     */
    public YELUtilsSQLite getSqlite() {return SmartMoneyReminderApplication.getInstance().getSqlite(this);}
    public Recurrence createRecurrence()
    {
        return SmartMoneyReminderApplication.getInstance().createRecurrence();
    }
    public void resetSqlite() {        SmartMoneyReminderApplication.getInstance().resetSqlite(this);    }
    /**
     * Unlike its neighbours, this casts the application context instead of calling getInstance.
     * The cast throws ClassCastException if the application class is anything else.
     */
    public File getAppFolderFile(){return  ((SmartMoneyReminderApplication)getApplicationContext()).getAppFolderFile();}
    /**
     * Currency formatting is done by the application, so every screen formats amounts the same
     * way.
     */
    public String doubleToCurrency(Double value) {        return SmartMoneyReminderApplication.getInstance().doubleToCurrency(value);    }
    public CDatabaseLegacy getSqliteLegacy() {return SmartMoneyReminderApplication.getInstance().getSqliteLegacy(this);}

    /**
     * Builds a new CNotificationService bound to this activity on each call and asks it to refresh
     * all reminders. Nothing is kept between calls.
     */
    public void refreshNotificationReminders()
    {
        CNotificationService notificationService=new CNotificationService(this);
        notificationService.refreshAllReminders();
    }


    /**
     * Badge updates pass no context. The application's own state decides the number shown.
     */
    public void updateBadgeNumber()
    {
        SmartMoneyReminderApplication.getInstance().updateBadgeNumber();
    }


    public void removeBadgeNumber()
    {
        SmartMoneyReminderApplication.getInstance().removeBadgeNumber();
    }

}
