package com.zalratra.smartmoneyreminder.classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.interfaces.ReminderResponse;
import com.zalratra.smartmoneyreminder.model.Category;
import com.zalratra.smartmoneyreminder.model.Payment;
import com.zalratra.smartmoneyreminder.model.Recurrence;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELBitmap;
import com.zalratra.yellibbaselibrary.YELTools;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

// Reads the previous form of individual accounts so they can be migrated
// to reminder entries.
public class CDatabaseLegacy implements ReminderResponse {

    /**
     * Data type
     **/
    public static final int DATABASE_VERSION             = 1;
    /**
     * The old app's database file; the current data lives in CSDefaults.DATABASE_NAME.
     */
    public static final String DATABASE_NAME             = "smartmoneyreminder.db";
    public static final String DATABASE_BACKUP           = "oldsmartmoneyreminder.db";
    public static final String DATABASE_LEGACY = "legacy";

    /**
     * Class public variables
     **/
    public Context context;
    /**
     * Stays null if construction in OnInit threw, and every read method then fails on its first
     * call.
     */
    public YELUtilsSQLite mSQLTransaction;
    private SmartMoneyReminderApplication app;

    public CDatabaseLegacy(Context context) {
        this.context = context;
        // The cast requires the application object to be SmartMoneyReminderApplication; any other
        // application class throws ClassCastException here.
        app = (SmartMoneyReminderApplication) context.getApplicationContext();
        OnInit(context);
    }

    /**
     * Class private methods
     **/

