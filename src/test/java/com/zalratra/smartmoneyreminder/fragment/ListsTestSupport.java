package com.zalratra.smartmoneyreminder.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.AppTestSupport;
import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.activity.MainScreenActivity;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.model.Category;
import com.zalratra.smartmoneyreminder.model.Payment;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELTools;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Data and screen helpers for the list tests: reminders and payments written through the app's
 * data managers, the app's background tasks run in order on the main looper, and the rows, boxes
 * and dialogs read as the user sees them.
 */
public abstract class ListsTestSupport extends AppTestSupport {

    protected SmartMoneyReminderApplication app;
    protected String payables;
    protected String receivables;

    @Before
    public void runBackgroundTasksOnTheMainLooper() {
        final Handler main = new Handler(Looper.getMainLooper());
        ShadowPausedAsyncTask.overrideExecutor(main::post);
        app = (SmartMoneyReminderApplication) RuntimeEnvironment.getApplication();
        payables = app.getString(R.string.AccountType_Payables);
        receivables = app.getString(R.string.AccountType_Receivable);
    }

    /** Runs everything the screens have queued, background work included. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The day `days` from today at hour:00. */
    protected static Date day(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    protected Category category(String type, int index) {
        return app.getCategoryDataAccess(app).getCategories(type).get(index);
    }

    /** A one-off reminder as the entry screen saves it, in the type's first category. */
    protected Reminder remind(String type, String payTo, double amount, Date due) {
        return remind(type, payTo, amount, due, category(type, 0).id);
    }

    protected Reminder remind(String type, String payTo, double amount, Date due, String categoryId) {
        Reminder r = new Reminder();
        r.id = YELTools.GenerateUniqueUID();
        r.recurrenceId = YELTools.GenerateUniqueUID();
        r.categoryId = categoryId;
        r.type = type;
        r.payTo = payTo;
        r.amount = amount;
        r.dueDateTime = due;
        r.reminderDate = due;
        r.timeOfReminder = due;
        r.active = true;
        r.accountID = "";
        r.imageUri = "";
        r.comment = "";
        r.notificationTitle = "Smart Money Reminder";
        r.notifyReminder = 1;
        app.getReminderDataAccess(app).insert(r);
        return r;
    }

    protected void pay(Reminder reminder, double amount) {
        Payment p = new Payment();
        p.id = YELTools.GenerateUniqueUID();
        p.reminderId = reminder.id;
        p.amount = amount;
        p.dueDate = reminder.dueDateTime;
        p.datePaid = new Date();
        p.comment = "";
        app.getPaymentDataAccess(app).insert(p);
    }

    protected static void showPage(MainScreenActivity main, int page) {
        ((TabLayout) main.findViewById(R.id.tlPages)).getTabAt(page).select();
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The dashboard's three boxes as shown: "title count amount". */
    protected static List<String> boxes(View dashboard) {
        ArrayList<String> boxes = new ArrayList<>();
        int[][] ids = {{R.id.tvBox1Title, R.id.tvBox1Value, R.id.tvBox1Amount},
                {R.id.tvBox2Title, R.id.tvBox2Value, R.id.tvBox2Amount},
                {R.id.tvBox3Title, R.id.tvBox3Value, R.id.tvBox3Amount}};
        for (int[] box : ids) boxes.add(text(dashboard, box[0]) + " " + text(dashboard, box[1]) + " " + text(dashboard, box[2]));
        return boxes;
    }

    /** Checks row `index` of the latest radio list dialog and presses OK. */
    protected static void choose(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The texts of the latest list dialog's rows. */
    protected static ArrayList<String> dialogItems() {
        ListAdapter adapter = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
        return items;
    }

    /**
     * The rows of a reminders list as shown: "# title" for a group header, "payTo amount" for a
     * reminder and "= Total (n) amount" for a group footer.
     */
    protected static ArrayList<String> rows(ListView list) {
        ArrayList<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(R.id.llHeader).getVisibility() == View.VISIBLE)
                rows.add("# " + text(row, R.id.tvTitle));
            else if (row.findViewById(R.id.llFooter).getVisibility() == View.VISIBLE)
                rows.add("= " + text(row, R.id.tvTotal) + " " + text(row, R.id.tvTotalAmount));
            else
                rows.add(text(row, R.id.tvDescription) + " " + text(row, R.id.tvAmount));
        }
        return rows;
    }

    /** Taps the chart at (x, y) as fractions of its size; returns the message then shown. */
    protected static String tap(View chart, float x, float y) {
        long now = SystemClock.uptimeMillis();
        float px = chart.getWidth() * x;
        float py = chart.getHeight() * y;
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, py, 0));
        idle();
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }
}
