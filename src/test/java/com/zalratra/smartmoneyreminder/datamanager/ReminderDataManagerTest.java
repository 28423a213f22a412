/*
 * Checks reminder and payment queries against the app's database. Reminders are built with one
 * date used for due, reminder and time of reminder, and each is for 50. One test filters today's
 * and overdue bills by type, active flag and date. The other checks that a week is bounded by the
 * default locale's first day.
 */
package com.zalratra.smartmoneyreminder.datamanager;

import static org.junit.Assert.assertEquals;

import com.zalratra.smartmoneyreminder.AppTestSupport;
import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.model.Category;
import com.zalratra.smartmoneyreminder.model.Payment;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ReminderDataManagerTest extends AppTestSupport {

    private static Reminder reminder(String type, String categoryId, String payTo, Date due, boolean active) {
        Reminder reminder = new Reminder();
        // The id is made here, not by the data layer, so the payments below can refer to a
        // reminder before it is read back.
        reminder.id = YELTools.GenerateUniqueUID();
        reminder.type = type;
        reminder.categoryId = categoryId;
        reminder.payTo = payTo;
        reminder.amount = 50;
        reminder.dueDateTime = due;
        reminder.reminderDate = due;
        reminder.timeOfReminder = due;
        reminder.active = active;
        return reminder;
    }

    @Test
    public void overdueAndTodaysDueHoldsOnlyActiveRemindersUpToTodayOfTheType() {
        SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) RuntimeEnvironment.getApplication();
        String[] types = app.getResources().getStringArray(R.array.AccountType);
        // Takes the first category of each type. The types come from the AccountType array: index
        // 0 for bills paid out and index 1 for the other kind.
        Category payable = app.getCategoryDataAccess(app).getCategories(types[0]).get(0);
        Category receivable = app.getCategoryDataAccess(app).getCategories(types[1]).get(0);
        ReminderDataManager reminders = app.getReminderDataAccess(app);
        Date today = CTools.removeTime(new Date());

        // Power (three days back) and Rent (today) should match. Phone is tomorrow, Old is
        // inactive and Salary is the other type.
        reminders.insert(reminder(types[0], payable.id, "Power", CTools.addDay(today, -3), true));
        reminders.insert(reminder(types[0], payable.id, "Rent", today, true));
        reminders.insert(reminder(types[0], payable.id, "Phone", CTools.addDay(today, 1), true));
        reminders.insert(reminder(types[0], payable.id, "Old", CTools.addDay(today, -1), false));
        reminders.insert(reminder(types[1], receivable.id, "Salary", today, true));

        ArrayList<Reminder> due = reminders.getOverdueAndTodaysDue(types[0]);
        assertEquals(2, due.size());
        // Results are expected oldest due date first.
        assertEquals("Power", due.get(0).payTo);
        assertEquals("Rent", due.get(1).payTo);
        assertEquals(1, reminders.getOverdueAndTodaysDue(types[1]).size());
    }

    @Test
    public void aWeekRunsSevenDaysFromTheLocalesFirstDay() {
        Locale locale = Locale.getDefault();
        // Germany starts its week on Monday. The finally block restores the previous default so
        // other tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) RuntimeEnvironment.getApplication();
            String type = app.getResources().getStringArray(R.array.AccountType)[0];
            Category category = app.getCategoryDataAccess(app).getCategories(type).get(0);
            ReminderDataManager reminders = app.getReminderDataAccess(app);
            // Sunday 3 to Monday 11 January 2027, each partly paid; Monday 4 to Sunday 10 is a week.
            Calendar due = new GregorianCalendar(2027, Calendar.JANUARY, 3, 12, 0);
            // Nine days, each with a payment of 10 dated on its own due day.
            for (int i = 0; i < 9; i++, due.add(Calendar.DATE, 1)) {
                Reminder reminder = reminder(type, category.id, "Day " + i, due.getTime(), true);
                reminders.insert(reminder);
                Payment payment = new Payment();
                payment.id = YELTools.GenerateUniqueUID();
                payment.reminderId = reminder.id;
                payment.amount = 10;
                payment.dueDate = reminder.dueDateTime;
                payment.datePaid = reminder.dueDateTime;
                payment.comment = "";
                app.getPaymentDataAccess(app).insert(payment);
            }
            // From its Wednesday and from its Sunday.
            for (int day : new int[]{6, 10}) {
                Date date = new GregorianCalendar(2027, Calendar.JANUARY, day).getTime();
                // From Wednesday the 6th and from Sunday the 10th, the Monday-based week is the
                // 4th to the 10th. That gives seven reminders and seven payments, with Sunday the
                // 3rd and Monday the 11th left outside.
                assertEquals(7, reminders.getReminders(type, date, 0, 1, null, 100, 0).size());
                assertEquals(7, app.getPaymentDataAccess(app).getPayments(type, date, 0, 1, null, 100, 0).size());
            }
        } finally {
            Locale.setDefault(locale);
        }
    }
}
