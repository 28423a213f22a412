package com.zalratra.smartmoneyreminder.classes;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalratra.smartmoneyreminder.activity.BillsPayActivity;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.model.Reminder;

/**
 * Handles the buttons of a reminder notification. The intent action is
 * CNotificationReceiver.ACTION_DISMISS, ACTION_LATER or ACTION_PAID followed by the reminder id.
 * Paid and Later open BillsPayActivity; Dismiss turns the reminder's notification off here, as
 * BillsPayActivity's Dismiss button does.
 */
public class CNotificationActionService extends IntentService {

    public CNotificationActionService() {
        super("CNotificationActionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null)
            return;
        String action = intent.getAction();

        if (action.startsWith(CNotificationReceiver.ACTION_PAID)) {
            showBillsPay(action.substring(CNotificationReceiver.ACTION_PAID.length()), BillsPayActivity.ACTION_PAID);
        } else if (action.startsWith(CNotificationReceiver.ACTION_LATER)) {
            showBillsPay(action.substring(CNotificationReceiver.ACTION_LATER.length()), BillsPayActivity.ACTION_SNOOZE);
        } else if (action.startsWith(CNotificationReceiver.ACTION_DISMISS)) {
            dismiss(action.substring(CNotificationReceiver.ACTION_DISMISS.length()));
        }
    }

    private void showBillsPay(String reminderId, String billsPayAction) {
        Intent intent = new Intent(this, BillsPayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(BillsPayActivity.EXTRA_REMINDER_ID, reminderId);
        intent.putExtra(BillsPayActivity.EXTRA_ACTION, billsPayAction);
        startActivity(intent);
    }

    /**
     * Runs on the service's worker thread, so the update is made in place.
     */
    private void dismiss(String reminderId) {
        SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) getApplicationContext();
        Reminder reminder = app.getReminderDataAccess(this).getReminderById(reminderId);
        // An empty Reminder means it no longer exists: there is nothing to update.
        if (reminder.id == null)
            return;
        try {
            reminder.notifyReminder = 0;
            app.getReminderDataAccess(this).update(reminder);
        } finally {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(reminder.notificationID);
        }
    }
}
