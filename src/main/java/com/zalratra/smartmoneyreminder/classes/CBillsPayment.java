/*
 * Loads paid or received payments for a date, groups them under headers with a total footer per
 * group, and shows them in a ListView with a menu for each row. getPayments runs the data-access
 * query in an async task and wraps each Payment in an Item. formatReminders then turns that flat
 * list into header, item and footer rows, using the daily, weekly or monthly labels chosen by the
 * "defaultDisplay" setting, and stores the result in the shared payments list. displayReminders
 * binds that list to an adapter and wires row clicks to the menu and scrolling to loadNext.
 * refresh and loadNext repeat the load-and-format chain with the saved filter settings and replace
 * the list contents in place before notifying the adapter.
 */
package com.zalratra.smartmoneyreminder.classes;

import android.content.DialogInterface;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.activity.MainScreenActivity;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.model.Payment;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELListViewAdapter;
import com.zalratra.yellibbaselibrary.YELMenu;
import com.zalratra.yellibbaselibrary.YELTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * One instance serves one list screen: mView supplies the context, the resources and the ListView.
 * The instance keeps the loaded rows, the row limit and the running group totals between calls.
 */
public class CBillsPayment {
    /**
     * Rows added to the query limit on each incrementing load; since the limit starts at 0, the
     * first such load asks for 50 rows and the next one for 100.
     */
    private static final int LIMIT_LINES = 50;
    private View mView;
    private SmartMoneyReminderApplication app;
    /**
     * Read at every load, so assigning a new date takes effect on the next refresh or loadNext.
     */
    public Date mDate;
    private OnBillsReminder mBillsReminder;
    /**
     * Running sum, with total below as the running count, for the group that formatReminders is
     * currently building; both restart at each new header and are written into that group's
     * footer.
     */
    private double totalAmount;
    private int total;
    /**
     * List length seen at the last bottom-of-list scroll event, so onScroll calls loadNext once
     * per list length instead of on every scroll callback at the end.
     */
    int preLast;
    private YELListViewAdapter listViewAdapter;
    /**
     * Formatted header, item and footer rows shown by the adapter; refresh and loadNext replace
     * its contents with clear and addAll instead of assigning a new list, and the click listener
     * indexes into it by list position.
     */
    ArrayList<Item> payments;
    /**
     * Verb used in every label, taken once from "defaultType" in the constructor: 0 gives the paid
     * string and any other value the received string.
     */
    private String mType;
    /**
     * Current row limit for the query; it grows by LIMIT_LINES on each incrementing load and never
     * shrinks, so refresh reloads as many rows as were already paged in.
     */
    private int limit = 0;

    private interface OnGetPayments {
        void OnGetPaymentsDone(ArrayList<Payment> payments);
    }

    /**
     * One list row, whose type is fixed by the constructor used: the single-payment constructors
     * make item rows, the one with a title makes a header and the one with total strings makes a
     * footer. index orders the rows when formatReminders sorts them. Every constructor reads
     * payment.datePaid, so headers and footers also carry a payment, namely the one of the item
     * that produced them.
     */
    public static class Item {
        public static final int TYPE_ITEM      = 0;
        public static final int TYPE_HEADER    = 1;
        public static final int TYPE_FOOTER    = 2;
        public String title;
        public int type;
        public int color;
        public Payment payment;
        public String day;
        public String month;
        public String displayDate;
        public String subDescription="";
        public String thirdDescription="";
        /**
         * Footer texts: total is the display label, and totalAmount is the group sum as decimal
         * text that the adapter parses back with Double.parseDouble.
         */
        public String total;
        public String totalAmount;
        public int index;

        /**
         * Used by getPayments for raw rows; index stays 0 until formatReminders assigns it.
         */
        public Item(Payment payment) {
            this.type = TYPE_ITEM;
            this.payment = payment;

            this.day = CTools.getDayString(payment.datePaid);
            this.month = CTools.getMonthShortString(payment.datePaid);
        }

        public Item(int index, int color, String title, String displayDate, Payment payment) {
            this.type = TYPE_HEADER;
            this.index = index;
            this.title = title;
            this.color = color;
            this.displayDate = displayDate;
            this.payment = payment;

            this.day = CTools.getDayString(payment.datePaid);
            this.month = CTools.getMonthShortString(payment.datePaid);
        }

        public Item(int index, Payment payment) {
            this.type = TYPE_ITEM;
            this.index = index;
            this.payment = payment;

            this.day = CTools.getDayString(payment.datePaid);
            this.month = CTools.getMonthShortString(payment.datePaid);
        }

        public Item(int index, String total, String totalAmount, Payment payment) {
            this.type = TYPE_FOOTER;
            this.index = index;
            this.total = total;
            this.totalAmount = totalAmount;
            this.payment = payment;

            this.day = CTools.getDayString(payment.datePaid);
            this.month = CTools.getMonthShortString(payment.datePaid);
        }
    }

    public interface OnProcessItem {
        void onFinished(ArrayList<Item> items);
    }

    /**
     * Reads the application object from the view's context, so that context's application must be
     * a SmartMoneyReminderApplication or the cast throws. mType is fixed here: a later change of
     * "defaultType" changes the query type in refresh but not the verb in the labels.
     */
    public CBillsPayment(View view, Date date, OnBillsReminder billsReminder) {
        this.mView = view;
        this.mDate = date;
        this.mBillsReminder = billsReminder;
        this.app = (SmartMoneyReminderApplication) mView.getContext().getApplicationContext();

        int defaultType = app.getConfig(view.getContext()).GetInteger("defaultType", 0);

        if (defaultType == 0)
            mType = view.getResources().getString(R.string.str_paid);
        else
            mType = view.getResources().getString(R.string.str_received);
    }

