/*
 * Builds and shows the list of bill reminder dates that the recurrence settings entered on the
 * bill entry screen produce, as one page of that screen. When the page becomes visible while
 * resumed, setUserVisibleHint shows the host activity's progress bar and, after a short delay,
 * createReminder runs the generator picked by recurrencePattern in a background task and sums the
 * item rows. Its callback hands the list to displayReminders, which interleaves month headers and
 * per-month total footers by index and binds the rows to the list view, and then shows the grand
 * total. The generators all read the objects returned by getRecurrence() and getReminder(); the
 * weekly, monthly and yearly ones also make sure the range's start date and, when an end date is
 * chosen, that end date appear as entries.
 */
package com.zalratra.smartmoneyreminder.manager;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.activity.BillsAlertEntryActivity;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.classes.YELCalculator;
import com.zalratra.smartmoneyreminder.fragment.SmartBillsReminderFragment;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELListViewAdapter;
import com.zalratra.yellibbaselibrary.YELTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Page fragment whose list is rebuilt each time the page becomes visible; it keeps no generated
 * dates between visits apart from the adapter and list view references.
 */
public class BillsAlertEntryPage3Manager extends SmartBillsReminderFragment
{
    /**
     * Callback for createReminder: it receives the count and summed amount of item rows and the
     * generated list, without headers or footers.
     */
    public interface OnCreateReminderResponse {
        public void onFinished(int numberOfReminders, double totalAmountOfReminders, ArrayList<NotificationReminders> data);
    }
    public static final String EXTRA_REMINDER_ID = "reminderID";

    private ListView lvReminders;
    /**
     * Running count of item rows in the month being grouped by
     * addHeaderAndFooterForDailyAndWeekly; it is reset at each new month's header.
     */
    private int total;
    /**
     * Running sum of item amounts for the same month as total; the per-pass sums in createReminder
     * use their own fields of the same name instead.
     */
    private double totalAmount;
    private YELListViewAdapter adapter;

