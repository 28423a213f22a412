/*
 * Process-wide application object that sets up shared services at launch and then hands them out.
 * `onCreate` builds the ad controller and image loader, loads the date format, migrates old cache
 * files, opens the databases, schedules the daily notification task and checks the in-app
 * purchase. Most helpers live in static fields that their getters create on first use, so every
 * screen shares one config object, one manager per data type and one database wrapper. The class
 * also holds the reminder, recurrence and account that screens edit in turn through the get, set
 * and reset methods, plus helpers for currency text and the launcher badge.
 */
package com.zalratra.smartmoneyreminder.app;

import android.content.Context;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.classes.CDatabase;
import com.zalratra.smartmoneyreminder.classes.CDatabaseLegacy;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.classes.YELScheduledTask;
import com.zalratra.smartmoneyreminder.contants.CSDefaults;
import com.zalratra.smartmoneyreminder.datamanager.AccountDataManager;
import com.zalratra.smartmoneyreminder.datamanager.CategoryDataManager;
import com.zalratra.smartmoneyreminder.datamanager.NotificationDataManager;
import com.zalratra.smartmoneyreminder.datamanager.PaymentDataManager;
import com.zalratra.smartmoneyreminder.datamanager.RecurrenceDataManager;
import com.zalratra.smartmoneyreminder.datamanager.ReminderDataManager;
import com.zalratra.smartmoneyreminder.datamanager.UpdateDataManager;
import com.zalratra.smartmoneyreminder.inapp.Inventory;
import com.zalratra.smartmoneyreminder.inapp.Purchase;
import com.zalratra.smartmoneyreminder.inapp.YELInAppPurchase;
import com.zalratra.smartmoneyreminder.model.Account;
import com.zalratra.smartmoneyreminder.model.Recurrence;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.smartmoneyreminder.receiver.OnBootReceiver;
import com.zalratra.yellibbaselibrary.YELCurrency;
import com.zalratra.yellibbaselibrary.YELTools;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;
import com.zalratra.yellibmyapps.YELLibMyApps;
import com.zalratra.yourelinkapplication.ZalraTraApplication;
import com.zalratra.yourelinkapplication.classes.YELAdController;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SmartMoneyReminderApplication extends ZalraTraApplication
{
    /**
     * Assigned in `onCreate`, so `getInstance` returns null for any call made before the
     * application is created.
     */
    private static SmartMoneyReminderApplication mInstance;
    public static YELInAppPurchase inAppPurchase;
    private static YELLibMyApps myApps;
    private static YELAdController mAdController;
    private static ImageLoader imageLoader;
    private static YELTools yelTools;
    private static NotificationDataManager notificationDataAccess;
    private static AccountDataManager accountDataAccess;
    private static CategoryDataManager categoryDataAccess;
    private static PaymentDataManager paymentDataAccess;
    private static RecurrenceDataManager recurrenceDataAccess;
    private static ReminderDataManager reminderDataAccess;
    private static UpdateDataManager updateDataAccess;
    /**
     * Working copies shared by all screens. One screen may fill them in and another read them,
     * until a reset or setter replaces them.
     */
    private static Reminder reminder;
    private static Recurrence recurrence;
    private static Account account;
    public static CDatabase database;
    public static CDatabaseLegacy databaseLegacy;
    /**
     * Read once at startup. A later change to the stored format is not reflected here unless
     * something assigns this field again.
     */
    public static String defaultDateFormat;


    @Override
    public void onCreate()
    {
        super.onCreate();
        mInstance = this;
        mAdController = createAdsController(this, getResources().getString(R.string.appAdmobID), false);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        defaultDateFormat = getConfig(this).GetString("defaultDateFormatLocalization", "MMMM dd, yyyy EEEE");
        // Runs before the databases are opened, so the copied files are already in the app folder
        // by then.
        checkCacheFilesAndMoveToExternaleFileDir();
        try
        {
            // Creates the main database wrapper. The legacy database is opened only when a file
            // with the older database name exists.
            getSqlite(this);
            final boolean IsDBExist = CTools.isDatabaseExist(this, "smartmoneyreminder.db");
            if (IsDBExist)
            {
                getSqliteLegacy(this);
            }
        }
        finally
        {
            // Placed in `finally` so the daily task is scheduled even if opening a database
            // throws; the exception still propagates after it.
            refreshNotifications();
        }
        getInAppPurchase(this).start(new YELInAppPurchase.OnInAppPurchase()
        {
            @Override
            public void onSuccess(Inventory purchase)
            {
                // The flag is only ever set to true here. A failed query or a missing purchase
                // leaves any earlier stored value as it is.
                Purchase inAppPurchase = purchase.getPurchase("com.zalratra.smartmoneyreminder");
                if (inAppPurchase != null && inAppPurchase.getSku().equals("com.zalratra.smartmoneyreminder"))
                {
                    getConfig(SmartMoneyReminderApplication.this).SetSettings("ZalraTra Smart Money Reminder Status", true);
                }
            }

            @Override
            public void onFailed(String errorMessage)
            {
                Toast.makeText(SmartMoneyReminderApplication.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }


    public static SmartMoneyReminderApplication getInstance()
    {
        return mInstance;
    }

    @Override
    public YELAdController getAdsController()
    {
        return mAdController;
    }

    /**
     * Copies the old folder from the external cache directory into the app folder, then clears the
     * flag. If the copy throws, the flag stays true and the copy is tried again on the next
     * launch. If no old folder exists, the flag also stays true, so the check repeats on every
     * start.
     */
    public void checkCacheFilesAndMoveToExternaleFileDir()
    {
        final boolean isDefaultCache = getConfig(this).GetBoolean("defaultCacheFile", true);
        if (isDefaultCache)
        {
            File oldCache = new File(getExternalCacheDir(), "smartmoneyreminder");
            if (oldCache.exists())
            {
                try
                {
                    YELTools.copyDirectory(oldCache, getAppFolderFile());
                    getConfig(this).SetSettings("defaultCacheFile", false);
                }
                catch (IOException e)
                {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Prefers the app's external files directory when it is writable. The returned File points at
     * the folder whether or not `mkdirs` succeeded.
     */
    private File createAppFolder()
    {
        File appFolder;
        if (CTools.isExternalStorageWritable())
        {
            appFolder = new File(getExternalFilesDir(null), "smartmoneyreminder");
            if (!appFolder.exists())
            {
                appFolder.mkdirs();
            }
        }
        else
        {
            // Used only when external storage is not writable: the app's own internal files folder.
            appFolder = new File(getFilesDir(), "smartmoneyreminder");
            if (!appFolder.exists())
            {
                appFolder.mkdirs();
            }
        }
        return appFolder;
    }

    /**
     * Built once with the first caller's context and the key string. Later calls return the same
     * object and ignore their context.
     */
    public YELInAppPurchase getInAppPurchase(Context mContext)
    {
        if (inAppPurchase == null)
        {
            final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            inAppPurchase = new YELInAppPurchase(mContext, base64EncodedPublicKey);
        }
        return inAppPurchase;
    }

    private void refreshNotifications()
    {
        // Schedules a daily OnBootReceiver task at 0:00:00 with the fixed request code DAILY_NOTIFICATION_ID,
        // so calling it again replaces the same task instead of adding another.
        YELScheduledTask.setDailyTask(this, OnBootReceiver.class, CSDefaults.DAILY_NOTIFICATION_ID, 0, 0, 0);
    }

    public YELAdController getAdController()
    {
        return this.getAdsController();
    }

    public YELLibMyApps getMyApps(Context mContext)
    {
        if (myApps == null)
        {
            myApps = new YELLibMyApps(mContext);
        }
        return myApps;
    }

    public ImageLoader getImageLoader()
    {
        return imageLoader;
    }

    /**
     * Every caller shares one config object created with the first context passed in. The context
     * argument has no effect after that.
     */
    public YELTools getConfig(Context mContext)
    {
        if (yelTools == null)
        {
            yelTools = new YELTools(mContext);
        }
        return yelTools;
    }

    public NotificationDataManager getNotificationDataAccess(Context mContext)
    {
        if (notificationDataAccess == null)
        {
            notificationDataAccess = new NotificationDataManager(mContext);
        }
        return notificationDataAccess;
    }

    public AccountDataManager getAccountDataAccess(Context mContext)
    {
        if (accountDataAccess == null)
        {
            accountDataAccess = new AccountDataManager(mContext);
        }
        return accountDataAccess;
    }

    public CategoryDataManager getCategoryDataAccess(Context mContext)
    {
        if (categoryDataAccess == null)
        {
            categoryDataAccess = new CategoryDataManager(mContext);
            // `init` runs only when the manager is first created, not on each call.
            categoryDataAccess.init();
        }
        return categoryDataAccess;
    }

    public PaymentDataManager getPaymentDataAccess(Context mContext)
    {
        if (paymentDataAccess == null)
        {
            paymentDataAccess = new PaymentDataManager(mContext);
        }
        return paymentDataAccess;
    }

    public RecurrenceDataManager getRecurrenceDataAccess(Context mContext)
    {
        if (recurrenceDataAccess == null)
        {
            recurrenceDataAccess = new RecurrenceDataManager(mContext);
        }
        return recurrenceDataAccess;
    }

    public ReminderDataManager getReminderDataAccess(Context mContext)
    {
        if (reminderDataAccess == null)
        {
            reminderDataAccess = new ReminderDataManager(mContext);
        }
        return reminderDataAccess;
    }

    public UpdateDataManager getUpdateDataAccess(Context mContext)
    {
        if (updateDataAccess == null)
        {
            updateDataAccess = new UpdateDataManager(mContext);
        }
        return updateDataAccess;
    }

    /**
     * A blank account with empty strings rather than nulls, so callers can read its fields without
     * null checks.
     */
    public Account getAccount()
    {
        if (account == null)
        {
            account = new Account();
            account.email = "";
            account.id = "";
            account.password = "";
            account.username = "";
        }
        return account;
    }

    /**
     * Replaces the shared reminder outright, discarding any unsaved edits, and returns the new
     * one. It gets a fresh unique id, category "-1", the payable type, zero amount and paid total,
     * the current time for all three dates, and the notification title from config.
     */
    public Reminder resetReminder()
    {
        reminder = new Reminder();
        reminder.id = YELTools.GenerateUniqueUID();
        reminder.categoryId = "-1";
        reminder.recurrenceId = "";
        reminder.type = getResources().getString(R.string.AccountType_Payables);
        reminder.comment = "";
        reminder.notifyReminder = 1;
        reminder.dueDateTime = new Date();
        reminder.reminderDate = new Date();
        reminder.timeOfReminder = new Date();
        reminder.payTo = "";
        reminder.amount = 0;
        reminder.accountID = "";
        reminder.imageUri = "";
        reminder.active = true;
        reminder.notificationTitle = getConfig(getApplicationContext()).GetString("DefaultNotificationAlertToneTitle", "Smart Money Reminder");
        reminder.totalPaid = 0;
        reminder.categoryDescription = "Others";
        reminder.categoryColor = "#1ff21f";
        return SmartMoneyReminderApplication.reminder;
    }

    /**
     * Creates defaults lazily, so the result is never null.
     */
    public Reminder getReminder()
    {
        if (SmartMoneyReminderApplication.reminder == null)
        {
            resetReminder();
        }
        return SmartMoneyReminderApplication.reminder;
    }

    /**
     * Returns a new object without storing it. In each group of selection flags exactly one is
     * true, and among the weekdays only Monday is set.
     */
    public Recurrence createRecurrence()
    {
        Recurrence newRecurrence = new Recurrence();
        newRecurrence.id = YELTools.GenerateUniqueUID();
        newRecurrence.reminderDate = new Date();
        newRecurrence.recurrenceRangeStartDate = new Date();
        newRecurrence.recurrenceRangeEndByDate = new Date();
        newRecurrence.recurrenceRangeEndAfterXOccurrences = 10;
        newRecurrence.recurrenceRangeSelection1 = false;
        newRecurrence.recurrenceRangeSelection2 = true;
        newRecurrence.recurrenceRangeSelection3 = false;
        newRecurrence.recurrenceDailySelection1 = true;
        newRecurrence.recurrenceDailySelection2 = false;
        newRecurrence.recurrenceDailyEveryXDaysValue = 3;
        newRecurrence.recurrenceWeeklyEveryXWeeksValue = 2;
        newRecurrence.recurrenceWeeklyOnMonday = true;
        newRecurrence.recurrenceWeeklyOnTuesday = false;
        newRecurrence.recurrenceWeeklyOnWednesday = false;
        newRecurrence.recurrenceWeeklyOnThursday = false;
        newRecurrence.recurrenceWeeklyOnFriday = false;
        newRecurrence.recurrenceWeeklyOnSaturday = false;
        newRecurrence.recurrenceWeeklyOnSunday = false;
        newRecurrence.recurrenceMonthlyEveryXDay = 16;
        newRecurrence.recurrenceMonthlyEveryXMonth = 3;
        newRecurrence.recurrenceMonthlyTheNthWeekday = 1;
        newRecurrence.recurrenceMonthlyOfXWeekday = 3;
        newRecurrence.recurrenceMonthlyOfEveryXMonths = 1;
        newRecurrence.recurrenceMonthlySelection1 = true;
        newRecurrence.recurrenceMonthlySelection2 = false;
        newRecurrence.recurrenceYearlySelection1 = true;
        newRecurrence.recurrenceYearlySelection2 = false;
        newRecurrence.recurrenceYearlyRecurEveryXYears = 1;
        newRecurrence.recurrenceYearlyOnXMonth = 1;
        newRecurrence.recurrenceYearlyOnXDay = 16;
        newRecurrence.recurrenceYearlyTheNthWeekday = 1;
        newRecurrence.recurrenceYearlyOfXWeekday = 1;
        newRecurrence.recurrenceYearlyOfEveryXMonths = 1;
        return newRecurrence;
    }

    /**
     * Unlike `createRecurrence`, stores the new object as the shared recurrence.
     */
    public Recurrence resetRecurrence()
    {
        recurrence = createRecurrence();
        return SmartMoneyReminderApplication.recurrence;
    }

    public Recurrence getRecurrence()
    {
        if (SmartMoneyReminderApplication.recurrence == null)
        {
            resetRecurrence();
        }
        return SmartMoneyReminderApplication.recurrence;
    }

    public void setReminder(Reminder loReminder)
    {
        SmartMoneyReminderApplication.reminder = loReminder;
    }

    public void setRecurrence(Recurrence loRecurrence)
    {
        SmartMoneyReminderApplication.recurrence = loRecurrence;
    }

    public void setAccount(Account loAccount)
    {
        SmartMoneyReminderApplication.account = loAccount;
    }

    /**
     * Rebuilds the wrapper when there is none or its transaction object is null, then returns that
     * transaction object rather than the wrapper.
     */
    public YELUtilsSQLite getSqlite(Context context)
    {
        if (database == null || database.mSQLTransaction == null)
        {
            database = new CDatabase(context);
        }
        return database.mSQLTransaction;
    }

    /**
     * Always replaces the wrapper, even if the current one is usable.
     */
    public void resetSqlite(Context context)
    {
        database = new CDatabase(context);
    }

    /**
     * Same rebuild rule as `getSqlite`, but returns the wrapper itself.
     */
    public CDatabaseLegacy getSqliteLegacy(Context context)
    {
        if (databaseLegacy == null || databaseLegacy.mSQLTransaction == null)
        {
            databaseLegacy = new CDatabaseLegacy(context);
        }
        return databaseLegacy;
    }

    public File getAppFolderFile()
    {
        return createAppFolder();
    }

    /**
     * A stored value of "NONE" (the default) uses the library formatter. Any other value serves
     * both as the Locale language and as the ISO 4217 code for `Currency.getInstance`. For
     * example, "USD" gives `new Locale("usd")` with currency USD. An unknown code makes
     * `Currency.getInstance` throw `IllegalArgumentException`. The amount must not be null.
     */
    public String doubleToCurrency(Double amount)
    {
        String value;
        String currentCurrencyLocale = getConfig(this).GetString("defaultCurrencyFormatLocalization", "NONE");
        if (currentCurrencyLocale.equals("NONE"))
        {
            value = YELCurrency.toString(amount.doubleValue());
        }
        else
        {
            Locale locale = new Locale(currentCurrencyLocale);
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);
            Currency currency = Currency.getInstance(currentCurrencyLocale);
            numberFormat.setCurrency(currency);
            value = numberFormat.format(amount);
        }
        return value;
    }

    /**
     * The badge shows how many reminders are overdue or due today. The list is cleared once
     * counted, and any failure is shown as a short toast instead of being thrown.
     */
    public void updateBadgeNumber()
    {
        try
        {
            ArrayList<Reminder> overdueAndTodaysDue = getReminderDataAccess(this).getOverdueAndTodaysDue(null);
            int badgeCount = overdueAndTodaysDue.size();
            ShortcutBadger.applyCount(this, badgeCount);
            overdueAndTodaysDue.clear();
        }
        catch (Exception ex)
        {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Setting the count to 0 removes the badge.
     */
    public void removeBadgeNumber()
    {
        ShortcutBadger.applyCount(this, 0);
    }
}