    /**
     * Convenience form that always raises the limit, so each call asks for LIMIT_LINES more rows
     * than the one before; loadNext uses it.
     */
    public void getPayments(final String type, final int filterType, final int displayType, final String categoryID, final OnProcessItem onProcessItem) {
        getPayments(type, filterType, displayType, categoryID, true, onProcessItem);
    }

    /**
     * Runs the query on a background task and hands the raw, unformatted Items to onProcessItem
     * when it completes, bracketed by the OnStart and OnEnd callbacks. The task's own payments
     * field shadows the outer one, so this method never touches the displayed list; callers chain
     * formatReminders to build that list.
     */
    public void getPayments(final String type, final int filterType, final int displayType, final String categoryID, final boolean increment, final OnProcessItem onProcessItem) {
        YELAsyncTasks.executeSimpleAsyncTask(mView.getContext(), "", "Please wait, Loading...", false, new YELAsyncTasks.OnSimpleAysncTask() {
            ArrayList<Payment> payments = new ArrayList<>();
            ArrayList<Item> items = new ArrayList<>();

            @Override
            public void onPreExecute() {
                mBillsReminder.OnStart();
            }

            @Override
            public String onDoInBackground(String... params) {
                // With increment false, as refresh passes it, the limit stays unchanged, so the
                // reload covers the rows already paged in.
                if (increment == true)
                    limit += LIMIT_LINES;

                // Only the limit changes between pages and the final argument is always 0; the
                // callbacks in refresh and loadNext replace the shown list with the formatted
                // result instead of appending to it.
                payments = app.getPaymentDataAccess(mView.getContext()).getPayments(type, mDate, filterType, displayType, categoryID, limit, 0);

                for (int i=0; i<payments.size(); i++) {
                    items.add(new Item(payments.get(i)));
                }
                return null;
            }

            @Override
            public void onPostExecute(String s) {
                onProcessItem.onFinished(items);
                mBillsReminder.OnEnd();
            }
        });
    }

    /**
     * Late, on time or in advance of the due date, in the paid bills list and on the payments
     * screen alike.
     */
    public static void showSubDescription(TextView tvSubDescription, Payment payment) {
        String subDescription = "";
        int numOfDays=0;

        // Payables use the paid wording; every other type uses the collected wording. The three
        // branches have the same shape for both.
        if (payment.type.equals(tvSubDescription.getResources().getString(R.string.AccountType_Payables))) {
            // Late needs a paid date after the due date that is also already in the past; a paid
            // date after the due date that still lies in the future falls through to the advance
            // branch. The equality test below compares Date values to the millisecond.
            if (payment.datePaid.after(payment.dueDate) && new Date().after(payment.datePaid)) {
                subDescription = tvSubDescription.getResources().getString(R.string.str_Late_Payment);
                numOfDays = Math.abs((int) CTools.diffBetweenDays(payment.datePaid, payment.dueDate));
                // If numOfDays is 3 the suffix reads " (3 days)"; both 1 and 0 take the singular
                // form.
                if (numOfDays > 1)
                    subDescription = subDescription + " (" + numOfDays + " days)";
                else
                    subDescription = subDescription + " (" + numOfDays + " day)";

                tvSubDescription.setText(subDescription);
                tvSubDescription.setTextColor(tvSubDescription.getResources().getColor(R.color.colorOverdue));
            } else if (payment.datePaid.equals(payment.dueDate)) {
                subDescription = tvSubDescription.getResources().getString(R.string.str_Paid_OnTime);

                tvSubDescription.setText(subDescription);
                tvSubDescription.setTextColor(tvSubDescription.getResources().getColor(R.color.colorFewWeeksReminder));
            } else {
                subDescription = tvSubDescription.getResources().getString(R.string.str_Advance_Payment);

                tvSubDescription.setText(subDescription);
                tvSubDescription.setTextColor(tvSubDescription.getResources().getColor(R.color.colorFutureReminder));
            }

        } else {
            if (payment.datePaid.after(payment.dueDate) && new Date().after(payment.datePaid)) {
                subDescription = tvSubDescription.getResources().getString(R.string.str_Late_Collected);
                numOfDays = Math.abs((int) CTools.diffBetweenDays(payment.datePaid, payment.dueDate));
                if (numOfDays > 1)
                    subDescription = subDescription + " (" + numOfDays + " days)";
                else
                    subDescription = subDescription + " (" + numOfDays + " day)";
                tvSubDescription.setText(subDescription);
                tvSubDescription.setTextColor(tvSubDescription.getResources().getColor(R.color.colorOverdue));
            } else if (payment.datePaid.equals(payment.dueDate)) {
                subDescription = tvSubDescription.getResources().getString(R.string.str_Collected_OnTime);

                tvSubDescription.setText(subDescription);
                tvSubDescription.setTextColor(tvSubDescription.getResources().getColor(R.color.colorFewWeeksReminder));
            } else {
                subDescription = tvSubDescription.getResources().getString(R.string.str_Advance_Collected);

                tvSubDescription.setText(subDescription);
                tvSubDescription.setTextColor(tvSubDescription.getResources().getColor(R.color.colorFutureReminder));
            }
        }
    }

