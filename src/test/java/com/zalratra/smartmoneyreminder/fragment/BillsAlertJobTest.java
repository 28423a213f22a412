/*
 * Robolectric tests of the bills page and the paid-bills page: each test first writes payables and
 * receivables through the support helpers, then starts the main screen, opens the page and reads
 * the list back as text rows ("# title", "payTo amount", "= Total (n) amount"). The helpers here
 * locate the bills ListView inside the fragment tagged "page1", tap the texts of its header row,
 * and drive the row menu dialog that a tap on a bill opens. The tests cover grouping by due date,
 * the display, filter and category choices, paging in more rows on scroll, the row menu's actions,
 * and which day counts as today in the device's time zone.
 */
package com.zalratra.smartmoneyreminder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.activity.BillsAlertEntryActivity;
import com.zalratra.smartmoneyreminder.activity.BillsPaymentPreviewActivity;
import com.zalratra.smartmoneyreminder.activity.MainScreenActivity;
import com.zalratra.smartmoneyreminder.model.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BillsAlertJobTest extends ListsTestSupport {

    /**
     * The bills ListView lives in the view of the fragment tagged "page1", so the page must
     * already have been shown before this is called.
     */
    private static ListView list(MainScreenActivity main) {
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("page1").getView().findViewById(R.id.lvReminders);
    }

    /** Taps a text of the list's header row (category, display or filter). */
    private static void tapHeader(MainScreenActivity main, int id) {
        // The category, display and filter texts are header views of the ListView, so they are
        // found through the list itself.
        list(main).findViewById(id).performClick();
    }

    /** Taps a row of the bills list and picks an entry of the row menu then shown; returns the entries. */
    private static List<String> rowMenu(MainScreenActivity main, int row, int entry) {
        ListView list = list(main);
        // Row numbers start after the list's header views, matching rows(); row 0 is a group
        // header, so row 1 is the first bill of the first group.
        int position = list.getHeaderViewsCount() + row;
        // A fresh view for that position is built so the click goes through the list's item
        // listener as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        // The entries are read before one is picked, because picking may open another dialog that
        // becomes the latest one.
        List<String> entries = dialogItems();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getAdapter().getView(entry, null, menu), entry, entry);
        idle();
        return entries;
    }

    @Test
    public void billsAreGroupedByDueDateAndFollowDisplayFilterCategoryAndRowMenu() {
        // Rent is 100 with 40 paid, so the list shows the unpaid 60.00.
        Reminder rent = remind(payables, "Rent", 100, day(-3, 9));
        pay(rent, 40);
        Reminder phone = remind(payables, "Phone", 25, day(0, 9), category(payables, 1).id);
        remind(payables, "Water", 20, day(0, 18));
        remind(payables, "Power", 35, day(10, 9));
        // A receivable must not appear among the bills.
        remind(receivables, "Salary", 500, day(0, 9));

        MainScreenActivity main = startApp().get();
        showPage(main, MainScreenActivity.PAGE_BILLS);
        // Rent is three days overdue, Phone and Water are due today and Power in ten days, so each
        // lands in its own group with its own count and total.
        assertEquals(Arrays.asList("# Due 3 days ago", "Rent 60.00", "= Total (1) 60.00",
                "# Due today", "Phone 25.00", "Water 20.00", "= Total (2) 45.00",
                "# Due next week", "Power 35.00", "= Total (1) 35.00"), rows(list(main)));

        // Display choice 1, "Weekly", puts Rent from three days ago in this week with today's
        // bills: 60 + 25 + 20 = 105.
        tapHeader(main, R.id.tvDisplay);
        choose(1);
        assertEquals("Weekly", text(list(main), R.id.tvDisplay));
        assertEquals(Arrays.asList("# Due this week", "Rent 60.00", "Phone 25.00", "Water 20.00", "= Total (3) 105.00",
                "# Due next week", "Power 35.00", "= Total (1) 35.00"), rows(list(main)));

        // Filter choice 1 keeps due and overdue bills only, so Power's next-week group goes.
        tapHeader(main, R.id.tvFilterType);
        choose(1);
        assertEquals("Due and overdue", text(list(main), R.id.tvFilterType));
        assertEquals(Arrays.asList("# Due this week", "Rent 60.00", "Phone 25.00", "Water 20.00", "= Total (3) 105.00"), rows(list(main)));

        tapHeader(main, R.id.tvCategory);
        // The category dialog shows payables category 1 third, so choice 2 picks it.
        assertEquals(category(payables, 1).description, dialogItems().get(2));
        choose(2);
        assertEquals(category(payables, 1).description, text(list(main), R.id.tvCategory));
        // Only Phone was saved in that category.
        assertEquals(Arrays.asList("# Due this week", "Phone 25.00", "= Total (1) 25.00"), rows(list(main)));

        // The row menu: remove the bill, confirmed.
        assertEquals(Arrays.asList("Mark as paid", "Make a partial payment", "View / edit", "Remove reminder"), rowMenu(main, 1, 3));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal runs through queued work, so the looper is drained before the data is
        // checked.
        idle();
        assertFalse(app.getReminderDataAccess(app).isExists(phone.id));
        // With its only bill gone, the group leaves neither a header nor a footer.
        assertEquals(new ArrayList<String>(), rows(list(main)));
    }

    @Test
    public void groupsSplitWhereTheirTitleChangesAndAtTheEndOfAMonth() {
        // Daily titles around their boundaries.
        for (int days : new int[]{-7, -6, -1, 1, 6, 7, 13, 14, 20}) remind(payables, "D" + days, 1, day(days, 12));
        // Either side of the end of the month after next.
        Calendar c = Calendar.getInstance();
        // Moves to the first of this month, then three months ahead; for example, 10 March gives 1
        // June at 12:00.
        c.setTime(day(0, 12));
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 3);
        Date firstAfter = c.getTime();
        // One day back is the last day of the month after next, 31 May in that example, so the two
        // bills sit on either side of a month boundary.
        c.add(Calendar.DATE, -1);
        Date lastBefore = c.getTime();
        remind(payables, "Last", 2, lastBefore);
        remind(payables, "First", 3, firstAfter);
        // An hour later on the same first day, so it has to share First's month group.
        remind(payables, "First too", 4, new Date(firstAfter.getTime() + 3600000));
        SimpleDateFormat month = new SimpleDateFormat("MMMM yyyy");
        // The way-past-due title carries the month of the bill seven days ago.
        String wayPast = month.format(day(-7, 12));

        MainScreenActivity main = startApp().get();
        showPage(main, MainScreenActivity.PAGE_BILLS);
        // Seven days back is already "Way past due!", six is still counted in days, 7 to 13 is
        // next week, 14 to 20 is in 2 weeks, and the far bills group by month.
        assertEquals(Arrays.asList("# Way past due! " + wayPast, "D-7 1.00", "= Total (1) 1.00",
                "# Due 6 days ago", "D-6 1.00", "= Total (1) 1.00",
                "# Due yesterday", "D-1 1.00", "= Total (1) 1.00",
                "# Due Tomorrow", "D1 1.00", "= Total (1) 1.00",
                "# Due in 6 days", "D6 1.00", "= Total (1) 1.00",
                "# Due next week", "D7 1.00", "D13 1.00", "= Total (2) 2.00",
                "# Due in 2 weeks", "D14 1.00", "D20 1.00", "= Total (2) 2.00",
                "# Future bills - " + month.format(lastBefore), "Last 2.00", "= Total (1) 2.00",
                "# Future bills - " + month.format(firstAfter), "First 3.00", "First too 4.00", "= Total (2) 7.00"),
                rows(list(main)));

        // Monthly too.
        app.getConfig(app).SetSettings("defaultDisplay", 2);
        // Leaving the page and coming back reloads the list with the display setting 2 just saved.
        showPage(main, MainScreenActivity.PAGE_DASHBOARD);
        showPage(main, MainScreenActivity.PAGE_BILLS);
        // Only the last seven rows are checked: in monthly display the far bills keep the same
        // month groups.
        ArrayList<String> rows = rows(list(main));
        assertEquals(Arrays.asList("# Future bills - " + month.format(lastBefore), "Last 2.00", "= Total (1) 2.00",
                "# Future bills - " + month.format(firstAfter), "First 3.00", "First too 4.00", "= Total (2) 7.00"),
                rows.subList(rows.size() - 7, rows.size()));
    }

    @Test
    public void aLongListLoadsMoreBillsWhenScrolledToItsEnd() {
        // Sixty bills due today, more than one page of 50.
        for (int i = 0; i < 60; i++) remind(payables, String.format("Bill %02d", i), 1, day(0, 9));

        MainScreenActivity main = startApp().get();
        showPage(main, MainScreenActivity.PAGE_BILLS);
        ListView list = list(main);
        // A page holds 50 bills: one group of 50 with its header and footer.
        assertEquals(52, rows(list).size());
        // Selecting the last row scrolls to the end of the list, which starts the next load.
        list.setSelection(list.getAdapter().getCount() - 1);
        // Advances the main looper's clock by one second so work posted with a delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ArrayList<String> rows = rows(list);
        // The 60 bills stay in one group: one header, 60 rows and one footer.
        assertEquals(62, rows.size());
        // The footer is the last row, at index 61.
        assertEquals("= Total (60) 60.00", rows.get(61));
    }

    @Test
    public void aLongPaidListLoadsMorePaymentsWhenScrolledToItsEnd() {
        Reminder rent = remind(payables, "Rent", 100, day(-1, 9));
        // Sixty payments of 1 on one reminder, more than one page of payments.
        for (int i = 0; i < 60; i++) pay(rent, 1);

        MainScreenActivity main = startApp().get();
        showPage(main, MainScreenActivity.PAGE_PAID_BILLS);
        // The paid list is a different ListView, in the fragment tagged "page3".
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("page3").getView().findViewById(R.id.lvPayments);
        // The first load shows 52 rows, the same count as a first page of bills.
        assertEquals(52, rows(list).size());
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ArrayList<String> rows = rows(list);
        // After loading more, the last row totals all 60 payments.
        assertEquals("= Total (60) 60.00", rows.get(rows.size() - 1));
    }

    @Test
    public void rowMenuOpensEachActionAndRefusesToRemoveAPaidBill() {
        Reminder rent = remind(payables, "Rent", 100, day(0, 9));
        // A partial payment of 40 is what adds "View partial payments" to the menu.
        pay(rent, 40);
        MainScreenActivity main = startApp().get();
        showPage(main, MainScreenActivity.PAGE_BILLS);

        // Paid in part, so the menu offers its payments too.
        assertEquals(Arrays.asList("Mark as paid", "Make a partial payment", "View partial payments", "View / edit", "Remove reminder"),
                rowMenu(main, 1, 0));
        // "Mark as paid" opens a dialog with the payee and the unpaid 60.00.
        assertEquals("Rent", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvPayTo)).getText().toString());
        assertEquals("60.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAmountPaid)).getText().toString());
        // Dismissed so that the next row menu becomes the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // Entry 2 opens the payments screen for this reminder, passed by its id.
        rowMenu(main, 1, 2);
        Intent payments = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BillsPaymentPreviewActivity.class.getName(), payments.getComponent().getClassName());
        assertEquals(rent.id, payments.getStringExtra("reminderID"));

        // Entry 3 opens the entry screen to edit the same reminder.
        rowMenu(main, 1, 3);
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BillsAlertEntryActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(rent.id, edit.getStringExtra("reminderID"));

        // Entry 4 refuses the removal because the bill has a payment, and the reminder stays
        // stored.
        rowMenu(main, 1, 4);
        assertEquals(app.getString(R.string.str_dlg_open_remove_account_cannot_remove_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(app.getReminderDataAccess(app).isExists(rent.id));
    }

    @Test
    public void dueAndOverdueMeansUpToTodayWhereTheDeviceIs() {
        // A zone where today is not today in UTC: ahead of it after noon UTC, behind it before.
        TimeZone saved = TimeZone.getDefault();
        // After noon UTC the zone UTC+14 (named Etc/GMT-14, since Etc names invert the sign) is
        // already on the next day; before noon UTC−12 is still on the previous one. At 15:00 UTC,
        // for example, UTC+14 reads 05:00 the next day.
        boolean afternoon = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) >= 12;
        TimeZone.setDefault(TimeZone.getTimeZone(afternoon ? "Etc/GMT-14" : "Etc/GMT+12"));
        try {
            // day() reads Calendar.getInstance() under the new default zone, so both due dates are
            // days in the device's zone.
            remind(payables, "Today", 1, day(0, 12));
            remind(payables, "Tomorrow", 2, day(1, 12));
            // Filter 1 is "Due and overdue", as the bills test above shows.
            app.getConfig(app).SetSettings("defaultFilter", 1);
            MainScreenActivity main = startApp().get();
            showPage(main, MainScreenActivity.PAGE_BILLS);
            // Today's bill must show and Tomorrow's must not; taking today from UTC would put the
            // boundary on the wrong day.
            assertEquals(Arrays.asList("# Due today", "Today 1.00", "= Total (1) 1.00"), rows(list(main)));
        } finally {
            // Restores the default zone so later tests see the usual one.
            TimeZone.setDefault(saved);
        }
    }
}
