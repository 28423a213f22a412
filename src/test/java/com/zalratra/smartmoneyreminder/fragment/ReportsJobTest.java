package com.zalratra.smartmoneyreminder.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.AppTestSupport;
import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.activity.MainScreenActivity;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.model.Category;
import com.zalratra.smartmoneyreminder.model.Payment;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The reports page, each report type, month and graph type, a tapped bar or slice showing
 * its amount.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobTest extends AppTestSupport {

    private final SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) RuntimeEnvironment.getApplication();

    private String categoryId(String description) {
        String payables = app.getResources().getString(R.string.AccountType_Payables);
        for (Category category : app.getCategoryDataAccess(app).getCategories(payables)) {
            if (category.description.equals(description)) return category.id;
        }
        throw new AssertionError("no category " + description);
    }

    /**
     * A payable reminder in the category due the given number of months on in this year, with a
     * payment made then when paid is not 0.
     */
    private Date addReminder(String payTo, String category, double amount, double paid, int months) {
        Calendar due = Calendar.getInstance();
        due.set(Calendar.DAY_OF_MONTH, 1);
        due.set(Calendar.MONTH, (due.get(Calendar.MONTH) + months) % 12);
        Reminder reminder = app.resetReminder();
        reminder.payTo = payTo;
        reminder.amount = amount;
        reminder.categoryId = categoryId(category);
        reminder.dueDateTime = due.getTime();
        app.getReminderDataAccess(app).insert(reminder);
        if (paid == 0) return due.getTime();
        Payment payment = new Payment();
        payment.id = YELTools.GenerateUniqueUID();
        payment.reminderId = reminder.id;
        payment.amount = paid;
        payment.comment = "";
        payment.dueDate = due.getTime();
        payment.datePaid = due.getTime();
        app.getPaymentDataAccess(app).insert(payment);
        return due.getTime();
    }

    /** Picks the entry with this text in the radio list on top and presses OK. */
    private static void choose(String text) throws Exception {
        AlertDialog menu = alertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(text)) {
                menu.getListView().performItemClick(null, i, i);
                menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /**
     * Taps the chart shown with this id at a fraction of its width and height; returns the text of
     * the amount dialog this opens.
     */
    private static String tap(MainScreenActivity main, int id, float x, float y) throws Exception {
        View chart = page(main).findViewById(id);
        assertEquals(View.VISIBLE, chart.getVisibility());
        float px = chart.getWidth() * x, py = chart.getHeight() * y;
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, py, 0));
        AlertDialog amount = alertDialog();
        String text = shadowOf(amount).getMessage().toString();
        amount.dismiss();
        return text;
    }

    /** The reports page; the pages left stay in the activity, hidden, with views of the same ids. */
    private static View page(MainScreenActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("page" + MainScreenActivity.PAGE_REPORTS).getView();
    }

    /**
     * Waits for the report to be drawn in the chart with this id: its task shows the progress item
     * until it is done (a rebuilt page rebuilds the menu too, so the chart's own showing counts).
     */
    private static void loaded(MainScreenActivity main, final int chart) throws Exception {
        final Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        waitUntil(() -> !menu.findItem(R.id.action_progress).isVisible() && page(main).findViewById(chart).getVisibility() == View.VISIBLE);
    }

    private static void chooseGraph(MainScreenActivity main, String graph, int chart) throws Exception {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_graph, 0);
        choose(graph);
        loaded(main, chart);
    }

    private static void chooseFrom(MainScreenActivity main, int label, String entry, int chart) throws Exception {
        page(main).findViewById(label).performClick();
        choose(entry);
        loaded(main, chart);
        assertEquals(entry, ((TextView) page(main).findViewById(label)).getText().toString());
    }

    /** Where bar i of n lies, as a fraction of the chart's width or height. */
    private static float bar(int i, int n) {
        return (i + 0.5f) / n;
    }

    @Test
    public void reportsShowEachTypeMonthAndGraph() throws Exception {
        addReminder("Water", "Utilities", 100, 40, 0);
        addReminder("Rent", "Rent", 300, 300, 0);
        String[] small = {"Food", "Pets", "Vacation", "Loan"};
        for (int i = 0; i < small.length; i++) addReminder(small[i], small[i], 10 * (i + 1), 10 * (i + 1), 0);
        // Due in another month of this year, not paid.
        Date other = addReminder("Phone", "Tax", 50, 0, 6);
        MainScreenActivity main = startApp().get();
        ((TabLayout) main.findViewById(R.id.tlPages)).getTabAt(MainScreenActivity.PAGE_REPORTS).select();
        loaded(main, R.id.bcGraph);

        // This month's paid totals by category, by name (Food, Loan, Pets, Rent, Utilities,
        // Vacation); Tax paid nothing.
        assertEquals("Category summary", ((TextView) page(main).findViewById(R.id.tvReportType)).getText().toString());
        assertEquals(new SimpleDateFormat("MMMM").format(new Date()), ((TextView) page(main).findViewById(R.id.tvMonth)).getText().toString());
        assertEquals("10.00", tap(main, R.id.bcGraph, bar(0, 6), 0.5f));
        assertEquals("300.00", tap(main, R.id.bcGraph, bar(3, 6), 0.5f));
        // The top five, largest first: Food is left out.
        chooseFrom(main, R.id.tvReportType, "Top 5 categories", R.id.bcGraph);
        assertEquals("300.00", tap(main, R.id.bcGraph, bar(0, 5), 0.5f));
        assertEquals("20.00", tap(main, R.id.bcGraph, bar(4, 5), 0.5f));
        // Pie slices run clockwise from 12 o'clock.
        chooseGraph(main, "Pie chart", R.id.pcGraph);
        assertEquals(View.GONE, page(main).findViewById(R.id.bcGraph).getVisibility());
        assertEquals("300.00", tap(main, R.id.pcGraph, 0.52f, 0.3f));
        assertEquals("20.00", tap(main, R.id.pcGraph, 0.49f, 0.3f));

        // Owed this month against paid, then the balance, as horizontal bars in rows.
        chooseGraph(main, "Horizontal bar chart", R.id.hbcGraph);
        chooseFrom(main, R.id.tvReportType, "Total vs paid/received", R.id.hbcGraph);
        assertEquals("500.00", tap(main, R.id.hbcGraph, 0.5f, 0.25f));
        assertEquals("440.00", tap(main, R.id.hbcGraph, 0.5f, 0.75f));
        chooseFrom(main, R.id.tvReportType, "Balance summary", R.id.hbcGraph);
        assertEquals("60.00", tap(main, R.id.hbcGraph, 0.5f, 0.25f));

        // Dues by month: this month alone, the whole year in month order, the other month alone.
        chooseFrom(main, R.id.tvReportType, "Monthly dues", R.id.hbcGraph);
        assertEquals("500.00", tap(main, R.id.hbcGraph, 0.5f, 0.5f));
        chooseFrom(main, R.id.tvMonth, "This year", R.id.hbcGraph);
        boolean otherFirst = other.before(new Date());
        assertEquals("50.00", tap(main, R.id.hbcGraph, 0.5f, otherFirst ? 0.25f : 0.75f));
        assertEquals("500.00", tap(main, R.id.hbcGraph, 0.5f, otherFirst ? 0.75f : 0.25f));
        chooseFrom(main, R.id.tvMonth, new SimpleDateFormat("MMMM").format(other), R.id.hbcGraph);
        assertEquals("50.00", tap(main, R.id.hbcGraph, 0.5f, 0.5f));
    }

    @Test
    public void leavingTheReportsWhileTheyLoadIsNoCrash() {
        ActivityController<MainScreenActivity> controller = startApp();
        List<Runnable> background = holdBackgroundWork();
        ((TabLayout) controller.get().findViewById(R.id.tlPages)).getTabAt(MainScreenActivity.PAGE_REPORTS).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The report is loaded, and the app is closed before it is drawn.
        runHeld(background);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, background.size());
    }
}