    /**
     * Picks a row color from how far date lies from today, in the unit the "defaultDisplay"
     * setting selects: 0 for days, 1 for weeks, 2 for months; any other value returns
     * colorPaidFutureReminder. The time is removed from both dates first, so only calendar
     * position counts. The bands are the same as those in formatForDaily, formatForWeekly and
     * formatForMonthly, so a header's color matches its band.
     */
    public static int getColor(View v, Date date) {
        int defaultDisplay = ((SmartMoneyReminderApplication) v.getContext().getApplicationContext())
                .getConfig(v.getContext()).GetInteger("defaultDisplay", 0);
        Date today = new Date();
        // All three differences are computed whatever the mode, though the switch uses only one.
        int week = (int) CTools.diffBetweenWeeks(CTools.removeTime(today), CTools.removeTime(date));
        int day = (int) CTools.diffBetweenDays(CTools.removeTime(today), CTools.removeTime(date));
        int month = (int) CTools.diffBetweenMonths(CTools.removeTime(today), CTools.removeTime(date));

        int color;

        switch (defaultDisplay) {
            case 0:
                // Day bands: -3 falls in -6..-2 and gets colorPaid, -1 and 0 both get
                // colorPaidToday, and 13 is the last value with colorPaidNextReminder.
                if (day <= -7)
                    color = v.getResources().getColor(R.color.colorPaidOlderRecords);
                else if (day > -7 && day < -1)
                    color = v.getResources().getColor(R.color.colorPaid);
                else if (day == -1)
                    color = v.getResources().getColor(R.color.colorPaidToday);
                else if (day == 0)
                    color = v.getResources().getColor(R.color.colorPaidToday);
                else if (day > 0 && day < 14)
                    color = v.getResources().getColor(R.color.colorPaidNextReminder);
                else if (day >= 14 && day < 21)
                    color = v.getResources().getColor(R.color.colorPaidWeeksReminder);
                else
                    color = v.getResources().getColor(R.color.colorPaidAwayReminder);
                break;
            case 1:
                // Week bands: -1, 0 and 1 each get their own color, 2 to 4 share
                // colorPaidAwayReminder and anything above 4 gets colorPaidFutureReminder.
                if (week < -1)
                    color = v.getResources().getColor(R.color.colorPaidOlderRecords);
                else if (week == -1)
                    color = v.getResources().getColor(R.color.colorPaid);
                else if (week == 0)
                    color = v.getResources().getColor(R.color.colorPaidToday);
                else if (week == 1)
                    color = v.getResources().getColor(R.color.colorPaidNextReminder);
                else if (week > 1 && week <= 4)
                    color = v.getResources().getColor(R.color.colorPaidAwayReminder);
                else if (week > 4)
                    color = v.getResources().getColor(R.color.colorPaidFutureReminder);
                else
                    color = v.getResources().getColor(R.color.colorPaidFutureReminder);
                break;
            case 2:
                // Month bands: everything below -1 shares the older-records color, and everything
                // from 2 upward shares colorPaidAwayReminder.
                if (month < -1)
                    color = v.getResources().getColor(R.color.colorPaidOlderRecords);
                else if (month == -1)
                    color = v.getResources().getColor(R.color.colorPaid);
                else if (month == 0)
                    color = v.getResources().getColor(R.color.colorPaidToday);
                else if (month == 1)
                    color = v.getResources().getColor(R.color.colorPaidNextReminder);
                else
                    color = v.getResources().getColor(R.color.colorPaidAwayReminder);
                break;
            default:
                color = v.getResources().getColor(R.color.colorPaidFutureReminder);
                break;
        }
        return color;
    }

    /**
     * Builds a header Item for the payment's day band, and its title doubles as the grouping key
     * in formatReminders. Rows from -6 to 0 days get a title with their own day count, so each
     * such day forms its own group. Rows at -7 or beyond, and rows at 21 or more, are keyed by
     * month and year, so all such rows in one month share a header. Outside the -6..0 range the
     * date moves from the header's displayDate into subDescription, which the item row shows.
     */
    private Item formatForDaily(int index, Item item) {
        String title = "";
        String displayDate = "";
        String subDescription = "";
        String thirdDescription = "";
        int color = mView.getResources().getColor(R.color.colorPrimary);

        Date today = new Date();
        displayDate = CTools.dateToString(item.payment.datePaid);

        // The time is removed from both dates before taking the difference, so only the calendar
        // day counts.
        int day = (int) CTools.diffBetweenDays(CTools.removeTime(today), CTools.removeTime(item.payment.datePaid));

        if (day <= -7) {
            title = "Older records : " + CTools.getMonthString(item.payment.datePaid) + " " + CTools.getYearString(item.payment.datePaid);
            displayDate = "";
            subDescription = CTools.dateToString(item.payment.datePaid);
            // Example: day -10 gives the third line "(<mType> 10 days ago)" under a header keyed
            // by the payment's month and year.
            thirdDescription = "(" + mType + " " + Math.abs(day) + " days ago)";
            color = getColor(mView, item.payment.datePaid);
        } else if (day > -7 && day < -1) {
            title = mType + " " + Math.abs(day) + " days ago";
            color = getColor(mView, item.payment.datePaid);
        } else if (day == -1) {
            title = mType + " yesterday";
            color = getColor(mView, item.payment.datePaid);
        } else if (day == 0) {
            title = mType + " today";
            color = getColor(mView, item.payment.datePaid);
        } else if (day > 0 && day < 14) {
            title = mType + " advance";
            displayDate = "";
            subDescription = CTools.dateToString(item.payment.datePaid);
            thirdDescription = "(" + mType + " advance : " + day + " days)";
            color = getColor(mView, item.payment.datePaid);
        } else if (day >= 14 && day < 21) {
            title = "(" + mType + " for future date : 2 weeks";
            displayDate = "";
            subDescription = CTools.dateToString(item.payment.datePaid);
            thirdDescription = "(" + mType + " advance : " + day + " days)";
            color = getColor(mView, item.payment.datePaid);
        } else {
            // 21 days or more is keyed by month and year, like the older records.
            title = "Advance Payments : " + CTools.getMonthString(item.payment.datePaid) + " " + CTools.getYearString(item.payment.datePaid);
            displayDate = "";
            subDescription = CTools.dateToString(item.payment.datePaid);
            thirdDescription = "(" + mType + " advance : " + day + " days)";
            color = getColor(mView, item.payment.datePaid);
        }

        Item newItem = new Item(index, color, title, displayDate, item.payment);
        newItem.subDescription = subDescription;
        newItem.thirdDescription = thirdDescription;

        return newItem;
    }

