/*
 * Runs the reminder notification flow under Robolectric, from saving a reminder to paying it.
 * Reminders are saved through the app's data access, and alarms are then set by a refresh, by
 * firing the daily task or by system broadcasts. Firing an alarm posts a notification, and its
 * actions are run by hand through the action service and the pay screen. The helpers read the
 * scheduled alarms, the posted notifications and the sent broadcasts back from Robolectric
 * shadows. Each step calls idle() first, so work posted to the main looper is finished before
 * anything is asserted.
 */
package com.zalratra.smartmoneyreminder.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.PowerManager;

import com.zalratra.smartmoneyreminder.AppTestSupport;
import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.activity.BillsPayActivity;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.model.Payment;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.smartmoneyreminder.receiver.OnBootReceiver;
import com.zalratra.yellibbaselibrary.YELCurrency;
import com.zalratra.yellibbaselibrary.YELTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Reminder alarms, the notification and its actions, rescheduling and the badge.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest extends AppTestSupport {
    /**
     * Set again before each test. Every helper and data access call in the class goes through this
     * instance.
     */
    private SmartMoneyReminderApplication app;

    @Before
    public void setUp() {
        app = (SmartMoneyReminderApplication) RuntimeEnvironment.getApplication();
        // The app's background tasks run in place; their results still wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The returned value is discarded. The category data access is obtained before any
        // reminder is saved, because the saves refer to categories only by the ids "-1" and "-2".
        app.getCategoryDataAccess(app);
    }

    @Test
    public void alarmPostsNotificationWhoseActionsSnoozeDismissAndPay() {
        // Owes 120 and is due today (offset 0). The alarm is 30 minutes ahead, but inMinutes moves
        // it back to the end of today if that would pass midnight.
        Reminder r = save(app.getString(R.string.AccountType_Payables), "Power", 120, 0, inMinutes(30));
        // The alarm is set by this refresh. onlyReminderAlarm then fails unless exactly one alarm
        // targets CNotificationReceiver.
        new CNotificationService(app).refreshAllReminders();
        ShadowAlarmManager.ScheduledAlarm alarm = onlyReminderAlarm();
        assertEquals(r.reminderDate.getTime(), alarm.triggerAtTime);
        // The alarm intent carries the reminder's notificationID as TASK_ID. The default of -1
        // makes a missing extra fail the check.
        assertEquals(r.notificationID, shadowOf(alarm.operation).getSavedIntent().getIntExtra(YELScheduledTask.TASK_ID, -1));

        // Firing delivers the saved intent to the receiver. idle() then lets the posted work
        // finish before the notification is read.
        shadowOf(alarms()).fireAlarm(alarm);
        idle();
        Notification n = notification(r);
        assertEquals("Power", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(YELCurrency.toString(120) + " due today", n.extras.getString(Notification.EXTRA_TEXT));
        // The helpers depend on this order: index 0 is Dismiss, 1 is Later and 2 is Paid.
        assertEquals("Dismiss Later Paid", n.actions[0].title + " " + n.actions[1].title + " " + n.actions[2].title);
        // A repeating reminder moves on to the same time tomorrow.
        assertEquals(1, CTools.diffBetweenDays(new Date(), stored(r).reminderDate));

        // Later: the snooze choice (first one, 5 minutes) is saved and rescheduled.
        BillsPayActivity later = openPayScreen(n, 1, BillsPayActivity.ACTION_SNOOZE);
        // This is the latest dialog, the snooze picker opened by the pay screen. Confirming it
        // keeps the preselected choice.
        AlertDialog snooze = ShadowAlertDialog.getLatestAlertDialog();
        snooze.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(later.isFinishing());
        long snoozed = stored(r).reminderDate.getTime();
        long now = new Date().getTime();
        // The new time must be strictly after now and at most 300000 ms (five minutes) after it.
        assertTrue(snoozed > now && snoozed <= now + 5 * 60000);
        // Still exactly one reminder alarm, so the snooze replaced the earlier alarm instead of
        // adding a second.
        alarm = onlyReminderAlarm();
        assertEquals(snoozed, alarm.triggerAtTime);

        // Dismiss from the notification the snoozed alarm posts again.
        shadowOf(alarms()).fireAlarm(alarm);
        idle();
        n = notification(r);
        // Action 0 (Dismiss) sets notifyReminder to 0 and removes the notification posted under
        // this reminder's id.
        runActionService(n, 0);
        assertEquals(0, stored(r).notifyReminder);
        assertNull(shadowOf(notifications()).getNotification(r.notificationID));

        // Paid: the balance is paid in full.
        BillsPayActivity pay = openPayScreen(n, 2, BillsPayActivity.ACTION_PAID);
        // On the pay screen, tapping Paid records one payment for the full 120 with nothing
        // entered by hand.
        pay.findViewById(R.id.btnPaid).performClick();
        idle();
        assertTrue(pay.isFinishing());
        ArrayList<Payment> payments = app.getPaymentDataAccess(app).getPaymentsByReminderId(r.id);
        assertEquals(1, payments.size());
        // The 0.001 delta is needed because the amount is a double.
        assertEquals(120, payments.get(0).amount, 0.001);
    }

    @Test
    public void dueDayTextFollowsTheDaysToTheDueDate() {
        String payables = app.getString(R.string.AccountType_Payables);
        // 40 of 100 is paid and the bill is three days late. The text shows the 60 still owed and
        // says "overdue!" instead of "due".
        assertEquals(YELCurrency.toString(60) + " 3 days overdue!", text(save(payables, "A", 100, -3, null), 40));
        assertEquals(YELCurrency.toString(100) + " due yesterday", text(save(payables, "B", 100, -1, null), 0));
        assertEquals(YELCurrency.toString(100) + " due today", text(save(payables, "C", 100, 0, null), 0));
        assertEquals(YELCurrency.toString(100) + " due tomorrow", text(save(payables, "D", 100, 1, null), 0));
        assertEquals(YELCurrency.toString(100) + " due in 5 days", text(save(payables, "E", 100, 5, null), 0));
        // A payable due today already gets the overdue icon. One due in two days gets the plain
        // reminder icon. A receivable two days late gets its own overdue icon.
        assertEquals(R.drawable.overdue32px, smallIcon(save(payables, "F", 100, 0, null)));
        assertEquals(R.drawable.reminder32px, smallIcon(save(payables, "G", 100, 2, null)));
        assertEquals(R.drawable.overduereceivable32px, smallIcon(save(app.getString(R.string.AccountType_Receivable), "H", 100, -2, null)));
    }

    @Test
    public void dailyTaskTimeAndBootChangesRescheduleAndBadgeCountsOverdueAndToday() {
        // A fake launcher package that resolves the badge-count broadcast action. With it, the
        // badge count goes out as a broadcast with a badge_count extra, which lastBadgeCount reads
        // back.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = launcher.resolvePackageName = "test.launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"), launcher);
        String payables = app.getString(R.string.AccountType_Payables);
        Reminder today = save(payables, "Today", 10, 0, inMinutes(20));
        Reminder overdue = save(payables, "Overdue", 10, -2, inMinutes(40));
        // Due in a week with its reminder tomorrow. The refreshes below never give it an alarm.
        save(payables, "Next week", 10, 7, daysFromToday(1));

        // The daily task set at start (OnBootReceiver at 0:00) refreshes the alarms.
        ShadowAlarmManager.ScheduledAlarm daily = alarms(OnBootReceiver.class).get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        shadowOf(alarms()).fireAlarm(daily);
        idle();
        assertEquals(ids(today, overdue), reminderAlarmIds());
        // Two reminders fall due today or earlier ("Today" and "Overdue"). "Next week" is not
        // counted.
        assertEquals(2, lastBadgeCount());

        // An edit turns one reminder's notification off: the time change drops its alarm.
        Reminder off = stored(today);
        off.notifyReminder = 0;
        // The change goes straight to the data layer. The time-changed broadcast that follows
        // makes the app refresh, and the refreshed set no longer includes this reminder.
        app.getReminderDataAccess(app).update(off);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle();
        assertEquals(ids(overdue), reminderAlarmIds());

        Reminder added = save(payables, "Added", 10, 3, inMinutes(50));
        // A timezone change also refreshes. It picks up "Added", which was saved after the last
        // refresh.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        idle();
        assertEquals(ids(overdue, added), reminderAlarmIds());

        // A reboot loses every alarm; boot completed sets them again.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) alarms().cancel(a.operation);
        // Only the app's reaction to boot completed can set the alarms again, because every alarm
        // was just cancelled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(ids(overdue, added), reminderAlarmIds());
        // The badge is 2 again after the reboot, the same as before the edits.
        assertEquals(2, lastBadgeCount());
    }

    @Test
    public void theAlarmsWakeLockIsLetGoOf() {
        // The receiver is called directly for a reminder due today. The wake lock it takes is then
        // the latest one.
        notificationFor(save(app.getString(R.string.AccountType_Payables), "Gas", 40, 0, inMinutes(30)));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(lock);
        // Moving the main looper's clock on by a minute runs any delayed work posted within that
        // time. After that the lock must no longer be held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(lock.isHeld());
    }

    /** Saves a reminder as the entry screen does (notificationID comes from the table). */
    private Reminder save(String type, String payTo, double amount, int dueInDays, Date reminderDate) {
        Reminder r = app.resetReminder();
        r.type = type;
        // Payables use category "-1" and every other type uses "-2".
        r.categoryId = type.equals(app.getString(R.string.AccountType_Payables)) ? "-1" : "-2";
        r.payTo = payTo;
        r.amount = amount;
        r.dueDateTime = daysFromToday(dueInDays);
        // Without a reminder date, notifications are turned off, so no alarm is expected.
        // Otherwise the reminder date and the time of reminder are the same instant.
        if (reminderDate == null) {
            r.notifyReminder = 0;
        } else {
            r.reminderDate = reminderDate;
            r.timeOfReminder = reminderDate;
        }
        app.getReminderDataAccess(app).insert(r);
        // Returns the row read back after insert, so fields filled in by the table, such as
        // notificationID, are set.
        return stored(r);
    }

    private Reminder stored(Reminder r) {
        return app.getReminderDataAccess(app).getReminderById(r.id);
    }

    private String text(Reminder r, double paid) {
        // A payment is recorded only for a positive amount. It is dated now and tied to the
        // reminder's due date.
        if (paid > 0) {
            Payment p = new Payment();
            p.id = YELTools.GenerateUniqueUID();
            p.reminderId = r.id;
            p.payTo = r.payTo;
            p.amount = paid;
            p.datePaid = new Date();
            p.dueDate = r.dueDateTime;
            p.comment = "";
            app.getPaymentDataAccess(app).insert(p);
        }
        return notificationFor(r).extras.getString(Notification.EXTRA_TEXT);
    }

    private int smallIcon(Reminder r) {
        return notificationFor(r).getSmallIcon().getResId();
    }

    private Notification notificationFor(Reminder r) {
        // The receiver is called directly with the reminder's id as TASK_ID, skipping the alarm
        // manager. The notification is then read from the shadow.
        new CNotificationReceiver().onReceive(app, new Intent(app, CNotificationReceiver.class).putExtra(YELScheduledTask.TASK_ID, r.notificationID));
        idle();
        return notification(r);
    }

    /** Sends the action's pending intent and runs the service it starts. */
    private void runActionService(Notification n, int action) {
        try {
            // PendingIntent.send can throw a checked CanceledException. It is turned into a test
            // failure here.
            n.actions[action].actionIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric only records that a service was started. The service is therefore built from
        // the recorded intent, and onHandleIntent is called by hand.
        CNotificationActionService service = Robolectric.buildService(CNotificationActionService.class, started).create().get();
        service.onHandleIntent(started);
        idle();
    }

    private BillsPayActivity openPayScreen(Notification n, int action, String expectedAction) {
        runActionService(n, action);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BillsPayActivity.class.getName(), intent.getComponent().getClassName());
        // The service must open the pay screen with the action matching the button that was
        // pressed.
        assertEquals(expectedAction, intent.getStringExtra(BillsPayActivity.EXTRA_ACTION));
        BillsPayActivity activity = Robolectric.buildActivity(BillsPayActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private Notification notification(Reminder r) {
        return shadowOf(notifications()).getNotification(r.notificationID);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms(Class<?> receiver) {
        List<ShadowAlarmManager.ScheduledAlarm> list = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
            // Alarms are matched on the class name of the saved intent's component.
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) list.add(a);
        }
        return list;
    }

    private ShadowAlarmManager.ScheduledAlarm onlyReminderAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> list = alarms(CNotificationReceiver.class);
        assertEquals(1, list.size());
        return list.get(0);
    }

    private List<Integer> reminderAlarmIds() {
        List<Integer> list = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms(CNotificationReceiver.class)) {
            list.add(shadowOf(a.operation).getSavedIntent().getIntExtra(YELScheduledTask.TASK_ID, -1));
        }
        // Sorted so that the comparison with ids() does not depend on the order in which alarms
        // were set.
        java.util.Collections.sort(list);
        return list;
    }

    private static List<Integer> ids(Reminder... reminders) {
        List<Integer> list = new ArrayList<>();
        for (Reminder r : reminders) list.add(r.notificationID);
        java.util.Collections.sort(list);
        return list;
    }

    private int lastBadgeCount() {
        // Stays -1 if no badge broadcast was sent. Later broadcasts overwrite earlier ones, so the
        // most recent count wins.
        int count = -1;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.hasExtra("badge_count")) count = i.getIntExtra("badge_count", -1);
        }
        return count;
    }

    /** Later today: alarms are set for the reminders of the current day only. */
    private static Date inMinutes(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        c.set(Calendar.MILLISECOND, 0);
        // 86399000 ms after midnight is 23:59:59. If minutes are added late in the day, the time
        // is held there so it stays within today.
        Date endOfDay = new Date(CTools.removeTime(new Date()).getTime() + 86399000L);
        return c.getTime().before(endOfDay) ? c.getTime() : endOfDay;
    }

    private static Date daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
