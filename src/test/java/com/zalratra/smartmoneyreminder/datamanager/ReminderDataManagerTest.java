package com.zalratra.smartmoneyreminder.datamanager;

import static org.junit.Assert.assertEquals;

import com.zalratra.smartmoneyreminder.AppTestSupport;
import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.model.Category;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ReminderDataManagerTest extends AppTestSupport {

    private static Reminder reminder(String type, String categoryId, String payTo, Date due, boolean active) {
        Reminder reminder = new Reminder();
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
        Category payable = app.getCategoryDataAccess(app).getCategories(types[0]).get(0);
        Category receivable = app.getCategoryDataAccess(app).getCategories(types[1]).get(0);
        ReminderDataManager reminders = app.getReminderDataAccess(app);
        Date today = CTools.removeTime(new Date());

        reminders.insert(reminder(types[0], payable.id, "Power", CTools.addDay(today, -3), true));
        reminders.insert(reminder(types[0], payable.id, "Rent", today, true));
        reminders.insert(reminder(types[0], payable.id, "Phone", CTools.addDay(today, 1), true));
        reminders.insert(reminder(types[0], payable.id, "Old", CTools.addDay(today, -1), false));
        reminders.insert(reminder(types[1], receivable.id, "Salary", today, true));

        ArrayList<Reminder> due = reminders.getOverdueAndTodaysDue(types[0]);
        assertEquals(2, due.size());
        assertEquals("Power", due.get(0).payTo);
        assertEquals("Rent", due.get(1).payTo);
        assertEquals(1, reminders.getOverdueAndTodaysDue(types[1]).size());
    }
}