    /**
     * Weekly counterpart of formatForDaily: the week difference picks the band and the day
     * difference only fills the third line. displayDate is always empty here, so weekly headers
     * show only a title. Titles that carry a week count group rows by that count, so each such
     * week forms its own header.
     */
    private Item formatForWeekly(int index, Item item) {
        String title = "";
        String displayDate = "";
        String subDescription = "";
        String thirdDescription = "";
        Item newItem;

        int color = mView.getResources().getColor(R.color.colorPrimary);

        Date today = new Date();
        displayDate = "";
        int week = (int) CTools.diffBetweenWeeks(CTools.removeTime(today), CTools.removeTime(item.payment.datePaid));
        int day = (int) CTools.diffBetweenDays(CTools.removeTime(today), CTools.removeTime(item.payment.datePaid));

        if (week < -1) {
            title = "Older records : " + mType + " " + Math.abs(week) + " weeks ago!";
            subDescription = CTools.dateToString(item.payment.datePaid);
            thirdDescription = "(" + mType + " " + Math.abs(day) + " days ago)";
            color = getColor(mView, item.payment.datePaid);
        } else if (week == -1) {
            title = mType + " last week";
            subDescription = CTools.dateToString(item.payment.datePaid);
            // Within last week, only days of 0, -1 and below get a third line; a day of 1 or more
            // leaves it empty, and the adapter then shows no date line for that row.
            if (day == 0)
                thirdDescription = "(" + mType + " today)";
            else if (day == -1)
                thirdDescription = "(" + mType + " Yesterday)";
            else if (day < -1)
                thirdDescription = "(" + mType + " " + Math.abs(day) + " days ago)";
            color = getColor(mView, item.payment.datePaid);
        } else if (week == 0) {
            title = "Just " + mType.toLowerCase() + " this week";
            subDescription = CTools.dateToString(item.payment.datePaid);
            if (day == 0)
                thirdDescription = "(" + mType + " today)";
            else if (day == -1)
                thirdDescription = "(" + mType + " Yesterday)";
            else if (day < -1)
                thirdDescription = "(" + mType + " " + Math.abs(day) + " days ago)";
            else if (day == 1)
                thirdDescription = "(" + mType + " advance)";
            else if (day > 1)
                thirdDescription = "(" + mType + " advance : " + Math.abs(day) + " days)";
            color = getColor(mView, item.payment.datePaid);
        } else if (week == 1) {
            title = mType + " advance : for next week";
            subDescription = CTools.dateToString(item.payment.datePaid);
            thirdDescription = "(" + mType + " advance : " + day + " days)";
            color = getColor(mView, item.payment.datePaid);
        } else if (week > 1 && week <= 4) {
            title = mType + " advance : " + week + " weeks";
            subDescription = CTools.dateToString(item.payment.datePaid);
            thirdDescription = "(" + mType + " advance : " + day + " days)";
            color = getColor(mView, item.payment.datePaid);
         } else if (week > 4) {
            title = "Advance Payments : " + mType + " advance : " + week + " weeks";
            subDescription = CTools.dateToString(item.payment.datePaid);
            thirdDescription = "(" + mType + "advance : " + day + " days)";
            color = getColor(mView, item.payment.datePaid);
        }

        newItem = new Item(index, color, title, displayDate, item.payment);
        newItem.subDescription = subDescription;
        newItem.thirdDescription = thirdDescription;

        return newItem;
    }

