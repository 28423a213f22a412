package com.zalratra.smartmoneyreminder.classes;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.model.Notification;
import com.zalratra.smartmoneyreminder.model.Reminder;

import java.util.ArrayList;

/**
 * Keeps the stored notification list in step with the alarms scheduled for active reminders.
 */
public class CNotificationService {
    private Context context;
    private SmartMoneyReminderApplication app;

    public CNotificationService (Context context) {
        this.context = context;
        app = ((SmartMoneyReminderApplication)context.getApplicationContext());
    }

    /**
     * Probes with FLAG_NO_CREATE, so a matching pending intent is looked up and never created.
     */
    private boolean isNotificationExists(int notificationID) {

        Intent inNotify = new Intent(context, CNotificationService.class);

        PendingIntent piNotify = PendingIntent.getActivity(context,
                notificationID,
                inNotify,
                PendingIntent.FLAG_NO_CREATE);

        if (piNotify != null) {
            // a matching pending intent exists
            return true;
        }
        else {
            // no matching pending intent
            return false;
        }
    }

    /**
     * Reschedules all reminders.
     * The following procedures of this algorithm
     * 1. Cancel the pending tasks of stored notifications that no longer exist
     * 2. Clear all stored notifications
     * 3. Get all reminders to schedule
     * 4. Store notification ID for the next refreshAllReminders
     * 5. Set schedule task
     * 6. Update badge count
     */
    public void refreshAllReminders() {
        ArrayList<Notification> notifications = app.getNotificationDataAccess(context).getNotifications();
        for (int i = 0; i < notifications.size(); i++) {
            // Stored IDs are read before the table is emptied, since step 1 needs them.
            if (!isNotificationExists(notifications.get(i).id)) {
                YELScheduledTask.cancelPendingTask(context, CNotificationReceiver.class, notifications.get(i).id);
            }
        }
        app.getNotificationDataAccess(context).empty();
        ArrayList<Reminder> reminders = app.getReminderDataAccess(context).getActiveRemindersToday(null);
        // One Notification object is reused; only its id changes before each insert.
        Notification notification = new Notification();
        for (int i = 0; i < reminders.size(); i++) {
            Reminder reminder = reminders.get(i);
            // Inactive reminders and those with notifyReminder zero or below get neither a stored
            // ID nor an alarm.
            if (!reminder.active || (reminder.notifyReminder <= 0)) // no notification at all
                continue;
            try {
                notification.id = reminder.notificationID;
                app.getNotificationDataAccess(context).insert(notification);
            } finally {
                YELScheduledTask.setTask(context, CNotificationReceiver.class, reminder.notificationID, reminder.reminderDate);
            }
        }
        app.updateBadgeNumber();
    }
}