    public BillsAlertEntryPage3Manager()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bills_alert_entry_page3, container, false);
        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize(savedInstanceState);
    }

    
    /**
     * One list row. type says which fields are filled: items carry dates and amount, headers a
     * month title, footers count and amount text. index orders rows once headers and footers are
     * merged in.
     */
    public static class NotificationReminders
    {
        public static final int TYPE_ITEM = 0;
        public static final int TYPE_HEADER = 1;
        public static final int TYPE_FOOTER = 2;
        public int type;
        public int index;
        public Date dueDateTime;
        public Date reminderDate;
        public Double amount;
        public String id;
        public String title;
        public String total;
        public String totalAmount;

        /**
         * Item row. reminderDate is the due date moved back by notifyReminder - 1 days, with the
         * time of day taken from timeOfReminder. Each item gets a new generated id.
         */
        public NotificationReminders (Date dueDateTime, Reminder reminder) {
            this.dueDateTime = dueDateTime;
            this.index = 0;
            this.id = YELTools.GenerateUniqueUID();
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(reminder.timeOfReminder);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dueDateTime);
            // Example: due on the 10th with notifyReminder 3 moves back 2 days to the 8th;
            // notifyReminder 1 adds zero days, and 0 skips the shift, so both stay on the due day.
            if (reminder.notifyReminder != 0) {
                cal.add(Calendar.DAY_OF_MONTH, (reminder.notifyReminder - 1) *-1);
            }
            // Only the date part comes from the shifted due date; hour, minute, second and
            // millisecond all come from timeOfReminder.
            cal.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE));
            cal.set(Calendar.SECOND, cal1.get(Calendar.SECOND));
            cal.set(Calendar.MILLISECOND, cal1.get(Calendar.MILLISECOND));
            this.reminderDate = cal.getTime();
            this.amount = reminder.amount;
            this.type = TYPE_ITEM;
        }

        /**
         * Header row. Its dates and amount stay null, so it must not reach MyComparator or any
         * amount sum; it is only added after sorting by date.
         */
        public NotificationReminders (int index, String title) {
            this.type = TYPE_HEADER;
            this.index = index;
            this.title = title;

        }

        /**
         * Footer row. The count and amount are kept as ready-made strings; displayReminders parses
         * the amount back into a number.
         */
        public NotificationReminders (int index, String total, String totalAmount) {
            this.type = TYPE_FOOTER;
            this.index = index;
            this.total = total;
            this.totalAmount = totalAmount;
        }
    }

    /**
     * Orders rows by index alone. Collections.sort is stable, so rows with equal index keep the
     * order they were in before the sort.
     */
    public final class NoticationIndexComparator implements Comparator<NotificationReminders> {

        @Override
        public int compare(NotificationReminders lhs, NotificationReminders rhs) {
            return lhs.index < rhs.index ? -1 : (lhs. index == rhs.index) ? 0 : 1;
        }
    }

    /**
     * Orders item rows by reminderDate in milliseconds; because every item of one reminder has the
     * same shift and time of day, this matches due date order.
     */
    public final class MyComparator implements Comparator<NotificationReminders> {

        @Override
        public int compare(NotificationReminders lhs, NotificationReminders rhs) {
            return lhs.reminderDate.getTime() < rhs.reminderDate.getTime() ? -1 : (lhs.reminderDate.getTime() == rhs.reminderDate.getTime())
                    ? 0 : 1;
        }
    }

    /**
     * A one-time reminder gives exactly one item, due at the recurrence's reminderDate.
     */
    public ArrayList<NotificationReminders> createOneTimeOnlyNotification() {

        ArrayList<NotificationReminders> data = new ArrayList<>();
        data.add(new NotificationReminders(getRecurrence().reminderDate, getReminder()));
        return data;
    }

    /**
     * Daily items from the range start: every day, or every X days, until the end date or the
     * occurrence limit. With no end chosen the loop stops ten years from now, and in that case the
     * end date itself is also added as an entry.
     */
    public ArrayList<NotificationReminders> createDailyNotification() {
        Date endDate;
        int occurence = -1;
        Boolean canExit = false;
        ArrayList<NotificationReminders> data = new ArrayList<>();

        Calendar cal = Calendar.getInstance();

        cal.setTime(new Date());
        // Default end when no end date applies, so the loop always has a date bound.
        cal.add(Calendar.YEAR, 10);
        endDate = cal.getTime();

        // determine end date or end after x number of occurrences.

        if (getRecurrence().recurrenceRangeSelection3) {
            endDate = getRecurrence().recurrenceRangeEndByDate;
        }

        // occurence stays -1 unless the "end after X occurrences" option is set, and -1 turns off
        // the count check further down.
        if (getRecurrence().recurrenceRangeSelection2) {
            occurence = getRecurrence().recurrenceRangeEndAfterXOccurrences;
        }

        int increment = 1;
        if (getRecurrence().recurrenceDailySelection1) {
            increment = getRecurrence().recurrenceDailyEveryXDaysValue;
        }

        Calendar calRem = Calendar.getInstance();
        calRem.setTime(getRecurrence().recurrenceRangeStartDate);

        // The start date is always the first item and counts as occurrence 1. The loop only moves
        // toward endDate when increment is positive.
        data.add(new NotificationReminders(calRem.getTime(), getReminder()));
        int counter = 1;
        do {
            calRem.add(Calendar.DAY_OF_MONTH, increment);
            // Example: start the 1st, every 2 days, end by the 6th gives the 1st, 3rd and 5th; the
            // 7th passes the end, so an item due on the 6th is added and the loop stops. Dates are
            // compared to the millisecond.
            if (calRem.getTime().equals(endDate) || calRem.getTime().after(endDate)) {
                NotificationReminders notifyRem = new NotificationReminders(endDate, getReminder());

                // When a step lands exactly on endDate, the last item may already have that due
                // date, so it is not added twice.
                if (!data.get(data.size() - 1).dueDateTime.equals(notifyRem.dueDateTime)) {
                    data.add(notifyRem);
                }

                canExit = true;
            }

            // Example: end after 3, every 2 days from the 1st: counter reaches 3 when calRem is
            // the 7th, so the list is the 1st, 3rd and 5th.
            if (occurence >= 0) {
                if (counter >= occurence) {
                    canExit = true;
                }
            }
                if (!canExit) {
                    data.add(new NotificationReminders(calRem.getTime(), getReminder()));
                }

            counter++;
        } while (!canExit);
        return data;
    }

    /**
     * Decides whether a candidate date or occurrence count lies past the range. The range options
     * are checked in order: no end, then a count limit, then an end date.
     */
    private boolean isEndReached(Date date, int occurrences)
    {
        // If none of the three range options is set, the result stays true, so each generator's
        // do-while loop runs a single pass.
        boolean endReached = true;

        if (getRecurrence().recurrenceRangeSelection1) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            switch (getRecurrence().recurrencePattern){
                case 0: // One time only
                    cal.add(Calendar.YEAR, 10);
                    break;
                case 1: // Daily
                    cal.add(Calendar.YEAR, 10);
                    break;
                case 2: // Weekly
                    cal.add(Calendar.YEAR, 10);
                    break;
                case 3: // Monthly
                    // Monthly and yearly patterns look 100 years ahead rather than 10, which
                    // bounds their loops when no end is chosen.
                    cal.add(Calendar.YEAR, 100);
                    break;
                case 4: // Yearly
                    cal.add(Calendar.YEAR, 100);
                    break;

            }
            endReached = (date.after(cal.getTime()));
        } else {
            if (getRecurrence().recurrenceRangeSelection2) {
                // Example: with a limit of 3, counts 1 to 3 return false and 4 returns true; since
                // the callers start at 1 and count up after adding, at most 3 dates pass this
                // check.
                endReached = (occurrences <= getRecurrence().recurrenceRangeEndAfterXOccurrences) ? false : true;
            }
            else {
                if (getRecurrence().recurrenceRangeSelection3) {
                    endReached = (date.after(getRecurrence().recurrenceRangeEndByDate));
                }
            }
        }
        return endReached;
    }

    /**
     * Weekly items: scans whole weeks, every X weeks from the range start, and keeps the selected
     * weekdays that fall on or after the start and inside the range. The start date and any end
     * date are then added and everything is sorted.
     */
    public ArrayList<NotificationReminders> createWeeklyNotification() {

        ArrayList<NotificationReminders> dates = new ArrayList<>();
        int occurrences = 1;
        Date dateMonday;
        int weekcount = 0;
        Date date;
        do {
            // Example: every 2 weeks gives offsets of 0, 2, 4… weeks from the start; snapping to
            // the week's first day lets all seven days of that week be tested.
            date = CTools.addWeek(getRecurrence().recurrenceRangeStartDate, (getRecurrence().recurrenceWeeklyEveryXWeeksValue * weekcount));
            dateMonday = CTools.getFirstDayOfWeek(date);
            for (int day = 0; day < 7; day++) {

                // monday is the first day, tuesday second, etc.

                date = CTools.addDay(dateMonday,day);
                // The end check runs for each day, so a count limit can stop mid-week. Example:
                // limit 3 with Monday and Thursday: week one adds both (count 3), week two's
                // Monday passes since 3 ≤ 3, and Thursday fails at count 4.
                if ((date.after(getRecurrence().recurrenceRangeStartDate) || date.equals(getRecurrence().recurrenceRangeStartDate)) && (!isEndReached(date, occurrences))) {
                    if ((getRecurrence().recurrenceWeeklyOnMonday) && (CTools.getDayOfWeek(date) == Calendar.MONDAY)) {
                        dates.add(new NotificationReminders(date, getReminder()));
                        occurrences++;
                        // A date has only one weekday, so continue just skips the remaining
                        // weekday tests.
                        continue;
                    }
                    if ((getRecurrence().recurrenceWeeklyOnTuesday) && (CTools.getDayOfWeek(date) == Calendar.TUESDAY)) {
                        dates.add(new NotificationReminders(date, getReminder()));
                        occurrences++;
                        continue;
                    }
                    if ((getRecurrence().recurrenceWeeklyOnWednesday) && (CTools.getDayOfWeek(date) == Calendar.WEDNESDAY)) {
                        dates.add(new NotificationReminders(date, getReminder()));
                        occurrences++;
                        continue;
                    }
                    if ((getRecurrence().recurrenceWeeklyOnThursday) && (CTools.getDayOfWeek(date) == Calendar.THURSDAY)) {
                        dates.add(new NotificationReminders(date, getReminder()));
                        occurrences++;
                        continue;
                    }
                    if ((getRecurrence().recurrenceWeeklyOnFriday) && (CTools.getDayOfWeek(date) == Calendar.FRIDAY)) {
                        dates.add(new NotificationReminders(date, getReminder()));
                        occurrences++;
                        continue;
                    }
                    if ((getRecurrence().recurrenceWeeklyOnSaturday) && (CTools.getDayOfWeek(date) == Calendar.SATURDAY)) {
                        dates.add(new NotificationReminders(date, getReminder()));
                        occurrences++;
                        continue;
                    }
                    if ((getRecurrence().recurrenceWeeklyOnSunday) && (CTools.getDayOfWeek(date) == Calendar.SUNDAY)) {
                        dates.add(new NotificationReminders(date, getReminder()));
                        occurrences++;
                        continue;
                    }
                }

            }
            // After the inner loop, date is the seventh day of the scanned week, so the outer loop
            // stops once that day lies past the range or the count limit is passed.
            weekcount++;
        } while (!isEndReached(date, occurrences));

        if (dates.size() > 0) {
            // The start date is always kept as an entry even when it falls on an unselected
            // weekday. It goes first, so the end check below still sees the last generated item.
            if (!(dates.get(0).dueDateTime.equals(getRecurrence().recurrenceRangeStartDate))) {
                dates.add(0, new NotificationReminders(getRecurrence().recurrenceRangeStartDate, getReminder()));
            }

            // isEndReached admits dates equal to the end-by date, so when the last generated day
            // falls on it, the check here keeps it from being added again.
            if ((!(dates.get(dates.size() - 1).dueDateTime.equals(getRecurrence().recurrenceRangeEndByDate))) && (getRecurrence().recurrenceRangeSelection3)) {
                dates.add(new NotificationReminders(getRecurrence().recurrenceRangeEndByDate, getReminder()));
            }
        } else {
            // No selected weekday fell in the range, so the list holds the start date and, when an
            // end date is chosen, that end date.
            dates.add(new NotificationReminders(getRecurrence().recurrenceRangeStartDate, getReminder()));

            if ((!(dates.get(dates.size() - 1).dueDateTime.equals(getRecurrence().recurrenceRangeEndByDate))) && (getRecurrence().recurrenceRangeSelection3)) {
                dates.add(new NotificationReminders(getRecurrence().recurrenceRangeEndByDate, getReminder()));
            }
        }


        // Sorting by reminderDate puts the added start and end entries in their place among the
        // generated dates.
        MyComparator myComparator = new MyComparator();
        Collections.sort(dates, myComparator);
        return dates;
    }

    /**
     * Monthly items on a fixed day of the month, every X months from the range start, keeping the
     * time of day of the start date.
     */
    public ArrayList<NotificationReminders> GetMonthly_X_DayOfEvery_X_Month(int EveryXDay, int EveryXMonth) {
        Date date;
        Calendar c;
        int occurrences = 1;
        ArrayList<NotificationReminders> dates = new ArrayList<>();
        c = Calendar.getInstance();

        c.setTime(getRecurrence().recurrenceRangeStartDate);
        do {
            // Example: day 31 in a 30-day month becomes the 30th, and in February the 28th or
            // 29th. The day is set again from EveryXDay on each pass, so this clamping is redone
            // for every month.
            if (EveryXDay > c.getActualMaximum(Calendar.DATE)) {
                c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
            } else {
                c.set(Calendar.DATE, EveryXDay);
            }
            date = c.getTime();
            // A day that falls before the start, such as the 10th when the start is the 20th, is
            // skipped and does not count toward the limit.
            if ((date.after(getRecurrence().recurrenceRangeStartDate) || date.equals(getRecurrence().recurrenceRangeStartDate)) && (!isEndReached(date, occurrences))) {
                dates.add(new NotificationReminders(date, getReminder()));
                occurrences++;
            }
            // Steps from the date just built; the loop test below still checks that date, not the
            // next month's.
            c.setTime(CTools.addMonth(date, EveryXMonth));
        } while (!isEndReached(date, occurrences));
        MyComparator myComparator = new MyComparator();
        Collections.sort(dates, myComparator);
        return dates;
    }

    /**
     * Returns the nth date with weekday DayOfWeek in the month of date, keeping date's time of
     * day; the counting runs from the month's first day.
     */
    public Date GetXDayOfMonth(Date date, int nthWeekday, int DayOfWeek) {

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DATE, 1);
        // Caps n at the calendar's largest possible week-of-month, so a large n always ends at the
        // month's last match.
        if (nthWeekday > c.getMaximum(Calendar.WEEK_OF_MONTH))
            nthWeekday = c.getMaximum(Calendar.WEEK_OF_MONTH);
        int max = c.getActualMaximum(Calendar.DATE);
        int nthWeekDayCount = 0;
        // Returned unchanged only if no day of the month matched DayOfWeek.
        Date datenow = date;
        // This walks from the first of the month until the nth match of DayOfWeek. If there are
        // fewer matches, it returns the last match, so "Last" (the fifth) can be the fourth.
        for (int day = 0; day < max; day++) {
            Date next = CTools.addDay(c.getTime(),day);
            if (CTools.getDayOfWeek(next) == DayOfWeek) {
                nthWeekDayCount++;
                datenow = next;
            }
            if (nthWeekDayCount >= nthWeekday) break;
        }
        return datenow;
    }

    /**
     * Monthly items on the nth weekday, every X months. Unlike the fixed-day variant, occurrences
     * goes up on every pass, so a month whose match falls before the start still uses up one
     * count.
     */
    public ArrayList<NotificationReminders> GetMonthly_The_nthWeekday_OfEvery_X_Month(int nthWeekday, int DayOfWeek, int Xmonths) {
        Date date;
        int occurrences = 1;
        ArrayList<NotificationReminders> dates = new ArrayList<>();
        date = getRecurrence().recurrenceRangeStartDate;
        do {
            date = GetXDayOfMonth(date, nthWeekday, DayOfWeek);
            if ((date.after(getRecurrence().recurrenceRangeStartDate) || (date.equals(getRecurrence().recurrenceRangeStartDate)))
                    && (!isEndReached(date, occurrences))) {
                dates.add(new NotificationReminders(date, getReminder()));
            }
            date = CTools.addMonth(date,Xmonths);
            // The loop test below checks the next month's date, already advanced, against the
            // range.
            occurrences++;
        } while (!isEndReached(date, occurrences));
        MyComparator myComparator = new MyComparator();
        Collections.sort(dates, myComparator);
        return dates;
    }

    /**
     * Picks the fixed-day or nth-weekday monthly rule, then adds the start date and any end date
     * the same way the weekly generator does before sorting.
     */
    public ArrayList<NotificationReminders> createMonthlyNotification() {

        ArrayList<NotificationReminders> dates = new ArrayList<>();
        if (getRecurrence().recurrenceMonthlySelection1) {
            dates.addAll(GetMonthly_X_DayOfEvery_X_Month(getRecurrence().recurrenceMonthlyEveryXDay, getRecurrence().recurrenceMonthlyEveryXMonth));
        }
        else {
            int weekDay = CTools.getWeekDay(getRecurrence().recurrenceMonthlyOfXWeekday);
            // The stored nth weekday is one less than the n used by GetXDayOfMonth, so 0 selects
            // the first match.
            dates.addAll(GetMonthly_The_nthWeekday_OfEvery_X_Month(getRecurrence().recurrenceMonthlyTheNthWeekday + 1,
                    weekDay, getRecurrence().recurrenceMonthlyOfEveryXMonths));
        }
        // The first item may differ from the start date when the start is not on the chosen day;
        // the start date is then inserted at the front.
        if (dates.size() > 0) {
            if (!(dates.get(0).dueDateTime.equals(getRecurrence().recurrenceRangeStartDate))) {
                dates.add(0, new NotificationReminders(getRecurrence().recurrenceRangeStartDate, getReminder()));
            }

            if ((!(dates.get(dates.size() - 1).dueDateTime.equals(getRecurrence().recurrenceRangeEndByDate))) && (getRecurrence().recurrenceRangeSelection3)) {
                dates.add(new NotificationReminders(getRecurrence().recurrenceRangeEndByDate, getReminder()));
            }
        } else {
            dates.add(new NotificationReminders(getRecurrence().recurrenceRangeStartDate, getReminder()));

            if ((!(dates.get(dates.size() - 1).dueDateTime.equals(getRecurrence().recurrenceRangeEndByDate))) && (getRecurrence().recurrenceRangeSelection3)) {
                dates.add(new NotificationReminders(getRecurrence().recurrenceRangeEndByDate, getReminder()));
            }
        }

        // sort by date
        MyComparator myComparator = new MyComparator();
        Collections.sort(dates, myComparator);
        return dates;
    }



    /**
     * Yearly items on a fixed month and day, every X years, keeping the start date's time of day.
     */
    public ArrayList<NotificationReminders> GetYearly_Every_X_MonthOf_nth_dAY(int OnMonth, int OnDay, int EveryNoOfXYears) {
        Date date;
        Calendar c;
        int occurrences = 1;
        ArrayList<NotificationReminders> dates = new ArrayList<>();

        c = Calendar.getInstance();
        c.setTime(getRecurrence().recurrenceRangeStartDate);
        do {
            c.set(Calendar.MONTH, OnMonth);
            // The day is not clamped here; with Calendar's default lenient mode a day past the
            // month's end rolls into the next month.
            c.set(Calendar.DATE, OnDay);
            date = c.getTime();
            if ((date.after(getRecurrence().recurrenceRangeStartDate) || date.equals(getRecurrence().recurrenceRangeStartDate)) && (!isEndReached(date, occurrences))) {
                dates.add(new NotificationReminders(date, getReminder()));
                occurrences++;
            }
            c.setTime(CTools.addYear(date,EveryNoOfXYears));
        } while (!isEndReached(date, occurrences));
        MyComparator myComparator = new MyComparator();
        Collections.sort(dates, myComparator);
        return dates;
    }

    /**
     * Same search as GetXDayOfMonth, but in month MonthOfYear of date's year.
     */
    public Date GetXDayOfYear(Date date, int nthWeekday, int DayOfWeek, int MonthOfYear) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DATE, 1);
        // The day is set to 1 before the month so that the date stays valid when the month
        // changes.
        c.set(Calendar.MONTH, MonthOfYear);
        if (nthWeekday > c.getMaximum(Calendar.WEEK_OF_MONTH))
            nthWeekday = c.getMaximum(Calendar.WEEK_OF_MONTH);
        int max = c.getActualMaximum(Calendar.DATE);
        int nthWeekDayCount = 0;
        Date datenow = date;
        for (int day = 0; day < max; day++) {
            Date next = CTools.addDay(c.getTime(),day);
            if (CTools.getDayOfWeek(next) == DayOfWeek) {
                nthWeekDayCount++;
                datenow = next;
            }
            if (nthWeekDayCount >= nthWeekday) break;
        }
        return datenow;
    }


    /**
     * Yearly items on the nth weekday of one month, every X years; as in the monthly variant, each
     * pass counts toward the limit whether or not it adds a date.
     */
    public ArrayList<NotificationReminders> GetYearly_The_nthWeekday_OfEvery_X_Year(int nthWeekday, int DayOfWeek, int MonthOfYear, int YearlyRecurXYears) {
        Date date;
        int occurrences = 1;
        ArrayList<NotificationReminders> dates = new ArrayList<>();
        date = getRecurrence().recurrenceRangeStartDate;
        do {
            date = GetXDayOfYear(date, nthWeekday, DayOfWeek, MonthOfYear);
            if ((date.after(getRecurrence().recurrenceRangeStartDate) || date.equals(getRecurrence().recurrenceRangeStartDate)) && (!isEndReached(date, occurrences))) {
                dates.add(new NotificationReminders(date, getReminder()));
            }
            date = CTools.addYear(date, YearlyRecurXYears);
            occurrences++;
        } while (!isEndReached(date, occurrences));
        MyComparator myComparator = new MyComparator();
        Collections.sort(dates, myComparator);
        return dates;
    }

    /**
     * Picks the fixed-date or nth-weekday yearly rule, then applies the same start and end date
     * additions and sort as the monthly generator.
     */
    public ArrayList<NotificationReminders> createYearlyNotification() {

        ArrayList<NotificationReminders> dates = new ArrayList<>();
        if (getRecurrence().recurrenceYearlySelection1) {
            // The stored month goes through CTools.getMonth before being used as a Calendar.MONTH
            // value.
            dates.addAll(GetYearly_Every_X_MonthOf_nth_dAY(CTools.getMonth(getRecurrence().recurrenceYearlyOnXMonth), getRecurrence().recurrenceYearlyOnXDay, getRecurrence().recurrenceYearlyRecurEveryXYears));
        }
        else {
            int weekDay = CTools.getWeekDay(getRecurrence().recurrenceYearlyOfXWeekday);
            dates.addAll(GetYearly_The_nthWeekday_OfEvery_X_Year(getRecurrence().recurrenceYearlyTheNthWeekday + 1,
                    weekDay, CTools.getMonth(getRecurrence().recurrenceYearlyOfEveryXMonths), getRecurrence().recurrenceYearlyRecurEveryXYears));
        }
        if (dates.size() > 0) {
            if (!(dates.get(0).dueDateTime.equals(getRecurrence().recurrenceRangeStartDate))) {
                dates.add(0, new NotificationReminders(getRecurrence().recurrenceRangeStartDate, getReminder()));
            }

            if ((!(dates.get(dates.size() - 1).dueDateTime.equals(getRecurrence().recurrenceRangeEndByDate))) && (getRecurrence().recurrenceRangeSelection3)) {
                dates.add(new NotificationReminders(getRecurrence().recurrenceRangeEndByDate, getReminder()));
            }
        } else {
            dates.add(new NotificationReminders(getRecurrence().recurrenceRangeStartDate, getReminder()));

            if ((!(dates.get(dates.size() - 1).dueDateTime.equals(getRecurrence().recurrenceRangeEndByDate))) && (getRecurrence().recurrenceRangeSelection3)) {
                dates.add(new NotificationReminders(getRecurrence().recurrenceRangeEndByDate, getReminder()));
            }
        }


        // sort by date
        MyComparator myComparator = new MyComparator();
        Collections.sort(dates, myComparator);

        return dates;
    }



    /**
     * Runs the date generation in YELAsyncTasks' simple task and reports the count and sum of the
     * item rows to the callback.
     */
    public void  createReminder(final OnCreateReminderResponse onCreateReminderResponse) {
        YELAsyncTasks.executeSimpleAsyncTask(getContext(), "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {
            // These fields belong to the task, and totalAmount here shadows the fragment field
            // used for per-month footers.
            ArrayList<NotificationReminders> data;
            int     totalCount;
            double  totalAmount;

            @Override
            public void onPreExecute() {
                // Reset before each run, so sums never carry over from an earlier run.
                totalCount = 0;
                totalAmount = 0;
            }

            @Override
            public String onDoInBackground(String... strings) {
                // Only patterns 0 to 4 fill data; the loop below needs one of them to have run.
                switch (getRecurrence().recurrencePattern){
                    case 0: // One time only
                        data = createOneTimeOnlyNotification();
                        break;
                    case 1: // Daily
                        data = createDailyNotification();
                        break;
                    case 2: // Weekly
                        data = createWeeklyNotification();
                        break;
                    case 3: // Monthly
                        data = createMonthlyNotification();
                        break;
                    case 4: // Yearly
                        data = createYearlyNotification();
                }

                // Only item rows are counted and summed; the amount of each item must be non-null.
                for (int i=0; i < data.size(); i++){
                    if (data.get(i).type == NotificationReminders.TYPE_ITEM) {
                        totalCount++;
                        totalAmount += data.get(i).amount;
                    }

                }

                return null;
            }

            @Override
            public void onPostExecute(String s) {
                onCreateReminderResponse.onFinished(totalCount, totalAmount, data);
            }
        });
    }

    /**
     * Gives items even indices (2, 4, 6…), puts each month header just before its first item and
     * each footer just after its last, and sorts by index. The list is changed in place and
     * returned; an empty list stays empty.
     */
    private ArrayList<NotificationReminders> addHeaderAndFooterForDailyAndWeekly(ArrayList<NotificationReminders> data) {
        ArrayList<NotificationReminders>  headerFooter = new ArrayList<>();

        NotificationReminders previous;
        NotificationReminders notReminder;
        NotificationReminders next;
        int index = 0;

        for (int i=0; i < data.size(); i++ ) {
            // Steps by two so the odd indices between items are left for headers and footers.
            index += 2;
            notReminder  = data.get(i);
            data.get(i).index = index;
            previous = notReminder;
            next = notReminder;
            if (i > 0) {
                previous = data.get(i-1);
            }
            if (i < data.size()-1) {
                next = data.get(i+1);
            }


            // A new month starts when the month or year of dueDateTime differs from the previous
            // item, so items of one month must be next to each other in data.
            if ((i == 0) || (CTools.getMonth(notReminder.dueDateTime) != CTools.getMonth(previous.dueDateTime)) || (CTools.getYear(notReminder.dueDateTime) != CTools.getYear(previous.dueDateTime))) {
                total = 0;
                totalAmount = 0;
                // The first header gets index 0, below the first item's 2.
                if (i==0)
                    headerFooter.add(new NotificationReminders(0, CTools.getMonthString(notReminder.dueDateTime) + " " + CTools.getYearString(notReminder.dueDateTime)));
                else
                    headerFooter.add(new NotificationReminders(index - 1, CTools.getMonthString(notReminder.dueDateTime) + " " + CTools.getYearString(notReminder.dueDateTime)));
            }

            total++;
            totalAmount += notReminder.amount;

            if (i== (data.size() - 1)
                    || (CTools.getMonth(notReminder.dueDateTime) != CTools.getMonth(next.dueDateTime))
                    || CTools.getYear(notReminder.dueDateTime) != CTools.getYear(next.dueDateTime)) {
                // Example: two items of 50 and 100 in January give "Total (2)" and "150.0", the
                // Double's string form.
                headerFooter.add(new NotificationReminders(index + 1,  "Total (" + total+")", totalAmount + ""));

            }
        }

        // Headers and footers follow the items, so the stable sort below keeps their own order on
        // equal indices.
        data.addAll(headerFooter);

        NoticationIndexComparator myComparator = new NoticationIndexComparator();
        // Example: January items at 2 and 4 and a February item at 6 give a January footer at 5
        // and a February header at 5; the footer was added first, so it stays before the header.
        Collections.sort(data, myComparator);

        return data;
    }

    /**
     * Groups the generated items by month with header and footer rows and shows them in the list.
     * Every pattern from 0 to 4 calls the same grouping; any other value leaves the list without
     * headers or footers.
     */
    public void displayReminders(ArrayList<NotificationReminders> data){
        switch (getRecurrence().recurrencePattern){
            case 0: // One time only
                data = addHeaderAndFooterForDailyAndWeekly(data);
                break;
            case 1: // Daily
                data = addHeaderAndFooterForDailyAndWeekly(data);
                break;
            case 2: // Weekly
                data = addHeaderAndFooterForDailyAndWeekly(data);
                break;
            case 3: // Monthly
                data = addHeaderAndFooterForDailyAndWeekly(data);
                break;
            case 4: // Yearly
                data = addHeaderAndFooterForDailyAndWeekly(data);
        }

        // getView() must not be null here; the caller in setUserVisibleHint returns early when it
        // is.
        adapter = new YELListViewAdapter(getView().getContext(), R.layout.item_bills_alert_entry_page3, data,
                new YELListViewAdapter.OnSFUtilsListViewAdapter() {
                    @Override
                    public void OnGetView(int pos, View v, ArrayList items) {
                        NotificationReminders notificationReminder = (NotificationReminders) items.get(pos);

                        TextView tvDueDate = (TextView) v.findViewById(R.id.tvDueDate);
                        TextView tvAmount = (TextView) v.findViewById(R.id.tvAmount);
                        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
                        TextView tvTotal = (TextView) v.findViewById(R.id.tvTotal);
                        TextView tvTotalAmount = (TextView) v.findViewById(R.id.tvTotalAmount);
                        LinearLayout llHeader = (LinearLayout) v.findViewById(R.id.llHeader);
                        LinearLayout llFooter = (LinearLayout) v.findViewById(R.id.llFooter);
                        LinearLayout llItem   = (LinearLayout) v.findViewById(R.id.llItem);
                        LinearLayout llSpacer = (LinearLayout) v.findViewById(R.id.llSpacer);

                        // hide all sections, then show the one matching the row type
                        llHeader.setVisibility(View.GONE);
                        llFooter.setVisibility(View.GONE);
                        llSpacer.setVisibility(View.GONE);
                        llItem.setVisibility(View.GONE);

                        switch (notificationReminder.type) {
                            case NotificationReminders.TYPE_ITEM:
                                llItem.setVisibility(View.VISIBLE);
                                tvDueDate.setText(CTools.dateToString(notificationReminder.dueDateTime));
                                tvAmount.setText(doubleToCurrency(notificationReminder.amount));
                                break;
                            case NotificationReminders.TYPE_FOOTER:
                                // Footer is shown
                                llFooter.setVisibility(View.VISIBLE);
                                llSpacer.setVisibility(View.VISIBLE);

                                tvTotal.setText(notificationReminder.total);
                                // The footer's amount string is cleaned and parsed back to a
                                // number so it is shown in the same currency format as the items.
                                tvTotalAmount.setText(doubleToCurrency(Double.parseDouble(YELCalculator.cleanNumber(notificationReminder.totalAmount))));
                                llFooter.setEnabled(false);
                                llSpacer.setEnabled(false);
                                // turn off auto select
                                llFooter.setClickable(false);
                                llSpacer.setClickable(false);
                                break;
                            case NotificationReminders.TYPE_HEADER:
                                llHeader.setEnabled(false);
                                llHeader.setVisibility(View.VISIBLE);
                                tvTitle.setText(notificationReminder.title);
                                break;
                        }
                    }
                });
        // A new adapter replaces the previous one each time the list is shown.
        lvReminders = (ListView) getView().findViewById(R.id.lvReminders);
        lvReminders.setAdapter(adapter);

    }


    private void initialize(Bundle savedInstanceState) {

    }

    /**
     * Rebuilds the list each time the page turns visible while resumed, so it reflects the
     * recurrence settings entered on the earlier pages.
     */
    @Override
    public void
    setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        // The isResumed check keeps the work from starting before the view and host activity are
        // ready; the host must be a BillsAlertEntryActivity for the cast below.
        if (visible && isResumed())
        {
            ((BillsAlertEntryActivity)getActivity()).setTheProgressBarVisibility(true);

            // The Handler posts to the looper of the calling thread, and the 100 ms delay lets the
            // progress bar show before generation starts.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    createReminder(new OnCreateReminderResponse() {
                        @Override
                        public void onFinished(int numberOfReminders, double totalAmountOfReminders, ArrayList<NotificationReminders> notificationReminders) {
                            // The entry screen was left while the occurrences were made.
                            if (getView() == null) return;
                            // The list is shown before the progress bar is hidden; the grand total
                            // comes from the item sums and excludes footers.
                            displayReminders(notificationReminders);
                            ((BillsAlertEntryActivity) getActivity()).setTheProgressBarVisibility(false);
                            TextView tvOverAllTotal = (TextView) getView().findViewById(R.id.tvOverAllTotal);
                            tvOverAllTotal.setText(doubleToCurrency(totalAmountOfReminders));
                        }
                    });
                }
            }, 100);
        }
    }

}