    /**
     * Monthly counterpart of formatForDaily: the month difference picks the band and the day
     * difference fills the third line. Every title includes the payment's month and year, so each
     * calendar month forms its own group; displayDate is always empty.
     */
    private Item formatForMonthly(int index, Item item) {
        String title = "";
        String displayDate = "";
        String subDescription = "";
        String thirdDescription = "";
        Item newItem;

        int color = mView.getResources().getColor(R.color.colorPrimary);

        Date today = new Date();
        displayDate = "";
        int week = (int) CTools.diffBetweenWeeks(CTools.removeTime(today), CTools.removeTime(item.payment.datePaid));
        int day = (int) CTools.diffBetweenDays(CTools.removeTime(today), CTools.removeTime(item.payment.datePaid));
        int month = (int) CTools.diffBetweenMonths(CTools.removeTime(today), CTools.removeTime(item.payment.datePaid));

        if (month < -1) {
            title = "Older records : " + mType + " several months ago! " + CTools.getMonthString(item.payment.datePaid) + " " + CTools.getYearString(item.payment.datePaid);
            subDescription = CTools.dateToString(item.payment.datePaid);
            thirdDescription = "(" + mType + " " + Math.abs(day) + " days ago)";
            color = getColor(mView, item.payment.datePaid);
        } else if (month == -1) {
            title = mType + " last month : " + CTools.getMonthString(item.payment.datePaid) + " " + CTools.getYearString(item.payment.datePaid);
            subDescription = CTools.dateToString(item.payment.datePaid);
            if (day == 0)
                thirdDescription = "(" + mType + " today)";
            else if (day == -1)
                thirdDescription = "(" + mType + " Yesterday)";
            else if (day < -1)
                thirdDescription = "(" + mType + " " + Math.abs(day) + " days ago)";
            color = getColor(mView, item.payment.datePaid);
        } else if (month == 0) {
            title = mType + " this month : " + CTools.getMonthString(item.payment.datePaid) + " " + CTools.getYearString(item.payment.datePaid);
            subDescription = CTools.dateToString(item.payment.datePaid);
            if (day == 0)
                thirdDescription = "(" + mType + " today)";
            else if (day == -1)
                thirdDescription = "(" + mType + " Yesterday)";
            else if (day < -1)
                thirdDescription = "(" + mType + " " + Math.abs(day) + " days ago)";
            else if (day == 1)
                thirdDescription = "(" + mType + " advance for tomorrow)";
            else if (day > 1)
                thirdDescription = "(" + mType + " advance : " + Math.abs(day) + " days)";
            color = getColor(mView, item.payment.datePaid);
        } else if (month == 1) {
            title = mType + " advance : next month " + CTools.getMonthString(item.payment.datePaid) + " " + CTools.getYearString(item.payment.datePaid);
            subDescription = CTools.dateToString(item.payment.datePaid);
            // In the next-month band, a day difference of 0 or below leaves the third line empty.
            if (day == 1)
                thirdDescription = "(" + mType + " for tomorrow)";
            else if (day > 1)
                thirdDescription = "(" + mType + " advance : " + Math.abs(day) + " days)";
            color = getColor(mView, item.payment.datePaid);
        } else {
            title = "Advance Payments : " + CTools.getMonthString(item.payment.datePaid) + " " + CTools.getYearString(item.payment.datePaid);
            subDescription = CTools.dateToString(item.payment.datePaid);
            thirdDescription = "(" + mType + " advance : " + day + " days)";
            color = getColor(mView, item.payment.datePaid);
        }

        newItem = new Item(index, color, title, displayDate, item.payment);
        newItem.subDescription = subDescription;
        newItem.thirdDescription = thirdDescription;

        return newItem;
    }

    /**
     * Dispatches on the same "defaultDisplay" key that getColor reads, so titles and colors use
     * one unit. Values other than 0 to 2 fall back to the daily labels, while getColor gives its
     * fixed default color for them.
     */
    private Item getNotificationTitle(int index, Item item) {
        Item newItem;
        int defaultDisplay = app.getConfig(mView.getContext()).GetInteger("defaultDisplay", 0);

        switch (defaultDisplay) {
            case 0:
                newItem = formatForDaily(index, item);
                break;
            case 1:
                newItem = formatForWeekly(index, item);
                break;
            case 2:
                newItem = formatForMonthly(index, item);
                break;
            default:
                newItem = formatForDaily(index, item);
        }

        return newItem;
    }

