/*
 * Robolectric tests of the calendar page: a month view marks each payable's due day by tinting
 * that day's number image, arrows page between months, tapping a day lists its dues below the
 * month, and the floating button starts a new bill on the chosen day. The helpers find the month
 * fragment on screen among the calendar page's child fragments by its "page" argument, map a date
 * to its grid cell by the resource name "rlBack" plus an index, and read that cell's day image. A
 * second test checks that month fragments stay out of the activity's own fragment manager and that
 * paging on while months are still loading does not crash.
 */
package com.zalratra.smartmoneyreminder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.activity.BillsAlertEntryActivity;
import com.zalratra.smartmoneyreminder.activity.MainScreenActivity;
import com.zalratra.smartmoneyreminder.classes.CTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest extends ListsTestSupport {

    /**
     * The grey tint of a day without dues; day images are compared against it by equality.
     */
    private static final PorterDuffColorFilter NO_DUE = new PorterDuffColorFilter(Color.parseColor("#616161"), PorterDuff.Mode.SRC_ATOP);

    /** The month page the calendar shows now. */
    private static View shownMonth(MainScreenActivity main) {
        // The month fragments number their pages one higher than the pager's current item.
        int page = ((ViewPager) main.findViewById(R.id.container)).getCurrentItem() + 1;
        // Month pages are child fragments of the calendar page "page2", so they are searched there
        // and not in the activity.
        for (Fragment fragment : main.getSupportFragmentManager().findFragmentByTag("page2").getChildFragmentManager().getFragments()) {
            if (fragment instanceof CalendarFragment && fragment.getArguments().getInt("page") == page)
                return fragment.getView();
        }
        throw new AssertionError("no page " + page);
    }

    /** The grid cell of a day of the month the date is in. */
    private static ViewGroup cell(View month, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Index is the weekday of the 1st (Sunday is 1) minus one plus the day; in a month
        // starting on a Wednesday (4), day 10 is rlBack13.
        int index = c.get(Calendar.DAY_OF_WEEK) - 1 + day;
        // Cell ids are looked up by name at run time because the index is computed.
        return month.findViewById(month.getResources().getIdentifier("rlBack" + index, "id", month.getContext().getPackageName()));
    }

    /** The day's number image, plain or above today's mark. */
    private static ImageView dayImage(ViewGroup cell) {
        View child = cell.getChildAt(0);
        // In most cells the image is the first child; today's cell wraps it in a group, where it
        // is that group's first child.
        return (ImageView) (child instanceof ImageView ? child : ((ViewGroup) child).getChildAt(0));
    }

    @Test
    public void monthsShowTheirDuesAndADayChosenThereStartsANewBillOnIt() {
        Date today = day(0, 9);
        Date nextMonth = CTools.addMonth(day(0, 9), 1);
        // Three days back from after the 15th and three days on from the 15th or earlier keeps the
        // second date inside the same month, for example the 16th gives the 13th and the 15th
        // gives the 18th.
        Date nextMonthOther = CTools.addDay(nextMonth, nextMonth.getDate() > 15 ? -3 : 3);
        remind(payables, "Rent", 100, today);
        remind(payables, "Phone", 25, nextMonth);
        // The receivable sits on another day of next month so that its cell can be checked on its
        // own.
        remind(receivables, "Salary", 500, nextMonthOther);
        SimpleDateFormat monthName = new SimpleDateFormat("MMMM yyyy");

        MainScreenActivity main = startApp().get();
        showPage(main, MainScreenActivity.PAGE_CALENDAR);
        View month = shownMonth(main);
        assertEquals(monthName.format(today), text(month, R.id.tvMonth));
        // The day with Rent is tinted differently from a day without dues.
        assertNotEquals(NO_DUE, dayImage(cell(month, today)).getColorFilter());
        // The same three-day shift lands on a day in this month with no bill, which keeps the grey
        // tint.
        assertEquals(NO_DUE, dayImage(cell(month, CTools.addDay(today, today.getDate() > 15 ? -3 : 3))).getColorFilter());

        month.findViewById(R.id.ivNext).performClick();
        idle();
        // The shown month is looked up again, since paging shows a different fragment.
        month = shownMonth(main);
        assertEquals(monthName.format(nextMonth), text(month, R.id.tvMonth));
        assertNotEquals(NO_DUE, dayImage(cell(month, nextMonth)).getColorFilter());
        // Receivables are not shown with payables.
        assertEquals(NO_DUE, dayImage(cell(month, nextMonthOther)).getColorFilter());

        // The day tapped lists its dues below the month.
        cell(month, nextMonth).performClick();
        // Drains the looper so the day's dues are loaded before the list is read.
        idle();
        // The dues list belongs to the calendar page's own view, below the month pager.
        View overview = main.getSupportFragmentManager().findFragmentByTag("page2").getView();
        List<String> dues = rows((ListView) overview.findViewById(R.id.lvReminders));
        // The first row, the group header, is skipped; Phone alone is listed, and Salary is not.
        assertEquals(Arrays.asList("Phone 25.00", "= Total (1) 25.00"), dues.subList(1, dues.size()));

        month.findViewById(R.id.ivPrev).performClick();
        idle();
        // ivPrev returns to this month.
        assertEquals(monthName.format(today), text(shownMonth(main), R.id.tvMonth));

        // Coming back to the calendar opens it on the month of the day chosen.
        showPage(main, MainScreenActivity.PAGE_DASHBOARD);
        showPage(main, MainScreenActivity.PAGE_CALENDAR);
        // Coming back opens on next month because a day of it was tapped.
        assertEquals(monthName.format(nextMonth), text(shownMonth(main), R.id.tvMonth));

        // A new bill from here starts on the day chosen.
        main.findViewById(R.id.fab).performClick();
        // The floating button starts the entry screen for a result.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BillsAlertEntryActivity.class.getName(), started.intent.getComponent().getClassName());
        // The entry screen is built from that same intent to see which date it starts with.
        BillsAlertEntryActivity entry = Robolectric.buildActivity(BillsAlertEntryActivity.class, started.intent).setup().get();
        idle();
        // The reminder date shown is the tapped day, in the app's date format.
        assertEquals(CTools.dateToString(nextMonth), text(entry.findViewById(android.R.id.content), R.id.tvReminderDate));
    }

    @Test
    public void monthPagesBelongToTheCalendarPageAndOnePagedAwayWhileLoadingIsNoCrash() {
        MainScreenActivity main = startApp().get();
        showPage(main, MainScreenActivity.PAGE_CALENDAR);
        // The activity holds the main screen's pages only; the months are the calendar's own.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            assertNotNull(fragment.getTag());

        // Months load, and the user pages on before they are shown.
        ViewPager pager = main.findViewById(R.id.container);
        // Background work is held back from here and only run by runHeld after the pager has moved
        // two months on.
        List<Runnable> background = holdBackgroundWork();
        int item = pager.getCurrentItem();
        // Jumps without the smooth scroll, so the page changes at once.
        pager.setCurrentItem(item + 2, false);
        runHeld(background);
        // Pages on again after the held loads have run for months no longer shown.
        pager.setCurrentItem(item + 6, false);
        idle();
        // The pager ends where it was sent, and nothing threw on the way.
        assertEquals(item + 6, pager.getCurrentItem());
    }
}
