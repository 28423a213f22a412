/*
 * Robolectric tests of the dashboard page (fragment "page0"): its three boxes count and sum unpaid
 * payables for a period picked for each box, and a graph shows what each category paid, as bars, a
 * pie or horizontal bars chosen from the toolbar menu. The boxes test compares what the boxes show
 * with counts it works out itself from calendar dates, for every choice in the summary list. The
 * last test swaps the application's static reminder data manager by reflection for one whose load
 * throws, to check the error dialog, and then closes the app while loads are still pending.
 */
package com.zalratra.smartmoneyreminder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.activity.MainScreenActivity;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.datamanager.ReminderDataManager;
import com.zalratra.smartmoneyreminder.model.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardJobTest extends ListsTestSupport {

    /**
     * The boxes of the dashboard fragment "page0", each as "title count amount".
     */
    private static List<String> boxes(MainScreenActivity main) {
        return boxes(main.getSupportFragmentManager().findFragmentByTag("page0").getView());
    }

    @Test
    public void boxesCountTheUnpaidDuesAndTheGraphShowsWhatEachCategoryPaid() {
        Reminder rent = remind(payables, "Rent", 100, day(-3, 9));
        pay(rent, 40);
        // Phone at 23:00 yesterday and Water at midnight today sit on either side of the start of
        // today.
        remind(payables, "Phone", 25, day(-1, 23));
        remind(payables, "Water", 20, day(0, 0));
        Reminder gas = remind(payables, "Gas", 30, day(0, 9), category(payables, 1).id);
        // Gas is paid in full, so no box counts it, though the graph shows its payment.
        pay(gas, 30);
        remind(payables, "Power", 35, day(1, 9));
        remind(receivables, "Salary", 500, day(0, 9));

        MainScreenActivity main = startApp().get();
        // Overdue is Rent 60 + Phone 25 = 85 over 2 bills, Today is Water alone, and Tomorrow is
        // Power.
        assertEquals(Arrays.asList("Overdue 2 85.00", "Today 1 20.00", "Tomorrow 1 35.00"), boxes(main));

        // A box's tap lets the user pick what it counts.
        View page = main.getSupportFragmentManager().findFragmentByTag("page0").getView();
        page.findViewById(R.id.llBox2).performClick();
        // Choice 3 for the second box is "This week": Rent, Phone, Water and Power, 60 + 25 + 20 +
        // 35 = 140.
        choose(3);
        assertEquals("This week 4 140.00", boxes(main).get(1));

        // Paid this year by category, in the order of their names: Accommodation 40, Child support 30.
        assertEquals(View.VISIBLE, page.findViewById(R.id.llGraphLayout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.llNoDataAvailable).getVisibility());
        assertEquals("Summary of Paid Bills", text(page, R.id.tvPaidBills));
        // The graph menu item shows while there are payments to draw.
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_graph).isVisible());
        View bars = page.findViewById(R.id.bcGraph);
        assertEquals(View.VISIBLE, bars.getVisibility());
        // The two bars sit left and right, so taps at a quarter and three quarters of the width
        // hit Accommodation then Child support.
        assertEquals("40.00", tap(bars, 0.25f, 0.5f));
        assertEquals("30.00", tap(bars, 0.75f, 0.5f));

        shadowOf(main).clickMenuItem(R.id.action_graph);
        choose(1);
        // The page view is looked up again after each chart switch before the chart shown is
        // checked.
        page = main.getSupportFragmentManager().findFragmentByTag("page0").getView();
        View pie = page.findViewById(R.id.pcGraph);
        assertEquals(View.VISIBLE, pie.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.bcGraph).getVisibility());
        // In the pie, Accommodation's slice lies right of the centre and Child support's to the
        // left.
        assertEquals("40.00", tap(pie, 0.6f, 0.45f));
        assertEquals("30.00", tap(pie, 0.4f, 0.45f));

        shadowOf(main).clickMenuItem(R.id.action_graph);
        choose(2);
        page = main.getSupportFragmentManager().findFragmentByTag("page0").getView();
        View horizontal = page.findViewById(R.id.hbcGraph);
        assertEquals(View.VISIBLE, horizontal.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.pcGraph).getVisibility());
        // Horizontal bars run top to bottom, so the taps move down instead of across.
        assertEquals("40.00", tap(horizontal, 0.5f, 0.3f));
        assertEquals("30.00", tap(horizontal, 0.5f, 0.7f));
    }

    @Test
    public void eachBoxChoiceCountsItsDaysWeeksAndMonthsAgainstToday() {
        LocalDate today = LocalDate.now();
        ArrayList<LocalDate> dues = new ArrayList<>();
        // Dates on each side of the boundaries that the choices count by: ±6 and ±7 days, 13 and
        // 14, the end of this month, the first and last days of next month, and the first of the
        // month after.
        for (int days : new int[]{-7, -6, -1, 0, 1, 6, 7, 13, 14}) dues.add(today.plusDays(days));
        dues.add(today.withDayOfMonth(today.lengthOfMonth()));
        dues.add(today.plusMonths(1).withDayOfMonth(1));
        dues.add(today.plusMonths(1).withDayOfMonth(today.plusMonths(1).lengthOfMonth()));
        dues.add(today.plusMonths(2).withDayOfMonth(1));
        for (LocalDate due : dues) {
            // Each bill is due at local midnight on its date.
            remind(payables, due.toString(), 10, Date.from(due.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        }
        // What each choice should count, read off the calendar.
        int[] expected = new int[7];
        for (LocalDate due : dues) {
            long days = ChronoUnit.DAYS.between(today, due);
            // Months apart counted as year × 12 + month; December 2024 to January 2025 gives 24301
            // − 24300 = 1.
            long months = (due.getYear() * 12 + due.getMonthValue()) - (today.getYear() * 12 + today.getMonthValue());
            if (days < 0) expected[0]++;
            if (days == 0) expected[1]++;
            if (days == 1) expected[2]++;
            // This week is taken as six days either side of today, and next week as 7 to 13 days
            // on.
            if (days >= -6 && days <= 6) expected[3]++;
            if (days >= 7 && days <= 13) expected[4]++;
            if (months == 0) expected[5]++;
            if (months == 1) expected[6]++;
        }
        String[] titles = app.getResources().getStringArray(R.array.arrayDashboardSummaryList);

        MainScreenActivity main = startApp().get();
        // Rounds of 0, 3 and 6 give the boxes choices 0–2, 3–5 and then 6 three times, because of
        // the cap at 6.
        for (int first = 0; first < 7; first += 3) {
            for (int box = 1; box <= 3; box++) {
                // The setting's key joins the payables type name and the box number.
                app.getConfig(app).SetSettings("defaultDashboardBox" + payables + box, Math.min(first + box - 1, 6));
            }
            // Going to the bills page and back reloads the dashboard with the new settings.
            showPage(main, MainScreenActivity.PAGE_BILLS);
            showPage(main, MainScreenActivity.PAGE_DASHBOARD);
            for (int box = 1; box <= 3; box++) {
                int choice = Math.min(first + box - 1, 6);
                // Every bill is 10, so the amount is ten times the count, for example "3 30.00".
                String shown = expected[choice] + " " + (expected[choice] * 10) + ".00";
                assertEquals(titles[choice] + " " + shown, boxes(main).get(box - 1));
            }
        }
    }

    @Test
    public void aLoadThatFailsWithoutAMessageShowsTheErrorAndLeavingWhileLoadingIsNoCrash() throws Exception {
        // The application keeps its reminder data manager in a static field, so it is set on null
        // to replace it for the whole app.
        Field manager = SmartMoneyReminderApplication.class.getDeclaredField("reminderDataAccess");
        manager.setAccessible(true);
        manager.set(null, new ReminderDataManager(app) {
            @Override
            public ArrayList<Reminder> getRemindersBetweenDates(String type, Date from, Date to) {
                throw new IllegalStateException();
            }
        });
        ActivityController<MainScreenActivity> controller = startApp();
        // Starting the app loads the dashboard, so the error dialog is already up.
        AlertDialog error = alertDialog();
        assertEquals("Oops!", shadowOf(error).getTitle().toString());
        error.dismiss();
        // Clears the field so that later loads stop going through the throwing manager.
        manager.set(null, null);

        // The loads are done, and the app is closed before they are shown.
        showPage(controller.get(), MainScreenActivity.PAGE_BILLS);
        // The dashboard's next loads are held so they can finish just before the activity is torn
        // down.
        List<Runnable> background = holdBackgroundWork();
        showPage(controller.get(), MainScreenActivity.PAGE_DASHBOARD);
        runHeld(background);
        // The activity is destroyed before the finished loads' results are delivered.
        controller.pause().stop().destroy();
        // Delivering those results to the destroyed screens must not throw, which is all this part
        // checks.
        idle();
    }
}
