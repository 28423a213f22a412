/*
 * Base fragment that forwards each helper call to the app's SmartMoneyReminderApplication, reached
 * by casting the activity's application context. Data managers, configuration, image loading,
 * currency formatting, badges and the SQLite reset all live on that application object, so every
 * fragment reaches the same shared instances instead of building its own. The current reminder,
 * recurrence and account are also held there, so one fragment can store a value with a setter and
 * another can read it back with the matching getter. Each method calls getActivity(), so it works
 * only while the fragment is attached; when detached, getActivity() returns null and the call
 * throws a NullPointerException.
 */
package com.zalratra.smartmoneyreminder.fragment;

import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.classes.CNotificationService;
import com.zalratra.smartmoneyreminder.datamanager.AccountDataManager;
import com.zalratra.smartmoneyreminder.datamanager.CategoryDataManager;
import com.zalratra.smartmoneyreminder.datamanager.NotificationDataManager;
import com.zalratra.smartmoneyreminder.datamanager.PaymentDataManager;
import com.zalratra.smartmoneyreminder.datamanager.RecurrenceDataManager;
import com.zalratra.smartmoneyreminder.datamanager.ReminderDataManager;
import com.zalratra.smartmoneyreminder.datamanager.UpdateDataManager;
import com.zalratra.smartmoneyreminder.model.Account;
import com.zalratra.smartmoneyreminder.model.Recurrence;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELTools;
import com.zalratra.yellibmyapps.YELLibMyApps;

import java.io.File;

public class SmartBillsReminderFragment extends Fragment {

    /**
     * Hands the current activity to the application, unlike getImageLoader, which passes no
     * argument.
     */
    public YELLibMyApps getMyApps() {
        return ((SmartMoneyReminderApplication) getActivity()
                .getApplicationContext()).getMyApps(getActivity());
    }

    public ImageLoader getImageLoader() {
        return ((SmartMoneyReminderApplication) getActivity()
                .getApplicationContext()).getImageLoader();
    }

    public YELTools getConfig() {
        return ((SmartMoneyReminderApplication) getActivity()
                .getApplicationContext()).getConfig(getActivity());
    }

    /**
     * Like the other data-access getters, this passes the activity to the application and returns
     * its notification data manager; the cast throws ClassCastException if the application is of
     * another class.
     */
    public NotificationDataManager getNotificationDataAccess() {
        return ((SmartMoneyReminderApplication) getActivity()
                .getApplicationContext()).getNotificationDataAccess(getActivity());
    }

    public AccountDataManager getAccountDataAccess() {
        return ((SmartMoneyReminderApplication) getActivity()
                .getApplicationContext()).getAccountDataAccess(getActivity());
    }

    public CategoryDataManager getCategoryDataAccess() {
        return ((SmartMoneyReminderApplication) getActivity()
                .getApplicationContext()).getCategoryDataAccess(getActivity());
    }

    public PaymentDataManager getPaymentDataAccess() {
        return ((SmartMoneyReminderApplication) getActivity()
                .getApplicationContext()).getPaymentDataAccess(getActivity());
    }

    public RecurrenceDataManager getRecurrenceDataAccess() {
        return ((SmartMoneyReminderApplication) getActivity()
                .getApplicationContext()).getRecurrenceDataAccess(getActivity());
    }

    public ReminderDataManager getReminderDataAccess() {
        return ((SmartMoneyReminderApplication) getActivity()
                .getApplicationContext()).getReminderDataAccess(getActivity());
    }

    public UpdateDataManager getUpdateDataAccess() {
        return ((SmartMoneyReminderApplication) getActivity()
                .getApplicationContext()).getUpdateDataAccess(getActivity());
    }

    /**
     * Reads the reminder held on the application object and shared across fragments; setReminder
     * writes to the same slot.
     */
    public Reminder getReminder() {
        return ((SmartMoneyReminderApplication) getActivity().getApplicationContext()).getReminder();
    }

    public Recurrence getRecurrence() {
        return ((SmartMoneyReminderApplication) getActivity().getApplicationContext()).getRecurrence();
    }

    public Account getAccount() {
        return ((SmartMoneyReminderApplication) getActivity().getApplicationContext()).getAccount();
    }

    public void setReminder(Reminder value) {
        ((SmartMoneyReminderApplication) getActivity().getApplicationContext()).setReminder(value);
    }

    public void setRecurrence(Recurrence value) {
        ((SmartMoneyReminderApplication) getActivity().getApplicationContext()).setRecurrence(value);
    }

    public void setAccount(Account value) {
        ((SmartMoneyReminderApplication) getActivity().getApplicationContext()).setAccount(value);
    }

    public Recurrence createRecurrence() {
        // Asks the application to build a new Recurrence and returns it unchanged.
        return ((SmartMoneyReminderApplication) getActivity().getApplicationContext()).createRecurrence();
    }

    /**
     * Passes the activity along to the application's SQLite reset.
     */
    public void resetSqlite() {
        ((SmartMoneyReminderApplication) getActivity().getApplicationContext()).resetSqlite(getActivity());
    }

    public File getAppFolderFile() {
        return ((SmartMoneyReminderApplication) getActivity().getApplicationContext()).getAppFolderFile();
    }


    /**
     * Formats the amount through the application, so every fragment uses one currency format.
     */
    public String doubleToCurrency(Double dAmount) {
        return ((SmartMoneyReminderApplication) getActivity().getApplicationContext()).doubleToCurrency(dAmount);
    }


    public void refreshNotificationReminders() {
        // Builds a new CNotificationService on each call from the application context rather than
        // the activity, then asks it to refresh all reminders.
        CNotificationService notifier = new CNotificationService(getActivity().getApplicationContext());
        notifier.refreshAllReminders();
    }

    /**
     * Both badge update and badge removal are carried out by the application; these two methods
     * only forward the call.
     */
    public void updateBadgeNumber() {
        ((SmartMoneyReminderApplication) getActivity().getApplicationContext()).updateBadgeNumber();
    }

    public void removeBadgeNumber() {
        ((SmartMoneyReminderApplication) getActivity().getApplicationContext()).removeBadgeNumber();
    }


}
