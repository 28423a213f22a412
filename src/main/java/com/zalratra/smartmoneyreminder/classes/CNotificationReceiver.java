/*
 * Builds and shows a payment reminder notification when an alarm broadcast arrives, then moves the
 * reminder's next reminder date forward by one day. The reminder is looked up by the notification
 * ID in the intent. Its due date picks the icon and text, and three action buttons (dismiss,
 * later, paid) point at CNotificationActionService. If the reminder notifies, it is reloaded on a
 * background task and its reminderDate is set to tomorrow at its time of day. A second background
 * task then saves it; a short wake lock covers that work.
 */
package com.zalratra.smartmoneyreminder.classes;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELCurrency;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The ACTION_* strings are used twice: as button labels and, with the reminder ID appended, as the
 * intent actions that CNotificationActionService receives.
 */
public class CNotificationReceiver extends BroadcastReceiver {
    // for later
    public static final String ACTION_LATER = "Later";
    // for dismiss
    public static final String ACTION_DISMISS = "Dismiss";
    // for paid
    public static final String ACTION_PAID = "Paid";

    @Override
    public void onReceive(Context context, Intent intent) {
        SmartMoneyReminderApplication app = ((SmartMoneyReminderApplication)context.getApplicationContext());

        // get notification ID from the intent
        int notificationID = intent.getIntExtra("ID", 0);

        // The extra is read as an int but the lookup takes a String. A missing extra becomes 0,
        // which is looked up as "0".
        Reminder reminder = app.getReminderDataAccess(context).getReminderByNotificationID(String.valueOf(notificationID));

        // A reminder with no ID or due date gets no notification and no rescheduling.
        if (reminder == null || reminder.id == null ||
                reminder.dueDateTime == null) {
            return;
        }

        CNotificationAlert.SoundItem soundItem = CNotificationAlert.getNotificationSearchByTitle(context, reminder.notificationTitle);

        // Appending the reminder ID makes each action unique per reminder, e.g. "Paid" + "42"
        // gives "Paid42". All three PendingIntents share request code 0, so the distinct actions
        // are what keep FLAG_UPDATE_CURRENT from overwriting another reminder's pending intents.
        Intent dismissIntent = new Intent(context, CNotificationActionService.class).setAction(ACTION_DISMISS + reminder.id);
        Intent LaterIntent = new Intent(context, CNotificationActionService.class).setAction(ACTION_LATER + reminder.id);
        Intent PaidIntent = new Intent(context, CNotificationActionService.class).setAction(ACTION_PAID + reminder.id);
        PendingIntent pDismissIntent = PendingIntent.getService(context, 0, dismissIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pLaterIntent = PendingIntent.getService(context, 0, LaterIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pPaidIntent = PendingIntent.getService(context, 0, PaidIntent,PendingIntent.FLAG_UPDATE_CURRENT);


        ArrayList<NotificationCompat.Action> newActions = new ArrayList<>();
        newActions.add(new NotificationCompat.Action(R.drawable.ic_notifications_off_white_24dp,
                ACTION_DISMISS,
                pDismissIntent));
        newActions.add(new NotificationCompat.Action(R.drawable.ic_notifications_paused_white_24dp,
                ACTION_LATER,
                pLaterIntent));
        newActions.add(new NotificationCompat.Action(R.drawable.ic_attach_money_white_24dp,
                ACTION_PAID,
                pPaidIntent));

        // Large icon decoded from the app logo and attached to the notification after the item is
        // built.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo48x);

        ReminderDisplay reminderDisplay = getReminderDescription(context, reminder);


        // The paid PendingIntent is passed twice: on its own and inside the action list.
        CNotificationAlert.NotificationItem item = new CNotificationAlert.NotificationItem(
                reminder.notificationID,
                reminderDisplay.icon,
                reminderDisplay.title,
                reminderDisplay.description,
                soundItem.UriFile,
                pPaidIntent,
                newActions);
        item.iconLarge = bm;

        CNotificationAlert.createNotification(context, item);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // acquire wake lock for the reminder's update below; it lets go by itself after ten
        // seconds
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire(10 * 1000L);

        // update time of reminder
        if (reminder.notifyReminder > 0) {
            // Only reminders with notifyReminder > 0 are rescheduled. The reminder is fetched
            // again by ID, so the update starts from the stored record rather than the one read
            // above.
            getReminder(context, reminder.id, new OnGetReminder() {
                @Override
                public void OnDone(Reminder reminder) {
                    // Only the hour and minute of timeOfReminder are kept. They are moved onto
                    // today's date and pushed one day ahead. For example, 09:30 fired today gives
                    // tomorrow at 09:30:00.000.
                    Calendar calTime = Calendar.getInstance();
                    calTime.setTime(reminder.timeOfReminder);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());

                    cal.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    cal.add(Calendar.DATE, 1);
                    reminder.reminderDate = cal.getTime();
                    updateReminder(context, reminder);
                }

                @Override
                public void OnError() {

                }
            });
        }
    }

    /**
     * Callback for getReminder. OnDone runs on success and OnError when the lookup threw.
     */
    private interface OnGetReminder {
        void OnDone(Reminder reminder);
        void OnError();
    }
    /**
     * Reads the reminder in the background task. An error is reported by returning the exception
     * text instead of null, and onPostExecute turns that into OnDone or OnError.
     */
    public void getReminder(final Context context, final String reminderID, final OnGetReminder onGetReminder) {
        YELAsyncTasks.executeSimpleAsyncTask(context, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {

            // Holds the loaded reminder between the background step and onPostExecute.
            Reminder reminder;
            @Override
            public void onPreExecute() {

            }

            @Override
            public String onDoInBackground(String... params) {
                try {
                    SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) context.getApplicationContext();
                    reminder = app.getReminderDataAccess(context).getReminderById(reminderID);
                    return null;
                }
                catch (Exception ex) {
                    return ex.toString();
                }
            }

            @Override
            public void onPostExecute(String result) {
                // result is null if there's no error
                if (result == null)
                    onGetReminder.OnDone(reminder);
                else
                    onGetReminder.OnError();
            }
        });
    }