    /**
     * Initialize database to old schema
     *
     * @param lContext context
     */
    private void OnInit(Context lContext) {
        // An empty table list means this helper declares no tables of its own, so existing legacy
        // tables are only read and never created.
        ArrayList<YELUtilsSQLite.Table> lTables = new ArrayList<>();
        try {
            // Built with an empty upgrade handler, so opening an older version of the file leaves
            // its legacy tables untouched for the getters below.
            mSQLTransaction =
                    new YELUtilsSQLite(lContext, DATABASE_NAME, lTables, DATABASE_VERSION, new YELUtilsSQLite.OnUpgradeResponse() {
                        @Override
                        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        }
                    });
        } catch (Exception ex) {
            // A failure here only shows a long toast; the constructor still returns, leaving
            // mSQLTransaction null.
            Toast.makeText(lContext, lContext.getResources().getString(R.string.str_your_database_is_corrupted), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Get the largest pbuffer width supported by the device's EGL configurations,
     * but never less than 2048.
     */
    public static int getMaxTextureSize() {
        // Get EGL Display
        EGL10 egl = (EGL10) EGLContext.getEGL();
        // The default display is used because this runs outside any rendering surface and only
        // needs to list configurations.
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        // Initialise
        int[] version = new int[2];
        egl.eglInitialize(display, version);

        // Query total number of configurations
        int[] totalConfigurations = new int[1];
        // First call passes a null array just to learn the count, which sizes the array in the
        // second call.
        egl.eglGetConfigs(display, null, 0, totalConfigurations);

        // Query actual list configurations
        EGLConfig[] configurationsList = new EGLConfig[
                totalConfigurations[0]];
        // Second call fills the list; totalConfigurations is overwritten with the number actually
        // returned, which bounds the loop below.
        egl.eglGetConfigs(display, configurationsList, totalConfigurations[0],
                totalConfigurations);

        // Reused as the out parameter for each attribute query, so only index 0 is ever read.
        int[] textureSize = new int[1];
        // Starts at zero so that, with no configurations, the floor below decides the result
        // alone.
        int maximumTextureSize = 0;

        // Iterate through all the configurations to located the maximum texture size
        for (int i = 0; i < totalConfigurations[0]; i++) {
            // Get the current max texture size value
            egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH,
                    textureSize);

            // Keep track of the maximum texture size
            if (maximumTextureSize < textureSize[0])
                maximumTextureSize = textureSize[0];
        }

        // Release
        egl.eglTerminate(display);

        // Return largest texture size found, but at least 2048
        return Math.max(maximumTextureSize, 2048);
    }

    /**
     * Copies an attachment into the app folder under the same file name and returns the new
     * absolute path. The path is returned even if copying or resizing failed, so callers may get a
     * path to a file that does not exist. A name already present is never copied over again, so
     * two legacy files with the same name share one copy.
     */
    private String copyToBackup(String lUriString) {
        File lFile = new File(lUriString);
        File lNewFile = new File(app.getAppFolderFile(), lFile.getName());
        try {
            // Skipping existing files makes a repeated migration cheap and keeps the first copy as
            // is.
            if(!lNewFile.exists()) {
                YELTools.copyFile(lFile, lNewFile);
                // The image is decoded from the copy, not the source, so the source file is never
                // rewritten.
                Bitmap lBitmap = app.getImageLoader().loadImageSync(YELTools.toFilename(lNewFile.getAbsolutePath()));
                if (lBitmap != null) {
                    // Resizing to the texture limit keeps the saved image small enough to display.
                    // With the 2048 floor, a 4000 by 3000 photo fits within 2048 by 2048.
                    int maxTextureSize = getMaxTextureSize();
                    Bitmap lBitmapToSave = YELBitmap.getSmartResizeBitmap(lBitmap, maxTextureSize, maxTextureSize);
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream =
                                new FileOutputStream(lNewFile.getAbsolutePath());
                        // Always written as JPEG at quality 100, whatever the source format, but
                        // under the original file name.
                        lBitmapToSave.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        // An empty catch above means any copy or decode failure is silent; the path is still
        // returned.
        return lNewFile.getAbsolutePath();
    }

    /**
     * Database read methods
     **/
    public ArrayList<Reminder> getReminders() {
        // Every legacy read selects all columns; createProjection maps only the fields declared in
        // the matching Legacy class.
        String lQuery = " SELECT";
        lQuery += " *";
        lQuery += " FROM accounts";

        ArrayList<Reminder> results = new ArrayList<>();
        Cursor mCursor = null;
        // The database is opened before the table check, but it is closed only inside the finally,
        // so when the table is missing it is left open.
        SQLiteDatabase database = mSQLTransaction.getReadableDatabase();/* Open Database in readable way */
        // When the table does not exist, an empty list is returned, so migration of a fresh
        // install is a no-op.
        if (mSQLTransaction.isTableExisting(database, "accounts")) {
            try {
                String[] mFilters = YELUtilsSQLite.createProjection(Legacy_Accounts.class);

                mCursor = database.rawQuery(lQuery, null);
                if (mCursor.moveToFirst()) {
                    do {
                        // Rows that processResult cannot map come back null and are dropped
                        // without error.
                        Legacy_Accounts legacy_accounts = (Legacy_Accounts) YELUtilsSQLite.processResult(Legacy_Accounts.class, mCursor, mFilters);
                        if (legacy_accounts != null) {
                            Reminder lReminder = new Reminder();
                            lReminder.id = legacy_accounts.accountsID;
                            lReminder.recurrenceId = legacy_accounts.recurrenceID;
                            lReminder.payTo = legacy_accounts.accountsPayTo;
                            lReminder.amount = legacy_accounts.accountsAmount;
                            lReminder.categoryId = legacy_accounts.categoryID;
                            lReminder.dueDateTime = legacy_accounts.accountsDueDate;
                            // Type 0 maps to the Payables label and any other value to Receivable,
                            // so unknown codes become receivables. The stored type is the
                            // localized string, so it depends on the device language at migration
                            // time.
                            if (legacy_accounts.accountsType == 0)
                                lReminder.type = context.getResources().getString(R.string.AccountType_Payables);
                            else
                                lReminder.type = context.getResources().getString(R.string.AccountType_Receivable);
                            lReminder.comment = legacy_accounts.accountsNotes;
                            // The legacy reminder index is shifted by one to fit the new
                            // numbering; a legacy 0 becomes 1.
                            lReminder.notifyReminder = legacy_accounts.accountsNotifyReminder + 1;
                            lReminder.active = legacy_accounts.accountsActive;
                            // Reminder date and time are both seeded from the due date, so
                            // reminders fire at the due moment.
                            lReminder.reminderDate = legacy_accounts.accountsDueDate;
                            lReminder.timeOfReminder = legacy_accounts.accountsDueDate;
                            lReminder.notificationTitle = "Smart Money Reminder";
                            // Runs a file copy and an image resize for each row with a linked
                            // file while the cursor is open, so large tables migrate slowly.
                            lReminder.imageUri = TextUtils.isEmpty(legacy_accounts.accountsLinkFile) ? "" : copyToBackup(legacy_accounts.accountsLinkFile);
                            results.add(lReminder);
                        }
                    } while (mCursor.moveToNext());
                }
            } catch (Exception ex) {
                // OnError rethrows as RuntimeException, so one bad row aborts the whole read after
                // the finally closes resources.
                OnError(ex.getMessage());
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
        }
        return results;
    }

    /** GET **/
    public ArrayList<Recurrence> getRecurrences() {
        String lQuery = " SELECT";
        lQuery += " *";
        lQuery += " FROM recurrence";

        ArrayList<Recurrence> results = new ArrayList<>();
        Cursor mCursor = null;
        SQLiteDatabase database = mSQLTransaction.getReadableDatabase();/* Open Database in readable way */

        if (mSQLTransaction.isTableExisting(database, "recurrence")) {
            try {
                String[] mFilters = YELUtilsSQLite.createProjection(Legacy_Recurrence.class);

                mCursor = database.rawQuery(lQuery, null);
                if (mCursor.moveToFirst()) {
                    do {
                        Legacy_Recurrence legacy_recurrences = (Legacy_Recurrence) YELUtilsSQLite.processResult(Legacy_Recurrence.class, mCursor, mFilters);
                        if (legacy_recurrences != null) {
                            Recurrence lRecurrence = new Recurrence();
                            lRecurrence.id = legacy_recurrences.recurrenceID;
                            lRecurrence.recurrencePattern = legacy_recurrences.recurrenceType;
                            lRecurrence.recurrenceDailySelection1 = legacy_recurrences.recurrenceDailySelection1;
                            lRecurrence.recurrenceDailySelection2 = legacy_recurrences.recurrenceDailySelection2;
                            lRecurrence.recurrenceDailyEveryXDaysValue = legacy_recurrences.recurrenceDailyEveryXDaysValue;
                            lRecurrence.recurrenceWeeklyEveryXWeeksValue = legacy_recurrences.recurrenceWeeklyEveryXWeeksValue;
                            lRecurrence.recurrenceWeeklyOnMonday = legacy_recurrences.recurrenceWeeklyOnMonday;
                            lRecurrence.recurrenceWeeklyOnTuesday = legacy_recurrences.recurrenceWeeklyOnTuesday;
                            lRecurrence.recurrenceWeeklyOnWednesday = legacy_recurrences.recurrenceWeeklyOnWednesday;
                            lRecurrence.recurrenceWeeklyOnThursday = legacy_recurrences.recurrenceWeeklyOnThursday;
                            lRecurrence.recurrenceWeeklyOnFriday = legacy_recurrences.recurrenceWeeklyOnFriday;
                            lRecurrence.recurrenceWeeklyOnSaturday = legacy_recurrences.recurrenceWeeklyOnSaturday;
                            lRecurrence.recurrenceWeeklyOnSunday = legacy_recurrences.recurrenceWeeklyOnSunday;
                            lRecurrence.recurrenceMonthlySelection1 = legacy_recurrences.recurrenceMonthlySelection1;
                            lRecurrence.recurrenceMonthlySelection2 = legacy_recurrences.recurrenceMonthlySelection2;
                            lRecurrence.recurrenceMonthlyEveryXDay = legacy_recurrences.recurrenceMonthlyEveryXDay;
                            lRecurrence.recurrenceMonthlyEveryXMonth = legacy_recurrences.recurrenceMonthlyEveryXMonth;
                            lRecurrence.recurrenceMonthlyTheNthWeekday = legacy_recurrences.recurrenceMonthlyTheNthWeekday;
                            lRecurrence.recurrenceMonthlyOfXWeekday = legacy_recurrences.recurrenceMonthlyOfXWeekday;
                            lRecurrence.recurrenceMonthlyOfEveryXMonths = legacy_recurrences.recurrenceMonthlyOfEveryXMonths;
                            lRecurrence.recurrenceYearlySelection1 = legacy_recurrences.recurrenceYearlySelection1;
                            lRecurrence.recurrenceYearlySelection2 = legacy_recurrences.recurrenceYearlySelection2;
                            lRecurrence.recurrenceYearlyRecurEveryXYears = legacy_recurrences.recurrenceYearlyRecurEveryXYears;
                            lRecurrence.recurrenceYearlyOnXMonth = legacy_recurrences.recurrenceYearlyOnXMonth;
                            lRecurrence.recurrenceYearlyOnXDay = legacy_recurrences.recurrenceYearlyOnXDay;
                            lRecurrence.recurrenceYearlyTheNthWeekday = legacy_recurrences.recurrenceYearlyTheNthWeekday;
                            lRecurrence.recurrenceYearlyOfXWeekday = legacy_recurrences.recurrenceYearlyOfXWeekday;
                            lRecurrence.recurrenceYearlyOfEveryXMonths = legacy_recurrences.recurrenceYearlyOfEveryXMonths;
                            lRecurrence.recurrenceRangeStartDate = legacy_recurrences.recurrenceRangeStartDate;
                            // The new model has one more range option at the front. It is forced
                            // false and the two legacy flags move one place along.
                            lRecurrence.recurrenceRangeSelection1 = false;
                            lRecurrence.recurrenceRangeSelection2 = legacy_recurrences.recurrenceRangeSelection1;
                            lRecurrence.recurrenceRangeSelection3 = legacy_recurrences.recurrenceRangeSelection2;
                            lRecurrence.recurrenceRangeEndAfterXOccurrences = legacy_recurrences.recurrenceRangeEndAfterXOccurrences;
                            lRecurrence.recurrenceRangeEndByDate = legacy_recurrences.recurrenceRangeEndByDate;

                            // The reminder date starts at the range start date.
                            lRecurrence.reminderDate = legacy_recurrences.recurrenceRangeStartDate;

                            results.add(lRecurrence);
                        }
                    } while (mCursor.moveToNext());
                }
            } catch (Exception ex) {
                OnError(ex.getMessage());
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
        }
        return results;
    }

    /** GET **/
    public ArrayList<Category> getCategories() {
        String lQuery = " SELECT";
        lQuery += " *";
        lQuery += " FROM category";

        ArrayList<Category> results = new ArrayList<>();
        Cursor mCursor = null;
        SQLiteDatabase database = mSQLTransaction.getReadableDatabase();/* Open Database in readable way */
        if (mSQLTransaction.isTableExisting(database, "category")) {
            try {
                String[] mFilters = YELUtilsSQLite.createProjection(Legacy_Category.class);

                mCursor = database.rawQuery(lQuery, null);
                if (mCursor.moveToFirst()) {
                    do {
                        Legacy_Category legacy_Category =
                                (Legacy_Category) YELUtilsSQLite.processResult(Legacy_Category.class,
                                        mCursor, mFilters);
                        if(legacy_Category != null) {
                            Category lCategory = new Category();
                            lCategory.id = legacy_Category.categoryID;
                            lCategory.description = legacy_Category.categoryName;
                            lCategory.color = legacy_Category.categoryColor;
                            // Same mapping as for accounts: 0 is Payables, anything else
                            // Receivable.
                            if(legacy_Category.categoryType == 0)
                                lCategory.type = context.getResources().getString(R.string.AccountType_Payables);
                            else
                                lCategory.type = context.getResources().getString(R.string.AccountType_Receivable);
                            results.add(lCategory);
                        }
                    } while (mCursor.moveToNext());
                }
            } catch (Exception ex) {
                OnError(ex.getMessage());
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
        }
        return results;
    }

    public ArrayList<Payment> getPayments() {
        String lQuery = " SELECT";
        lQuery += " *";
        lQuery += " FROM payments";

        ArrayList<Payment> results = new ArrayList<>();
        Cursor mCursor = null;
        SQLiteDatabase database = mSQLTransaction.getReadableDatabase();/* Open Database in readable way */

        if (mSQLTransaction.isTableExisting(database, "payments")) {
            try {
                String[] mFilters = YELUtilsSQLite.createProjection(Legacy_Payment.class);

                mCursor = database.rawQuery(lQuery, null);
                if (mCursor.moveToFirst()) {
                    do {
                        Legacy_Payment legacy_payment =
                                (Legacy_Payment) YELUtilsSQLite.processResult(Legacy_Payment.class,
                                        mCursor, mFilters);
                        if(legacy_payment != null) {
                            // The fully qualified name makes clear that this is the model class,
                            // not Legacy_Payment.
                            Payment lPayment = new com.zalratra.smartmoneyreminder.model.Payment();
                            lPayment.id = legacy_payment.paymentsID;
                            // The legacy account ID becomes the reminder ID, matching the id
                            // assigned in getReminders.
                            lPayment.reminderId = legacy_payment.accountsID;
                            lPayment.datePaid = legacy_payment.paymentsDate;
                            // The legacy table stores only one date, so due date and paid date are
                            // both set from it.
                            lPayment.dueDate = legacy_payment.paymentsDate;
                            lPayment.amount = legacy_payment.paymentsAmount;
                            lPayment.comment = legacy_payment.paymentsNotes;
                            results.add(lPayment);
                        }
                    } while (mCursor.moveToNext());
                }
            } catch (Exception ex) {
                OnError(ex.getMessage());
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
        }
        return results;
    }

    /**
     * ReminderResponse Methods override
     **/
    @Override
    public void OnError(String lErrorMessage) {
        // Rethrowing turns any read failure into a crash for the caller. Callers that want the
        // partial list must catch this exception.
        throw new RuntimeException(lErrorMessage);
    }

    /**
     * Legacy database classes
     **/

    public static class Legacy_Accounts {
        /**
         * Database ID for this entry.
         */
        public String accountsID;

        /**
         * Recurrence ID.
         */
        public String recurrenceID;

        /**
         * Category ID.
         */
        public String categoryID;

        /**
         * Type, 0 for Account Payable, otherwise Account Receivable.
         */
        public int accountsType;

        /**
         * Pay To household/company name.
         */
        public String accountsPayTo;

        /**
         * Amount or balance for this entry.
         */
        public double accountsAmount;

        /**
         * Due date.
         */
        public Date accountsDueDate;

        /**
         * Notes.
         */
        public String accountsNotes;

        /**
         * Image file location on the device.
         */
        public String accountsLinkFile;

        /**
         * Reminder to show this account.
         */
        public int accountsNotifyReminder;

        /**
         * Entry active or not.
         */
        public boolean accountsActive;

        /**
         * Update date for this entry.
         */
        public Date updateDate;
    }

    /**
     * Database Accounts Category
     */
    public static class Legacy_Category {
        /**
         * Database ID for this entry.
         */
        public String categoryID;

        /**
         * Category name.
         */
        public String categoryName;

        /**
         * Category color.
         */
        public String categoryColor;

        /**
         * Category type, 0 for Account Payable, otherwise Account Receivable.
         */
        public int categoryType;

        /**
         * Category update date.
         */
        public Date updateDate;
    }

    /**
     * Database Accounts Payments
     */
    public static class Legacy_Payment {

        /**
         * Payment.
         */
        public String paymentsID;

        /**
         * Database ID of the account for this entry.
         */
        public String accountsID;

        /**
         * Payment amount.
         */
        public double paymentsAmount;

        /**
         * Payment date.
         */
        public Date paymentsDate;

        /**
         * Payment note, if any.
         */
        public String paymentsNotes;

        /**
         * Update date for this entry.
         */
        public Date updateDate;
    }

    public static class Legacy_Recurrence {

        /**
         * Database ID for this entry.
         */
        public String recurrenceID;

        /**
         * Recurrence type.
         */
        public int recurrenceType;

        /**
         * Recurrence daily selection 1.
         */
        public boolean recurrenceDailySelection1;

        /**
         * Recurrence daily selection 2.
         */
        public boolean recurrenceDailySelection2;

        /**
         * Recurrence daily value for the day in number of days.
         */
        public int recurrenceDailyEveryXDaysValue;

        /**
         * Recurrence weekly value for the number of week's before the next recurring day.
         */
        public int recurrenceWeeklyEveryXWeeksValue;

        /**
         * Recurrence weekly Monday.
         */
        public boolean recurrenceWeeklyOnMonday;

        /**
         * Recurrence weekly Tuesday.
         */
        public boolean recurrenceWeeklyOnTuesday;

        /**
         * Recurrence weekly Wednesday.
         */
        public boolean recurrenceWeeklyOnWednesday;

        /**
         * Recurrence weekly Thursday.
         */
        public boolean recurrenceWeeklyOnThursday;

        /**
         * Recurrence weekly Friday.
         */
        public boolean recurrenceWeeklyOnFriday;

        /**
         * Recurrence weekly Saturday.
         */
        public boolean recurrenceWeeklyOnSaturday;

        /**
         * Recurrence weekly Sunday.
         */
        public boolean recurrenceWeeklyOnSunday;

        /**
         * Recurrence monthly day's value or selection 1. Ex: on day 15th day.
         */
        public boolean recurrenceMonthlySelection1;

        /**
         * Recurrence monthly weekday selection or selection 2. Ex: the Monday.
         */
        public boolean recurrenceMonthlySelection2;

        /**
         * Recurrence monthly day's value for this day in monthly cycle option. Ex: 15.
         */
        public int recurrenceMonthlyEveryXDay;

        /**
         * Recurrence monthly day's value for this month in monthly cycle option. Ex: every 15 months.
         */
        public int recurrenceMonthlyEveryXMonth;

        /**
         * Recurrence monthly day's value for this nth weekday in monthly cycle option Ex: Monday.
         */
        public int recurrenceMonthlyTheNthWeekday;

        /**
         * Recurrence monthly day's value for this nth week in monthly cycle option Ex: Monday.
         */
        public int recurrenceMonthlyOfXWeekday;

        /**
         * Recurrence monthly day's value for this month in monthly cycle option. Ex: every 15 months.
         */
        public int recurrenceMonthlyOfEveryXMonths;

        /**
         * Recurrence yearly day's value for yearly cycle option selection 1.
         */
        public boolean recurrenceYearlySelection1;

        /**
         * Recurrence yearly day's value for yearly cycle option selection 2.
         */
        public boolean recurrenceYearlySelection2;

        /**
         * Recurrence yearly day's value for this recur every X years in yearly cycle option. Ex: every 5 years.
         */
        public int recurrenceYearlyRecurEveryXYears;

        /**
         * Recurrence yearly day's value for this on X month in yearly cycle option. Ex: every February.
         */
        public int recurrenceYearlyOnXMonth;

        /**
         * Recurrence yearly day's value for this on X day in yearly cycle option.
         */
        public int recurrenceYearlyOnXDay;

        /**
         * Recurrence yearly day's value for this on theNth weekday in yearly cycle option. Ex: the 5th Monday.
         */
        public int recurrenceYearlyTheNthWeekday;

        /**
         * Recurrence yearly day's value for this on of X weekday in yearly cycle option. Ex: the 5th Monday.
         */
        public int recurrenceYearlyOfXWeekday;

        /**
         * Recurrence yearly day's value for this on of every X months in yearly cycle option. Ex: of June.
         */
        public int recurrenceYearlyOfEveryXMonths;

        /**
         * Recurrence start date.
         */
        public Date recurrenceRangeStartDate;

        /**
         * End range selection 1.
         */
        public boolean recurrenceRangeSelection1;

        /**
         * End range selection 2.
         */
        public boolean recurrenceRangeSelection2;

        /**
         * End range after X occurrences.
         */
        public int recurrenceRangeEndAfterXOccurrences;

        /**
         * End range by date.
         */
        public Date recurrenceRangeEndByDate;

        /**
         * Update date for this entry.
         */
        public Date updateDate;
    }
}