    /**
     * Turns the raw Items into the displayed sequence in a background task. Each item gets an even
     * index (2, 4, 6 and so on). A header with the item's index minus 1 is added whenever its
     * title differs from the previous one. A footer with the index plus 1 closes a group when the
     * next item's title differs or the list ends. Items are changed in place, taking index, color
     * and description lines from their header, and the shared payments list is filled before
     * onProcessItem runs.
     */
    public void formatReminders(final ArrayList<Item> items, final OnProcessItem onProcessItem) {
        YELAsyncTasks.executeSimpleAsyncTask(mView.getContext(), "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {
            ArrayList<Item> formattedItems = new ArrayList<>();

            @Override
            public void onPreExecute() {
                mBillsReminder.OnStart();
            }

            @Override
            public String onDoInBackground(String... params) {
                String prev, next, prevForTotal;
                int index = 0;
                prev=next=prevForTotal = "";

                for (int i=0; i< items.size(); i++) {
                    // A step of 2 leaves an odd slot before and after each item for its header and
                    // footer.
                    index += 2;
                    Item item = items.get(i);
                    // For the last item, nextItem is the item itself; the footer is forced there
                    // by the last-index test anyway.
                    Item nextItem = item;
                    if (i < items.size()-1) {
                        nextItem = items.get(i+1);
                    }

                    // A header is computed for every item, so each item's color and description
                    // lines come from its own date; only the first of a run is added as a header
                    // row.
                    Item itemHeader = getNotificationTitle(index, item);
                    Item itemFooter = getNotificationTitle(index, nextItem);

                    // Only the previous title is compared, so a group is a run of adjacent items
                    // with equal titles; the order returned by the query decides the grouping.
                    if (!prev.equals(itemHeader.title)) {
                        //Add Header
                        itemHeader.index = index-1;
                        formattedItems.add(itemHeader);
                        prev = itemHeader.title;

                        if (i == 0)
                            prevForTotal = prev;

                        //Display total at the footer
                        total = 0;
                        // Counters restart with each new header; the previous group's footer was
                        // already added with their old values.
                        totalAmount = 0;
                    }

                    item.index = index;
                    item.subDescription = itemHeader.subDescription;
                    item.thirdDescription = itemHeader.thirdDescription;
                    item.color = itemHeader.color;
                    formattedItems.add(item);
                    total++;
                    totalAmount += item.payment.amount;

                    //Add Footer
                    if (i == items.size()-1 || !prevForTotal.equals(itemFooter.title)) {
                        // Trace with titles T1, T1, T2: i=0 adds header 1 and item 2, and the next
                        // title T1 matches, so no footer. i=1 adds item 4; the next title is T2,
                        // so footer 5 "Total (2)" is added and prevForTotal becomes T2. i=2 adds
                        // header 5, item 6 and, as the last item, footer 7 "Total (1)".
                        String strTotal = "Total (" + total + ")";
                        // The footer carries the group's last payment so the Item constructor can
                        // read a date; the sum is stored as text such as "150.5" and parsed back
                        // for display.
                        formattedItems.add(new Item(index+1, strTotal, "" + totalAmount, item.payment));
                        prevForTotal = itemFooter.title;
                    }
                }
                ItemIndexComparator myComparator = new ItemIndexComparator();
                // Collections.sort is stable, so when a footer and the next header share an odd
                // index (5 in the trace above), the footer, added first, stays before the header.
                Collections.sort(formattedItems, myComparator);

                return null;
            }

            @Override
            public void onPostExecute(String s) {
                // This is the outer payments field: an existing list is cleared and refilled
                // instead of replaced.
                if (payments == null)
                    payments = new ArrayList<>();
                else
                    payments.clear();

                payments.addAll(formattedItems);
                onProcessItem.onFinished(formattedItems);
            }
        });
    }

    public final class ItemIndexComparator implements Comparator<Item>
    {
        /**
         * Ascending by index; equal indexes compare as 0, so the stable sort keeps their insertion
         * order.
         */
        @Override public int compare(Item a, Item b)
        { return a.index < b.index ? -1 : a.index == b.index ? 0 : 1; }
    }

    /**
     * getPayments calls OnStart before its load and OnEnd after handing over the items;
     * formatReminders also calls OnStart before formatting.
     */
    public interface OnBillsReminder {
        void OnStart();
        void OnRemoved(ArrayList<Item> payments);
        void OnEnd();
    }

    /**
     * Shows the picture only when the path is non-empty and the file exists; otherwise the view
     * keeps the GONE state set at the start of OnGetView.
     */
    private void showImage(ImageView ivPicture, String pictureUri) {
        if (pictureUri != null && !pictureUri.isEmpty()) {
            File file = new File(pictureUri);
            if (file.exists()) {
                String fullPath = YELTools.toFilename(pictureUri);
                app.getImageLoader().displayImage(fullPath, ivPicture);
                ivPicture.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds payments to a new adapter on the given ListView and installs the click and scroll
     * listeners. If no formatting has run yet, an empty list is created first, and later refresh
     * and loadNext calls fill that same list object.
     */
    public void displayReminders(int listviewResourceID) {
        if (payments == null)
            payments = new ArrayList<>();

        listViewAdapter = new YELListViewAdapter(mView.getContext(), R.layout.item_bills_payment, payments,
                new YELListViewAdapter.OnSFUtilsListViewAdapter() {

                    @Override
                    public void OnGetView(int position, View v, ArrayList items) {
                        // Rows are Items from payments; item.type selects which of the three
                        // layouts inside item_bills_payment is shown.
                        final Item item = (Item) items.get(position);

                        //Setup Components in Child Item
                        TextView tvDescription = (TextView) v.findViewById(R.id.tvDescription);
                        TextView tvAmount = (TextView) v.findViewById(R.id.tvAmount);
                        TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
                        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
                        TextView tvTotal = (TextView) v.findViewById(R.id.tvTotal);
                        TextView tvTotalAmount = (TextView) v.findViewById(R.id.tvTotalAmount);
                        TextView tvSubDescription = (TextView) v.findViewById(R.id.tvSubDescription);
                        TextView tvThirdDescription = (TextView) v.findViewById(R.id.tvThirdDescription);
                        TextView tvDayDisplay = (TextView) v.findViewById(R.id.tvDayDisplay);
                        TextView tvMonthDisplay = (TextView) v.findViewById(R.id.tvMonthDisplay);
                        TextView tvNotes = (TextView) v.findViewById(R.id.tvNotes);

                        LinearLayout llHeader = (LinearLayout) v.findViewById(R.id.llHeader);
                        LinearLayout llFooter = (LinearLayout) v.findViewById(R.id.llFooter);
                        LinearLayout llItem = (LinearLayout) v.findViewById(R.id.llItem);
                        LinearLayout llSpacer = (LinearLayout) v.findViewById(R.id.llSpacer);
                        LinearLayout llDayBackground = (LinearLayout) v.findViewById(R.id.llDayBackground);
                        ImageView ivPicture = (ImageView) v.findViewById(R.id.ivPicture);

                        // Every optional part is hidden first, and the switch then shows only what
                        // the row type needs, so a part made visible for one row type never
                        // carries over to another.
                        tvSubDescription.setVisibility(View.GONE);
                        tvThirdDescription.setVisibility(View.GONE);
                        tvNotes.setVisibility(View.GONE);

                        llHeader.setVisibility(View.GONE);
                        llFooter.setVisibility(View.GONE);
                        llSpacer.setVisibility(View.GONE);
                        llSpacer.setEnabled(false);
                        llItem.setVisibility(View.GONE);
                        ivPicture.setVisibility(View.GONE);

                        switch (item.type) {
                            case Item.TYPE_HEADER:
                                llHeader.setEnabled(false);
                                llHeader.setVisibility(View.VISIBLE);
                                llHeader.setBackgroundColor(item.color);
                                tvTitle.setText(item.title);
                                tvDate.setText(item.displayDate);

                                break;
                            case Item.TYPE_ITEM:
                                llItem.setVisibility(View.VISIBLE);
                                tvDescription.setText(item.payment.payTo);
                                tvAmount.setText(app.doubleToCurrency(item.payment.amount));

                                showSubDescription(tvSubDescription, item.payment);
                                tvSubDescription.setVisibility(View.VISIBLE);

                                // Only rows whose formatter set a third line show this date line,
                                // as subDescription followed by thirdDescription; daily rows from
                                // -6 to 0 days have neither and show their date in the header.
                                if (!item.thirdDescription.isEmpty()) {
                                    tvThirdDescription.setText(item.subDescription + " " +item.thirdDescription);
                                    tvThirdDescription.setVisibility(View.VISIBLE);
                                }

                                // comment must be non-null here, since isEmpty is called on it
                                // directly.
                                if (!item.payment.comment.isEmpty()) {
                                    tvNotes.setText(item.payment.comment);
                                    tvNotes.setVisibility(View.VISIBLE);
                                }

                                // The day badge uses the color copied from the item's header in
                                // formatReminders.
                                llDayBackground.setBackgroundColor(item.color);
                                tvDayDisplay.setText(item.day);
                                tvMonthDisplay.setText(item.month);

                                showImage(ivPicture, item.payment.imageUri);

                                break;
                            case Item.TYPE_FOOTER:
                                llFooter.setVisibility(View.VISIBLE);
                                llSpacer.setVisibility(View.VISIBLE);

                                tvTotal.setText(item.total);
                                // Footer sums travel as text and are parsed back to a double
                                // before currency formatting.
                                tvTotalAmount.setText(app.doubleToCurrency(Double.parseDouble(item.totalAmount)));
                                llFooter.setEnabled(false);
                                llSpacer.setEnabled(false);
                                llFooter.setClickable(false);
                                llSpacer.setClickable(false);

                                break;
                        }

                        // Set for every row type, but the picture is visible only on item rows
                        // with an existing image file; a tap opens the preview for the payment's
                        // imageUri.
                        ivPicture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CIntents.showBillsImagePreviewScreen(
                                        mView.getContext(),
                                        null,
                                        item.payment.imageUri,
                                        false
                                );
                            }
                        });
                    }
                });

        // The given id must name a ListView inside mView.
        final ListView lvReminders = (ListView) mView.findViewById(listviewResourceID);
        lvReminders.setAdapter(listViewAdapter);

        lvReminders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the formatted list; header and footer rows open no menu.
                if (payments.get(position).type == Item.TYPE_ITEM)
                    showMenu(payments.get(position));
            }
        });

        lvReminders.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The context is cast to MainScreenActivity, so this list must live in that
                // activity or the cast throws once scrolling starts.
                FloatingActionButton btn_add = ((MainScreenActivity) mView.getContext()).getFloatingActionButton();

                // When touch scrolling starts, the button slides 300 pixels down from its current
                // translation; any other state animates its translation back to the button's
                // getScrollY value.
                int btn_initPosY = btn_add.getScrollY();
                if(scrollState==SCROLL_STATE_TOUCH_SCROLL) {
                    btn_add.animate().cancel();
                    btn_add.animate().translationYBy(300);
                } else {
                    btn_add.animate().cancel();
                    btn_add.animate().translationY(btn_initPosY);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // threshold reached, load more items
                int lastItem = firstVisibleItem + visibleItemCount;
                // Example: with 60 rows, the first visible at 48 and 12 visible, lastItem is 60
                // and equals the count, so loadNext runs once and preLast stays 60 until the list
                // length changes. Lists of 10 rows or fewer never trigger paging, and the count
                // includes header and footer rows.
                if(lastItem == totalItemCount)  {
                    if(preLast!=lastItem) { //to avoid multiple calls for last item
                        preLast = lastItem;
                        if (preLast > 10) {
                            loadNext();
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the mark-as-paid dialog for this payment; a confirmed change reloads the list with
     * refresh, and a cancel leaves it as it is.
     */
    private void performUpdatePayment(final Payment payment) {
        CMarkAsPaid markAsPaid = new CMarkAsPaid(mView.getContext(), payment, true);
        markAsPaid.show(new CMarkAsPaid.OnMarkAsPaid() {
            @Override
            public void paid(Payment paidPayment) {
                refresh(new CBillsPayment.OnRefresh() {
                    @Override
                    public void OnRefreshDone(ArrayList<Item> items) {

                    }
                });
            }

            @Override
            public void cancel() {

            }
        });
    }

    private void performRemovePayment(final Payment payment) {
        // Appended to the warning so the user sees the amount and the paid date before confirming.
        String message = "\n\nPaid " + app.doubleToCurrency(payment.amount) + " on " + CTools.dateToString(payment.datePaid);
        YELDialogs.showYesNoDialog(mView.getContext(),
                mView.getResources().getString(R.string.str_warning).toString(),
                mView.getResources().getString(R.string.str_remove_this_payment).toString()+message,
                new YELDialogs.OnYesNoDialogResponse() {
                    @Override
                    public void onYes(DialogInterface dialog, int which) {
                        YELAsyncTasks.executeSimpleAsyncTask(
                                mView.getContext(),
                                mView.getResources().getString(R.string.str_Processing),
                                mView.getResources().getString(R.string.str_Processing_Request),
                                new YELAsyncTasks.OnSimpleAysncTask() {
                                    @Override
                                    public void onPreExecute() {}

                                    @Override
                                    public String onDoInBackground(String... params) {
                                        // Deletion and the log entry both run off the main thread,
                                        // in that order; the list is reloaded only after both have
                                        // finished.
                                        app.getPaymentDataAccess(mView.getContext()).removeByPaymentId(payment.id);
                                        app.getUpdateDataAccess(mView.getContext()).insert("Payment for " + payment.payTo + " " + app.doubleToCurrency(payment.amount) + " was removed.");

                                        return null;
                                    }

                                    @Override
                                    public void onPostExecute(String s) {
                                        refresh(new CBillsPayment.OnRefresh() {
                                            @Override
                                            public void OnRefreshDone(ArrayList<Item> items) {
                                            }
                                        });
                                    }
                                });
                    }

                    @Override
                    public void onNo(DialogInterface dialog, int which) {}
                });
    }

    /**
     * The choice is found by comparing the selected entry's text with the same resource strings
     * used to build the menu, so the three labels must stay distinct for the dispatch to work.
     */
    private void showMenu(final Item item) {
        final ArrayList<YELMenu.YELMenuItem> items = new ArrayList<>();
        items.add(new YELMenu.YELMenuItem(mView.getResources().getString(R.string.str_view_payments), R.mipmap.ic_account_balance_wallet_black_48dp, Integer.toHexString(mView.getResources().getColor(R.color.colorAccent))));
        items.add(new YELMenu.YELMenuItem(mView.getResources().getString(R.string.str_Update), R.mipmap.ic_edit_black_48dp, Integer.toHexString(mView.getResources().getColor(R.color.colorAccent))));
        items.add(new YELMenu.YELMenuItem(mView.getResources().getString(R.string.str_Remove), R.mipmap.ic_delete_black_48dp, Integer.toHexString(mView.getResources().getColor(R.color.colorAccent))));

        YELMenu.showMenuWithIcons(mView.getContext(), null, items, new YELMenu.OnShowSelection() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items.get(which).text.equals(mView.getResources().getString(R.string.str_view_payments))) {
                    // Opens the payments screen for the reminder that this payment belongs to, by
                    // reminderId.
                    CIntents.showBillsPaymentScreen(mView.getContext(), item.payment.reminderId);
                }  else if (items.get(which).text.equals(mView.getResources().getString(R.string.str_Update))) {
                    performUpdatePayment(item.payment);
                } else if (items.get(which).text.equals(mView.getResources().getString(R.string.str_Remove))) {
                    performRemovePayment(item.payment);
                }
            }
        });
    }

    public interface OnRefresh {
        void OnRefreshDone(ArrayList<Item> items);
    }

    /**
     * Reloads with the saved filter, category and display settings without raising the limit,
     * formats the rows and replaces the shown list in place before notifying the adapter.
     * "defaultType" 0 queries payables and 1 receivables; any other value leaves the type null.
     * displayReminders must have run first, since listViewAdapter is used directly.
     */
    public void refresh(final OnRefresh onRefresh) {
        int defaultType = app.getConfig(mView.getContext()).GetInteger("defaultType", 0);
        String type = null;

        switch (defaultType) {
            case 0:
                type = mView.getResources().getString(R.string.AccountType_Payables);
                break;
            case 1:
                type = mView.getResources().getString(R.string.AccountType_Receivable);
                break;
        }

        int defaultFilter = app.getConfig(mView.getContext()).GetInteger("defaultFilterPaidBills", 0);
        // The category defaults to null when none is saved and is passed to the query as it is.
        String defaultCategory = app.getConfig(mView.getContext()).GetString("defaultCategoryPaidBills", null);
        int displayType = app.getConfig(mView.getContext()).GetInteger("defaultDisplayPaidBills", 0);

        getPayments(type, defaultFilter, displayType, defaultCategory, false, new OnProcessItem() {
            @Override
            public void onFinished(ArrayList<Item> items) {
                formatReminders(items, new OnProcessItem() {
                    @Override
                    public void onFinished(ArrayList<Item> items) {
                        // Both branches clear the list and notify the adapter; an empty result
                        // leaves the list empty, and onRefresh still receives it.
                        if (items.size() > 0) {
                            payments.clear();
                            payments.addAll(items);
                            listViewAdapter.notifyDataSetChanged();
                            if (onRefresh != null)
                                onRefresh.OnRefreshDone(payments);
                        } else {
                            payments.clear();
                            listViewAdapter.notifyDataSetChanged();
                            if (onRefresh != null)
                                onRefresh.OnRefreshDone(payments);
                        }
                    }
                });
            }
        });
    }

    /**
     * Works like refresh, but raises the limit by LIMIT_LINES first and reports to no callback;
     * the reloaded, larger list replaces the one shown.
     */
    public void loadNext() {
        int defaultType = app.getConfig(mView.getContext()).GetInteger("defaultType", 0);
        String type = null;

        switch (defaultType) {
            case 0:
                type = mView.getResources().getString(R.string.AccountType_Payables);
                break;
            case 1:
                type = mView.getResources().getString(R.string.AccountType_Receivable);
                break;
        }

        int defaultFilter = app.getConfig(mView.getContext()).GetInteger("defaultFilterPaidBills", 0);
        String defaultCategory = app.getConfig(mView.getContext()).GetString("defaultCategoryPaidBills", null);
        int displayType = app.getConfig(mView.getContext()).GetInteger("defaultDisplayPaidBills", 0);

        getPayments(type, defaultFilter, displayType, defaultCategory, new OnProcessItem() {
            @Override
            public void onFinished(ArrayList<Item> items) {
                formatReminders(items, new OnProcessItem() {
                    @Override
                    public void onFinished(ArrayList<Item> items) {
                        if (items.size() > 0) {
                            payments.clear();
                            payments.addAll(items);

                            listViewAdapter.notifyDataSetChanged();
                        } else {
                            payments.clear();
                            listViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });

    }
}