    /**
     * Saves the reminder in a background task. Nothing is reported back to the caller.
     */
    private void updateReminder(final Context context, final Reminder reminder) {
        YELAsyncTasks.executeSimpleAsyncTask(context, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public String onDoInBackground(String... params) {
                SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) context.getApplicationContext();
                app.getReminderDataAccess(context).update(reminder);
                return null;
            }

            @Override
            public void onPostExecute(String result) {
            }
        });
    }

    /**
     * Picks the icon and text from the whole-day difference between today and the due date. The
     * due date falls back to reminderDate, then to now. The amount shown is amount minus
     * totalPaid, e.g. 100 - 40 shows 60. Past, yesterday and today use the overdue icons; tomorrow
     * and later use the reminder icons. A Payables type picks the non-receivable variant of each.
     * For example, diff -3 reads "3 days overdue!" and diff 5 reads "due in 5 days".
     */
    private ReminderDisplay getReminderDescription (Context context, Reminder reminder) {
        Date date = CTools.removeTime(new Date());
        Date dueDate = reminder.dueDateTime;
        if (dueDate == null)
            dueDate = reminder.reminderDate;
        if (dueDate == null)
            dueDate = new Date();
        // Both dates have their time stripped first, so the hour of the day cannot change the day
        // count.
        int diff = (int)CTools.diffBetweenDays(date, CTools.removeTime(dueDate));


        if (diff < -1) { // overdue
            int icon = R.drawable.overduereceivable32px;
            if (reminder.type.equals(context.getResources().getString(R.string.AccountType_Payables)))
                icon = R.drawable.overdue32px;
            return new ReminderDisplay(
                    reminder.payTo,
                    YELCurrency.toString(reminder.amount - reminder.totalPaid) + " " + Math.abs(diff) + " days overdue!",
                    icon);
        }
        else if (diff == -1) { // yesterday
            int icon = R.drawable.overduereceivable32px;
            if (reminder.type.equals(context.getResources().getString(R.string.AccountType_Payables)))
                icon = R.drawable.overdue32px;
            return new ReminderDisplay(
                    reminder.payTo,
                    YELCurrency.toString(reminder.amount - reminder.totalPaid) + " due yesterday",
                    icon);
        }
        else if (diff == 0) { // today
            int icon = R.drawable.overduereceivable32px;
            if (reminder.type.equals(context.getResources().getString(R.string.AccountType_Payables)))
                icon = R.drawable.overdue32px;
            return new ReminderDisplay(
                    reminder.payTo,
                    YELCurrency.toString(reminder.amount - reminder.totalPaid) + " due today",
                    icon);
        }
        else if (diff == 1) { // tomorrow
            int icon = R.drawable.reminderreceivable32px;
            if (reminder.type.equals(context.getResources().getString(R.string.AccountType_Payables)))
                icon = R.drawable.reminder32px;
            return new ReminderDisplay(
                    reminder.payTo,
                    YELCurrency.toString(reminder.amount - reminder.totalPaid) + " due tomorrow",
                    icon);
        }
        else {
            int icon = R.drawable.reminderreceivable32px;
            if (reminder.type.equals(context.getResources().getString(R.string.AccountType_Payables)))
                icon = R.drawable.reminder32px;
            return new ReminderDisplay(
                    reminder.payTo,
                    YELCurrency.toString(reminder.amount - reminder.totalPaid) + " due in " + Math.abs(diff) + " days",
                    icon);
        }
    }

    /**
     * Carries the title, description and icon from getReminderDescription into the
     * NotificationItem.
     */
    private class ReminderDisplay {
        String title;
        String description;
        int icon;

        public ReminderDisplay(String title, String description, int icon) {
            this.title = title;
            this.description = description;
            this.icon = icon;
        }
    }
}
