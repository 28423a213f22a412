/*
 * Loads bill and receivable reminders in pages, groups them into header, reminder and footer rows
 * by how far each due date is from today, and binds those rows to a ListView together with a
 * filter header. Data flows from getReminders, which queries in the background, to
 * formatReminders, which builds and sorts the grouped rows and stores them in the shared reminders
 * list that the adapter shows. refresh and loadNext chain these two steps, and reaching the end of
 * the list by scrolling calls loadNext. displayReminders must run before refresh, loadNext or
 * refreshAdapter, because those use listViewAdapter, which it creates. The item menu leads to the
 * payment, edit and removal flows, which confirm through dialogs and then refresh the list.
 */
package com.zalratra.smartmoneyreminder.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.activity.MainScreenActivity;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.model.Category;
import com.zalratra.smartmoneyreminder.model.Payment;
import com.zalratra.smartmoneyreminder.model.Reminder;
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

public class CBillsReminder {

    /**
     * Amount the query limit grows by on each incremented fetch. Queries always start at offset 0,
     * so the limit is the total number of reminders loaded: 50, then 100, then 150.
     */
    private static final int LIMIT_LINES = 50;
    /**
     * Receives a finished list of rows from the post-execute step of the background tasks below.
     */
    public interface OnProcessItem
    {
        void onFinished(ArrayList<Item> items);
    }

    /**
     * One list row. type picks which section OnGetView shows, and index is the sort key that
     * formatReminders uses to put headers, reminders and footers in order.
     */
    public static class Item
    {
        public int type ;
        public static final int TYPE_HEADER = 1;
        public static final int TYPE_ITEM = 0;
        public static final int TYPE_FOOTER = 2;


        /**
         * Header row. title is also the key that decides group membership, and color paints the
         * header. Every constructor reads reminder.dueDateTime, so reminder must not be null.
         */
        public Item(int index, int color, String title, String displayDate, Reminder reminder) {
            type = TYPE_HEADER;
            this.index = index;
            this.title = title;
            this.color = color;
            this.displayDate = displayDate;
            this.reminder = reminder;
            day = CTools.getDayString(reminder.dueDateTime);
            month = CTools.getMonthShortString(reminder.dueDateTime);
        }

        /**
         * Footer row. total is a label such as "Total (3)", and totalAmount is a number held as
         * text that OnGetView parses back with Double.parseDouble. reminder is the group's last
         * reminder and only supplies day and month here.
         */
        public Item(int index, String total, String totalAmount, Reminder reminder) {
            type = TYPE_FOOTER;
            this.index = index;
            this.total = total;
            this.totalAmount = totalAmount;
            this.reminder = reminder;
            day = CTools.getDayString(reminder.dueDateTime);
            month = CTools.getMonthShortString(reminder.dueDateTime);
        }


        public Item(int index, Reminder reminder) {
            type = TYPE_ITEM;
            this.index = index;
            this.reminder = reminder;
            day = CTools.getDayString(reminder.dueDateTime);
            month = CTools.getMonthShortString(reminder.dueDateTime);
        }

        /**
         * Used by getReminders for raw reminder rows. index stays 0 until formatReminders assigns
         * it.
         */
        public Item(Reminder reminder) {
            type = TYPE_ITEM;
            this.reminder = reminder;
            day = CTools.getDayString(reminder.dueDateTime);
            month = CTools.getMonthShortString(reminder.dueDateTime);
        }

        /**
         * Odd and even values interleave the rows: reminder rows get even numbers, each header the
         * odd number just before its first reminder, and each footer the odd number just after its
         * last reminder.
         */
        public int index;
        public int color;
        public String title;
        public String displayDate;
        public Reminder reminder;
        public String total;
        public String totalAmount;
        /**
         * Both descriptions default to empty so that OnGetView's isEmpty check works on rows that
         * no format method filled in.
         */
        public String subDescription = "";
        public String thirdDescription = "";
        /**
         * Day and month strings of the due date, shown in the day badge of reminder rows.
         */
        public String day;
        public String month;
    }

    private Activity mActivity;
    private View mView;
    private SmartMoneyReminderApplication app;
    /**
     * Row cap passed to the reminder query. It starts at 0, so the first incremented fetch asks
     * for 50 rows.
     */
    private int limit = 0;
    /**
     * Reference date passed to every reminder query.
     */
    public Date mDate;
    /**
     * Rows currently shown. displayReminders hands this list to the adapter, and later updates
     * clear and refill it rather than assigning a new list, so the adapter's instance stays the
     * same.
     */
    ArrayList<Item> reminders;

    /**
     * Created by displayReminders. It is null before that, so refresh, loadNext and refreshAdapter
     * depend on displayReminders having run.
     */
    private YELListViewAdapter listViewAdapter;
    private OnBillsReminder mBillsReminder;
    /**
     * Running sum and count for the group that formatReminders is currently building; both are
     * reset whenever a new header starts.
     */
    private double totalAmount;
    private int total;

    /**
     * The application object comes from the view's application context, and the cast requires the
     * app to run with SmartMoneyReminderApplication.
     */
    public CBillsReminder(Activity activity,View view, Date date, OnBillsReminder callback)
    {
        mActivity = activity;
        mView = view;
        mDate = date;
        mBillsReminder = callback;
        app = (SmartMoneyReminderApplication) view.getContext().getApplicationContext();
    }

    /**
     * Always grows the limit. loadNext uses this overload to fetch the next page.
     */
    public void getReminders(final String type, final int filterType,final int displayType, final String categoryID, final OnProcessItem onProcessItem)
    {
        getReminders(type, filterType, displayType, categoryID, true, onProcessItem);
    }
    /**
     * Loads reminders in the background and wraps each one as a plain TYPE_ITEM row. The rows are
     * not grouped yet; the callback normally passes them on to formatReminders.
     */
    public void getReminders(final String type, final int filterType,final int displayType, final String categoryID, final boolean increment, final OnProcessItem onProcessItem)
    {
        YELAsyncTasks.executeSimpleAsyncTask(mView.getContext(), "", "Please wait, Loading...", false, new YELAsyncTasks.OnSimpleAysncTask() {
            // This field shadows the outer reminders list; inside the task it holds raw Reminder
            // objects, not rows.
            ArrayList<Reminder> reminders = new ArrayList<>();
            ArrayList<Item> items = new ArrayList<>();

            @Override
            public void onPreExecute() {
                mBillsReminder.OnStart();
            }

            @Override
            public String onDoInBackground(String... strings) {
                // With increment false, as refresh passes, the same number of rows is reloaded;
                // with true the list grows by one page.
                if(increment)
                {
                    limit = limit + LIMIT_LINES;
                }


                // The offset is always 0, so each call fetches the whole list up to limit. The
                // result replaces the earlier rows instead of being appended to them.
                reminders = app.getReminderDataAccess(mView.getContext()).getReminders(type, mDate, filterType, displayType, categoryID, limit, 0);

                for (int i = 0; i < reminders.size(); i++) {
                    items.add(new Item(reminders.get(i)));
                }

                return null;
            }

            @Override
            public void onPostExecute(String s) {

                // The caller gets the rows before OnEnd fires.
                onProcessItem.onFinished(items);
                mBillsReminder.OnEnd();
            }
            });
    }

    /**
     * Picks a status color from the gap between today and the due date. The unit of that gap
     * depends on the "defaultDisplay" setting: 0 counts days, 1 weeks and 2 months. Times are
     * removed first, so only calendar dates count. The branch titles elsewhere treat negative gaps
     * as due dates in the past.
     */
    public static int getColor(View view, Date dueDate)
    {
        final SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) view.getContext().getApplicationContext();
        int defaultDisplay = app.getConfig(view.getContext()).GetInteger("defaultDisplay", 0);
        Date d = new Date();
        // All three gaps are computed here, but the switch uses only one of them.
        int weeks = (int) CTools.diffBetweenWeeks(CTools.removeTime(d), CTools.removeTime(dueDate));
        int days = (int) CTools.diffBetweenDays(CTools.removeTime(d), CTools.removeTime(dueDate));
        int months = (int) CTools.diffBetweenMonths(CTools.removeTime(d), CTools.removeTime(dueDate));
        int color = 0;

        switch (defaultDisplay)
        {
            case 0:
                // Daily scale: days -10 gives way overdue; -3, -1 and 0 give overdue; 1 gives the
                // "today" color; 2 to 6 give next reminder; 7 to 13 give few weeks; 14 to 20 give
                // months away; 21 or more give future. The days > 0 test only ever sees 2 to 6,
                // because 1 is caught earlier.
                color = days <= -7 ? view.getResources().getColor(R.color.colorWayOverdue) :
                        days > -7 && days < -1 ? view.getResources().getColor(R.color.colorOverdue) :
                                days == -1 ? view.getResources().getColor(R.color.colorOverdue) :
                                        days == 0 ?  view.getResources().getColor(R.color.colorOverdue) :
                                                days == 1 ?  view.getResources().getColor(R.color.colorOverdueToday) :
                                                        days > 0 && days <= 6 ?  view.getResources().getColor(R.color.colorNextReminder) :
                                                                days >= 7 && days < 14 ?  view.getResources().getColor(R.color.colorFewWeeksReminder) :
                                                                        days >= 14 && days < 21 ?  view.getResources().getColor(R.color.colorMonthsAwayReminder) : view.getResources().getColor(R.color.colorFutureReminder);
                break;
            case 1:
                // Weekly scale: weeks -3 gives way overdue, -1 overdue, 0 the "today" color, 1 few
                // weeks, 2 to 4 months away, and 5 or more future.
                color = weeks < -1? view.getResources().getColor(R.color.colorWayOverdue) :
                        weeks == -1? view.getResources().getColor(R.color.colorOverdue) :
                                weeks == 0 ? view.getResources().getColor(R.color.colorOverdueToday) :
                                        weeks == 1 ? view.getResources().getColor(R.color.colorFewWeeksReminder) :
                                                weeks > 1 && weeks <= 4 ? view.getResources().getColor(R.color.colorMonthsAwayReminder) :
                                                        weeks > 4 ? view.getResources().getColor(R.color.colorFutureReminder) : view.getResources().getColor(R.color.colorFutureReminder);
                break;
            case 2:
                // Monthly scale: below -1 gives way overdue, -1 overdue, 0 the "today" color, 1
                // months away, and 2 or more future.
                color = months < -1 ? view.getResources().getColor(R.color.colorWayOverdue) :
                months == -1 ? view.getResources().getColor(R.color.colorOverdue) :
                        months == 0 ? view.getResources().getColor(R.color.colorOverdueToday) :
                                months == 1 ? view.getResources().getColor(R.color.colorMonthsAwayReminder) :
                                        view.getResources().getColor(R.color.colorFutureReminder);
                break;
            // Any other setting value falls back to the future color.
            default:
                color = view.getResources().getColor(R.color.colorFutureReminder);
        }

        return color;
    }

        /**
         * Builds the header for one reminder in daily mode. Its title is the group key, so
         * reminders whose titles match fall into one group. Near groups keep the date in the
         * header; distant groups move it onto the reminder row through subDescription and
         * thirdDescription.
         */
        private Item formatForDaily(int index, Item item)
    {
        int color = mView.getResources().getColor(R.color.colorPrimary);
        String dueDate = CTools.dateToString(item.reminder.dueDateTime);
        String title = "";
        Date d = new Date();
        String subDescription = "";
        String thirdDescription = "";

        // The difference is taken between dates with the time removed, so the time of day never
        // moves a reminder into another group.
        int days = (int) CTools.diffBetweenDays(CTools.removeTime(d), CTools.removeTime(item.reminder.dueDateTime));

        // The title carries only month and year, so every reminder 7 or more days late in the same
        // calendar month shares one header. The exact date and day count move to the row's third
        // line, such as "(Due 12 days ago)".
        if (days <= -7) {
            title = "Way past due! " + CTools.getMonthString(item.reminder.dueDateTime) + " " + CTools.getYearString(item.reminder.dueDateTime);
            dueDate = "";
            subDescription = CTools.dateToString(item.reminder.dueDateTime);
            thirdDescription = "(Due " + Math.abs(days) + " days ago)";
            color = getColor(mView, item.reminder.dueDateTime);
        } else if (days > -7 && days < -1) {
            title = "Due " + Math.abs(days) + " days ago";
            color = getColor(mView, item.reminder.dueDateTime);
        } else if (days == -1) {
            title = "Due yesterday";
            color = getColor(mView, item.reminder.dueDateTime);
        } else if (days == 0) {
            title = "Due today";
            color = getColor(mView, item.reminder.dueDateTime);
        } else if (days == 1) {
            title = "Due Tomorrow";
            color = getColor(mView, item.reminder.dueDateTime);
        } else if (days > 0 && days <= 6) {
            title = "Due in " + days + " days";
            color = getColor(mView, item.reminder.dueDateTime);
        } else if (days >= 7 && days < 14) {
            title = "Due next week";
            dueDate = "";
            subDescription = CTools.dateToString(item.reminder.dueDateTime);
            thirdDescription = "(Due in " + days + " days)";
            color = getColor(mView, item.reminder.dueDateTime);
        } else if (days >= 14 && days < 21) {
            title = "Due in 2 weeks";
            dueDate = "";
            subDescription = CTools.dateToString(item.reminder.dueDateTime);
            thirdDescription = "(Due in " + days + " days)";
            color = getColor(mView, item.reminder.dueDateTime);
        } else {
            String bills = "Future bills - ";
            if(item.reminder.type.equals(mView.getResources().getString(R.string.AccountType_Receivable)))
            {
                bills = "Future receivable - ";
            }
            title = bills + CTools.getMonthString(item.reminder.dueDateTime) + " " + CTools.getYearString(item.reminder.dueDateTime);
            dueDate = "";
            subDescription = CTools.dateToString(item.reminder.dueDateTime);
            thirdDescription = "(Due in " + days + " days)";

            color = getColor(mView, item.reminder.dueDateTime);
        }

        // The descriptions ride on the header so that formatReminders can copy them onto the
        // reminder row it stands for.
        Item i = new Item(index, color, title, dueDate, item.reminder);
        i.subDescription = subDescription;
        i.thirdDescription = thirdDescription;

        return i;
    }


    /**
     * Weekly counterpart of formatForDaily. dueDate stays empty, so weekly headers never show a
     * date, and every branch puts the date into subDescription instead.
     */
    private Item formatForWeekly(int index, Item item)
    {
        String title = "";
        int color = mView.getResources().getColor(R.color.colorPrimary);
        String dueDate = "";
        Date d = new Date();
        String subDescription = "";
        String thirdDescription = "";

        int weeks = (int) CTools.diffBetweenWeeks(CTools.removeTime(d), CTools.removeTime(item.reminder.dueDateTime));
        int days = (int) CTools.diffBetweenDays(CTools.removeTime(d), CTools.removeTime(item.reminder.dueDateTime));

        // The title includes the week count, so each week further back is its own group: weeks -3
        // gives "3 weeks past due!".
        if(weeks < -1){
            title = Math.abs(weeks) + " weeks past due!";
            subDescription = CTools.dateToString(item.reminder.dueDateTime);
            thirdDescription = "(Due " + Math.abs(days) + " days ago)";
            color = getColor(mView, item.reminder.dueDateTime);
        }
        else if(weeks == -1){
            title = "Due last week";
            subDescription = CTools.dateToString(item.reminder.dueDateTime);
            // The same day texts as above are repeated here.
            if(days == 0)
            {
                thirdDescription = "(Due today)";
            }
            else if(days == -1)
            {
                thirdDescription = "(Due Yesterday)";
            }
            else if(days < -1){

                thirdDescription = "(Due " + Math.abs(days) + " days ago)";

            }

            color = getColor(mView, item.reminder.dueDateTime);
        }
        else if(weeks == 0){
            title = "Due this week";

            subDescription = CTools.dateToString(item.reminder.dueDateTime);
            if(days == 0)
            {
                thirdDescription = "(Due today)";
            }
            else if(days == -1)
            {
                thirdDescription = "(Due Yesterday)";
            }
            else if(days < -1){

                thirdDescription = "(Due " + Math.abs(days) + " days ago)";

            }
            else if(days == 1){
                thirdDescription = "(Due tomorrow)";

            }
            else if(days > 1){
                thirdDescription = "(Due in " + Math.abs(days) + " days)";
            }

            color = getColor(mView, item.reminder.dueDateTime);
        }
        else if(weeks == 1){
            title = "Due next week";
            subDescription = CTools.dateToString(item.reminder.dueDateTime);
            thirdDescription = "(Due in " + days + " days)";

            color = getColor(mView, item.reminder.dueDateTime);
        }
        else if(weeks > 1 && weeks <= 4){
            title = "Due in " + weeks + " weeks";
            subDescription = CTools.dateToString(item.reminder.dueDateTime);
            thirdDescription = "(Due in " + days + " days)";
            color = getColor(mView, item.reminder.dueDateTime);
        }
        else if(weeks > 4)
        {
            String bills = "Future bills - ";
            if(item.reminder.type.equals(mView.getResources().getString(R.string.AccountType_Receivable)))
            {
                bills = "Future receivable - ";
            }
            title = bills + "Due in " + weeks + " weeks";
            subDescription = CTools.dateToString(item.reminder.dueDateTime);
            thirdDescription = "(Due in " + days + " days)";
            color = getColor(mView, item.reminder.dueDateTime);
        }

        Item i = new Item(index, color, title, dueDate, item.reminder);
        i.subDescription = subDescription;
        i.thirdDescription = thirdDescription;

        return i;
    }

    /**
     * Monthly counterpart of formatForDaily. Every title ends with the due date's month and year,
     * so groups split by calendar month as well as by the month gap.
     */
    private Item formatForMonthly(int index, Item item)
    {
        int color = mView.getResources().getColor(R.color.colorPrimary);
        String dueDate = "";
        Date d = new Date();
        String title = "";
        String subDescription = "";
        String thirdDescription = "";
        int weeks = (int) CTools.diffBetweenWeeks(CTools.removeTime(d), CTools.removeTime(item.reminder.dueDateTime));
        int days = (int) CTools.diffBetweenDays(CTools.removeTime(d), CTools.removeTime(item.reminder.dueDateTime));
        int months = (int) CTools.diffBetweenMonths(CTools.removeTime(d), CTools.removeTime(item.reminder.dueDateTime));


        // Two or more months back: the third line always gives the day count.
        if(months < -1)
        {
            title = "Due several months ago! - " + CTools.getMonthString(item.reminder.dueDateTime) + " " + CTools.getYearString(item.reminder.dueDateTime);
            subDescription = CTools.dateToString(item.reminder.dueDateTime);
            thirdDescription = "(Due " + Math.abs(days) + " days ago)";
            color = getColor(mView, item.reminder.dueDateTime);
        }
        else if(months == -1)
        {
            title = "Due last month! - " + CTools.getMonthString(item.reminder.dueDateTime) + " " + CTools.getYearString(item.reminder.dueDateTime);
            subDescription = CTools.dateToString(item.reminder.dueDateTime);

            if(days == 0)
            {
                thirdDescription = "(Due today)";
            }
            else if(days == -1)
            {
                thirdDescription = "(Due Yesterday)";
            }
            else if(days < -1){

                thirdDescription = "(Due " + Math.abs(days) + " days ago)";

            }

            color = getColor(mView, item.reminder.dueDateTime);
        }
        else if(months == 0)
        {
            title = "Due this month - " + CTools.getMonthString(item.reminder.dueDateTime) + " " + CTools.getYearString(item.reminder.dueDateTime);

            subDescription = CTools.dateToString(item.reminder.dueDateTime);
            if(days == 0)
            {
                thirdDescription = "(Due today)";
            }
            else if(days == -1)
            {
                thirdDescription = "(Due Yesterday)";
            }
            else if(days < -1){

                thirdDescription = "(Due " + Math.abs(days) + " days ago)";

            }
            else if(days == 1){
                thirdDescription = "(Due tomorrow)";
            }
            else if(days > 1){
                thirdDescription = "(Due in " + Math.abs(days) + " days)";
            }

            color = getColor(mView, item.reminder.dueDateTime);
        }
        else if(months == 1)
        {
            title = "Due next month - " + CTools.getMonthString(item.reminder.dueDateTime) + " " + CTools.getYearString(item.reminder.dueDateTime);
            subDescription = CTools.dateToString(item.reminder.dueDateTime);

            if(days == 1){
                thirdDescription = "(Due tomorrow)";
            }
            else if(days > 1){
                thirdDescription = "(Due in " + Math.abs(days) + " days)";
            }

            color = getColor(mView, item.reminder.dueDateTime);
        }
        else
        {
            String bills = "Future bills - ";
            if(item.reminder.type.equals(mView.getResources().getString(R.string.AccountType_Receivable)))
            {
                bills = "Future receivable - ";
            }
            title = bills + CTools.getMonthString(item.reminder.dueDateTime) + " " + CTools.getYearString(item.reminder.dueDateTime);
            subDescription = CTools.dateToString(item.reminder.dueDateTime);
            thirdDescription = "(Due in " + days + " days)";
            color = getColor(mView, item.reminder.dueDateTime);
        }

        Item i = new Item(index, color, title, dueDate, item.reminder);
        i.subDescription = subDescription;
        i.thirdDescription = thirdDescription;

        return i;
    }

    /**
     * Chooses the format method from the "defaultDisplay" setting, with unknown values treated as
     * daily. The setting is read on each call, so a changed mode takes effect the next time rows
     * are formatted.
     */
    private Item getNotificationTitle(int index, Item item)
    {
        int defaultDisplay = app.getConfig(mView.getContext()).GetInteger("defaultDisplay", 0);
        Item i;

        switch (defaultDisplay)
        {
            case 0:
                i = formatForDaily(index, item);
                break;
            case 1:
                i = formatForWeekly(index, item);
                break;
            case 2:
                i = formatForMonthly(index, item);
                break;
            default:
                i = formatForDaily(index, item);
                break;
        }
        return i;
    }


    /**
     * Turns an ordered list of reminder rows into grouped rows, in the background. The header is
     * added whenever a reminder's group title differs from the previous one, and the footer when
     * the next reminder's title differs or the list ends. The result also replaces the shared
     * reminders field.
     */
    public void formatReminders(final ArrayList<Item> items, final OnProcessItem onProcessItem) {

        YELAsyncTasks.executeSimpleAsyncTask(mView.getContext(), "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {

            ArrayList<Item> formattedItems =  new ArrayList<>();

            @Override
            public void onPreExecute() {
                mBillsReminder.OnStart();
            }

            @Override
            public String onDoInBackground(String... strings) {

                // prevTitle tracks the title of the open group for headers; tmpTitle tracks it
                // for footers.
                String prevTitle = "";
                String tmpTitle = "";
                // The counter steps by 2 per reminder, so reminder i gets index 2(i+1), its header
                // 2i+1 and its footer 2i+3. The first group's header is 1, its first reminder 2
                // and a footer after it 3.
                int indexCounter = 0;

                for (int i = 0; i < items.size(); i++) {
                    indexCounter = indexCounter + 2;
                    Item item = items.get(i);
                    // On the last pass there is no next reminder, so the item stands in for
                    // itself; the footer is added anyway by the last-index test below.
                    Item nextItem = item;

                    if (i < items.size() - 1) {
                        nextItem = items.get(i + 1);
                    }

                    // A header is computed for every reminder but added only when its title
                    // differs from the previous group's. Groups are therefore runs of consecutive
                    // equal titles, and equal titles that are not adjacent form separate groups.
                    Item header = getNotificationTitle(indexCounter, item);


                    if (!prevTitle.equals(header.title)) {
                        header.index = indexCounter - 1;
                        formattedItems.add(header);
                        prevTitle = header.title;

                        if (i == 0)
                            tmpTitle = prevTitle;

                        // A new group starts, so the running count and sum restart from zero.
                        total=0;
                        totalAmount = 0;
                    }

                    // The incoming row object is reused: its index, descriptions and color are
                    // overwritten with the values from its header.
                    item.index = indexCounter;
                    item.subDescription = header.subDescription;
                    item.thirdDescription = header.thirdDescription;
                    item.color = header.color;
                    formattedItems.add(item);
                    total++;
                    // Adds the unpaid balance: an amount of 120 with 20 paid adds 100 to the group
                    // sum.
                    totalAmount += item.reminder.amount - item.reminder.totalPaid;


                    // Only the footer's title is used, to test whether the next reminder opens a
                    // new group.
                    Item footer = getNotificationTitle(indexCounter, nextItem);


                    // Trace with titles A, A, B. Pass 0 opens A and sets tmpTitle to A; the next
                    // title is A, so no footer. Pass 1: the next title is B, so "Total (2)" is
                    // added and tmpTitle becomes B. Pass 2 opens B and, being last, adds "Total
                    // (1)".
                    if (i == items.size() - 1 || !tmpTitle.equals(footer.title)) {
                        // The footer's index, indexCounter + 1, equals the next header's index.
                        // The stable sort below keeps them in insertion order, so the footer still
                        // comes first.
                        formattedItems.add(new Item(indexCounter + 1, "Total (" + total + ")", "" + totalAmount, item.reminder));
                        tmpTitle = footer.title;
                    }

                }

                ItemIndexComparator myComparator = new ItemIndexComparator();
                // Collections.sort is stable, and the rows are already added in index order, so
                // sorting leaves ties such as a footer and the next header in the order they were
                // added.
                Collections.sort(formattedItems, myComparator);

                return null;
            }

            @Override
            public void onPostExecute(String s) {

                // The rows are kept in the shared field so that the item-click lookup in
                // displayReminders reads the same list the callback receives.
                if (reminders == null)
                    reminders = new ArrayList<>();
                else
                    reminders.clear();

                reminders.addAll(formattedItems);
                onProcessItem.onFinished(formattedItems);
            }
        });
    }

    /**
     * Last visible position that triggered loadNext, so one end-of-list position loads only once.
     */
    int preLast;

    /**
     * Shows the picture only when the path is non-empty and the file exists; otherwise the view
     * stays hidden as OnGetView set it.
     */
    private void showImage(ImageView view, String uri)
    {
        if(uri != null && !uri.isEmpty()) {
            File file = new File(uri);

            if (file.exists()) {
                app.getImageLoader().displayImage(YELTools.toFilename(uri), view);
                view.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Builds the adapter, the scroll, click and paging listeners and the filter header for the
     * ListView with the given id. It must run before refresh, loadNext or refreshAdapter.
     */
    public void displayReminders(int listviewResourceID) {
        if (reminders == null) {
            reminders = new ArrayList<Item>();
        }

        listViewAdapter = new YELListViewAdapter(mView.getContext(), R.layout.item_bills_alert, reminders, new YELListViewAdapter.OnSFUtilsListViewAdapter() {
            @Override
            public void OnGetView(int position, View convertView, ArrayList list) {
                final Item item = (Item) list.get(position);
                final TextView tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
                final TextView tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
                final TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                final TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                final TextView tvTotal = (TextView) convertView.findViewById(R.id.tvTotal);
                final TextView tvTotalAmount = (TextView) convertView.findViewById(R.id.tvTotalAmount);
                final TextView tvSubDescription = (TextView) convertView.findViewById(R.id.tvSubDescription);
                final TextView tvThirdDescription = (TextView) convertView.findViewById(R.id.tvThirdDescription);
                final TextView tvDayDisplay = (TextView) convertView.findViewById(R.id.tvDayDisplay);
                final TextView tvMonthDisplay = (TextView) convertView.findViewById(R.id.tvMonthDisplay);

                final LinearLayout llHeader = (LinearLayout) convertView.findViewById(R.id.llHeader);
                final LinearLayout llFooter = (LinearLayout) convertView.findViewById(R.id.llFooter);
                final LinearLayout llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
                final LinearLayout llSpacer = (LinearLayout) convertView.findViewById(R.id.llSpacer);
                final LinearLayout llDayBackground = (LinearLayout) convertView.findViewById(R.id.llDayBackground);
                final ImageView ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);

                // Every section starts hidden, and only the one for this row's type is shown, so
                // nothing from an earlier binding of the same view stays visible.
                tvSubDescription.setVisibility(View.GONE);
                tvThirdDescription.setVisibility(View.GONE);

                llHeader.setVisibility(View.GONE);
                llFooter.setVisibility(View.GONE);
                llSpacer.setVisibility(View.GONE);
                llSpacer.setEnabled(false);
                llItem.setVisibility(View.GONE);
                ivPicture.setVisibility(View.GONE);

                switch (item.type) {
                    case Item.TYPE_ITEM:
                        llItem.setVisibility(View.VISIBLE);
                        tvDescription.setText(item.reminder.payTo);
                        // Shows the unpaid balance, not the full amount.
                        tvAmount.setText(app.doubleToCurrency(item.reminder.amount - item.reminder.totalPaid));

                        // Category text, followed by the comment after a blank line when a comment
                        // exists.
                        String strs = item.reminder.categoryDescription;
                        String comment = item.reminder.comment;
                        if(comment != null && !comment.isEmpty()){
                            strs +="\n\n" + comment;
                        }

                        tvSubDescription.setText(strs);
                        tvSubDescription.setVisibility(View.VISIBLE);
                        // The date line appears only when a format method filled thirdDescription;
                        // daily groups from 6 days ago to 6 days ahead leave it empty because
                        // their header holds the date.
                        if (!item.thirdDescription.isEmpty()) {
                            tvThirdDescription.setText(item.subDescription + " " + item.thirdDescription);
                            tvThirdDescription.setVisibility(View.VISIBLE);
                        }
                        llDayBackground.setBackgroundColor(item.color);

                        tvDayDisplay.setText(item.day);
                        tvMonthDisplay.setText(item.month);

                        showImage(ivPicture, item.reminder.imageUri);

                        break;
                    case Item.TYPE_HEADER:
                        llHeader.setEnabled(false);
                        llHeader.setVisibility(View.VISIBLE);
                        // The header takes the group color that getColor chose for its reminder.
                        llHeader.setBackgroundColor(item.color);

                        tvTitle.setText(item.title);
                        tvDate.setText(item.displayDate);
                        break;
                    case Item.TYPE_FOOTER:
                        llFooter.setVisibility(View.VISIBLE);
                        llSpacer.setVisibility(View.VISIBLE);

                        tvTotal.setText(item.total);
                        // The footer stores its sum as text, so it is parsed back to a double
                        // before currency formatting.
                        tvTotalAmount.setText(app.doubleToCurrency(Double.parseDouble(item.totalAmount)));
                        llFooter.setEnabled(false);
                        llSpacer.setEnabled(false);

                        llFooter.setClickable(false);
                        llSpacer.setClickable(false);
                        break;
                }

                // The listener is set on every row, but the picture is visible only on reminder
                // rows whose image file exists.
                ivPicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CIntents.showBillsImagePreviewScreen(mView.getContext(), item.reminder.id, item.reminder.imageUri, true);
                    }
                });
            }
        });


        ListView lvReminders = (ListView) mView.findViewById(listviewResourceID);

        lvReminders.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastItem equals totalItemCount once the final row is on screen.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {

                    if (preLast != lastItem) { //to avoid multiple calls for last item
                        preLast = lastItem;
                        // Past positions of 10 or fewer no more rows are loaded, so a short list
                        // does not start paging.
                        if (preLast > 10)
                            loadNext();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The cast requires the list to live in a MainScreenActivity.
                FloatingActionButton fab = ((MainScreenActivity) mView.getContext()).getFloatingActionButton();
                int btn_initPosY = fab.getScrollY();
                // When a touch scroll starts, the button slides 300 pixels down; any other state
                // animates it back to the translation read from getScrollY.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    // Move the button out of the way while the user scrolls
                    fab.animate().cancel();
                    fab.animate().translationYBy(300);
                } else {
                    fab.animate().cancel();
                    fab.animate().translationY(btn_initPosY);
                }
            }
        });

        lvReminders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the header view added below, so list positions are shifted by one
                // against the reminders list; group header and footer rows open no menu.
                if (reminders.get(position - 1).type == Item.TYPE_ITEM)
                    showMenu(reminders.get(position - 1));
            }
        });

        // These saved settings only set the header labels here; the query itself reads them again
        // in refresh and loadNext.
        int defaultFilter = app.getConfig(mView.getContext()).GetInteger("defaultFilter", 0);
        final String defaultCategory = app.getConfig(mView.getContext()).GetString("defaultCategory", null);
        final int displayType = app.getConfig(mView.getContext()).GetInteger("defaultDisplay", 0);

        View headerView = View.inflate(mView.getContext(), R.layout.item_header_bills_alert, null);
        final TextView tvCategory = (TextView) headerView.findViewById(R.id.tvCategory);

        Category category = app.getCategoryDataAccess(mView.getContext()).getCategoryById(defaultCategory);
        String categoryDescription = mView.getResources().getString(R.string.str_all_category);
        // Falls back to the all-categories label when no category matches the saved id.
        if (category != null) {
            categoryDescription = category.description;
        }
        tvCategory.setText(categoryDescription);

        tvCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainScreenActivity) mActivity).showCategoryMenu("defaultCategory");
            }
        });

        final TextView tvDisplay = (TextView) headerView.findViewById(R.id.tvDisplay);
        // The label is the array entry at the saved display mode index.
        tvDisplay.setText(CTools.getValueFromResourceArray(mView, R.array.arrayDisplay, displayType));
        tvDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainScreenActivity) mActivity).showDisplayMenu("defaultDisplay");
            }
        });
        final TextView tvFilterType = (TextView) headerView.findViewById(R.id.tvFilterType);
        tvFilterType.setText(CTools.getValueFromResourceArray(mView, R.array.arrayFilter, defaultFilter));
        tvFilterType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainScreenActivity) mActivity).showFilterTypeMenu("defaultFilter");
            }
        });

        // The header is added only once, since displayReminders may run again on the same
        // ListView. Passing false makes the header unselectable, and it is added before
        // setAdapter, which older Android versions require.
        if (lvReminders.getHeaderViewsCount() == 0) {
            lvReminders.addHeaderView(headerView, null, false);
        }

        lvReminders.setAdapter(listViewAdapter);
    }

    /**
     * Opens the edit screen for a reminder. When its recurrence has other reminders, a dialog
     * first asks whether to open this occurrence or the whole series.
     */
    public void showBillsAlertEntry(final Item item) {

        checkReminderIfHasRecurrences(item, new OnGetRemindersByRecurrenceId() {
            @Override
            public void onSuccess(boolean hasRecurrences) {
                if (!hasRecurrences) {
                    CIntents.showBillsAlertEntryScreen(mView.getContext(), item.reminder.id, null, false);
                } else {
                    LayoutInflater li = LayoutInflater.from(mView.getContext());
                    View promptsView = li.inflate(R.layout.dialog_confirm_recurring, null);

                    TextView tvMessage = (TextView) promptsView.findViewById(R.id.tvMessage);

                    // The message is filled with the reminder's payee and type.
                    tvMessage.setText(String.format(mView.getResources().getString(R.string.str_dlg_open_recurring_message), item.reminder.payTo, item.reminder.type));

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mView.getContext());
                    alertDialogBuilder.setView(promptsView);

                    final RadioButton rbOpenThisOccurrence = (RadioButton) promptsView.findViewById(R.id.rbOpenThisOccurrence);
                    final RadioButton rbOpenTheSeries = (RadioButton) promptsView.findViewById(R.id.rbOpenTheSeries);

                    alertDialogBuilder.setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // With neither option checked, OK closes the dialog
                                            // without opening anything.
                                            if (rbOpenThisOccurrence.isChecked()) {
                                                CIntents.showBillsAlertEntryScreen(mView.getContext(), item.reminder.id, null, false);
                                            } else if (rbOpenTheSeries.isChecked()) {
                                                CIntents.showBillsAlertEntryScreen(mView.getContext(), item.reminder.id, null, true);
                                            }
                                        }
                                    })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                    // create alert dialog

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setTitle("View/Edit Reminder");
                    // show it
                    alertDialog.show();

                    // The window exists only once the dialog is created, so the input mode is set
                    // after show.
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }
    private interface OnGetTotal
    {
        void onTotalPayment(Double amount);
    }
    private interface OnGetRemindersByRecurrenceId
    {
        void onSuccess(boolean hasRecurrences);
    }

    /**
     * Sums the payments recorded for this reminder in the background and hands the total to the
     * callback.
     */
    private void getTotalPay(final Item item, final OnGetTotal onGetTotal)
    {
        YELAsyncTasks.executeSimpleAsyncTask(mView.getContext(), mView.getResources().getString(R.string.str_Checking), mView.getResources().getString(R.string.str_Checking_for_payments), new YELAsyncTasks.OnSimpleAysncTask() {

            double totalPayment = 0;

            @Override
            public void onPreExecute() {
            }

            @Override
            public String onDoInBackground(String... strings) {

                totalPayment = app.getPaymentDataAccess(mView.getContext()).getTotalPaymentByReminderId(item.reminder.id);

                return null;
            }

            @Override
            public void onPostExecute(String returnValue) {
                onGetTotal.onTotalPayment(totalPayment);
            }
        });
    }

    /**
     * Asks in the background whether the reminder's recurrence id has other reminders. The flag is
     * reset first so that a reused task cannot report a stale result.
     */
    private void checkReminderIfHasRecurrences(final Item item, final OnGetRemindersByRecurrenceId onGetRemindersByRecurrenceId) {
        YELAsyncTasks.executeSimpleAsyncTask(mView.getContext(), mView.getResources().getString(R.string.str_Checking), mView.getResources().getString(R.string.str_Checking_for_recurrences), new YELAsyncTasks.OnSimpleAysncTask() {

            boolean hasRecurrences = false;

            @Override
            public void onPreExecute() {
                hasRecurrences = false;
            }

            @Override
            public String onDoInBackground(String... strings) {

                hasRecurrences = app.getReminderDataAccess(mView.getContext()).isReminderHasRecurrences(item.reminder.recurrenceId);

                return null;
            }

            @Override
            public void onPostExecute(String returnValue) {
                onGetRemindersByRecurrenceId.onSuccess(hasRecurrences);
            }
        });
    }
    /**
     * Removes a whole recurring series. Each reminder in the series without payments is deleted,
     * and the recurrence record and update log entry are written only when every reminder was
     * deleted.
     */
    private void removeReminders(final Item item) {
        YELAsyncTasks.executeSimpleAsyncTask(mView.getContext(),
                mView.getResources().getString(R.string.str_Processing),
                mView.getResources().getString(R.string.str_Processing_Request),
                new YELAsyncTasks.OnSimpleAysncTask() {

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public String onDoInBackground(String... strings) {
                        String errorMsg = null;

                        try {
                           ArrayList<Reminder> reminders= app.getReminderDataAccess(mView.getContext()).getRemindersByRecurrenceId(item.reminder.recurrenceId);
                            int counter = 0;

                            // A reminder whose payments sum to anything but 0 is skipped and not
                            // counted.
                            for (int i = 0; i < reminders.size() ; i++) {
                                Double totalPayment = app.getPaymentDataAccess(mView.getContext()).getTotalPaymentByReminderId(reminders.get(i).id);

                                if(totalPayment == 0)
                                {
                                    app.getReminderDataAccess(mView.getContext()).removeByReminderId(reminders.get(i).id);
                                    counter++;
                                }
                            }

                            // When some reminders had payments, the ones already deleted stay
                            // deleted, and the error text is returned instead.
                            if(reminders.size() == counter) {
                                app.getRecurrenceDataAccess(mView.getContext()).removeByRecurrenceID(item.reminder.recurrenceId);
                                app.getUpdateDataAccess(mView.getContext()).insert("Reminder " + item.reminder.payTo + " " + app.doubleToCurrency(item.reminder.amount) + " has been removed.");
                            }
                            else
                            {
                                errorMsg = mView.getResources().getString(R.string.str_payment_exists_and_not_remove);
                            }
                        } catch (Exception e) {
                            // Any failure's message becomes the error shown to the user.
                            errorMsg = e.getMessage();
                        }

                        return errorMsg;
                    }

                    @Override
                    public void onPostExecute(String errorMessage) {

                        // On success the list reloads and OnRemoved receives the new rows. On
                        // error, a dialog is shown and the list reloads after OK, since part of
                        // the series may already be gone.
                        if (errorMessage == null) {
                            refresh(new OnRefresh() {
                                @Override
                                public void OnRefreshDone(ArrayList<Item> items) {
                                    mBillsReminder.OnRemoved(items);
                                }
                            });
                        } else {
                            YELDialogs.ShowDialog(mView.getContext(), "Oops!", errorMessage, new YELDialogs.OnDialogResponse() {
                                @Override
                                public void onOK(DialogInterface dialogInterface) {
                                    refresh(null);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Removes one reminder, but only when no payments are recorded for it; otherwise the
     * payment-exists message is shown.
     */
    private void removeReminder(final Item item) {
        YELAsyncTasks.executeSimpleAsyncTask(mView.getContext(),
                mView.getResources().getString(R.string.str_Processing),
                mView.getResources().getString(R.string.str_Processing_Request),
                new YELAsyncTasks.OnSimpleAysncTask() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public String onDoInBackground(String... strings) {
                        String errorMsg = null;

                        try {
                            Double totalPayment = app.getPaymentDataAccess(mView.getContext()).getTotalPaymentByReminderId(item.reminder.id);

                            // The boxed total is unboxed for the comparison with 0.
                            if(totalPayment == 0) {
                                app.getReminderDataAccess(mView.getContext()).removeByReminderId(item.reminder.id);
                                app.getUpdateDataAccess(mView.getContext()).insert("Reminder " + item.reminder.payTo + " " + app.doubleToCurrency(item.reminder.amount) + " has been removed.");
                            }
                            else
                            {
                                errorMsg = mView.getResources().getString(R.string.str_payment_exists);
                            }
                        } catch (Exception e) {
                            errorMsg = e.getMessage();
                        }

                        return errorMsg;
                    }

                    @Override
                    public void onPostExecute(String errorMessage) {

                        if (errorMessage == null) {
                            refresh(new OnRefresh() {
                                @Override
                                public void OnRefreshDone(ArrayList<Item> items) {
                                    mBillsReminder.OnRemoved(items);
                                }
                            });
                        } else {
                            YELDialogs.ShowDialog(mView.getContext(), "Oops!", errorMessage, new YELDialogs.OnDialogResponse() {
                                @Override
                                public void onOK(DialogInterface dialogInterface) {
                                    refresh(null);
                                }
                            });

                        }
                    }
                });

    }

    /**
     * Confirms removing a reminder without recurrences. Yes calls removeReminders, which deletes
     * every payment-free reminder sharing the recurrence id.
     */
    private void showRemoveSingleReminder(final Item item) {
        new AlertDialog.Builder(mView.getContext())
                .setTitle(item.reminder.payTo)
                .setMessage(mView.getResources().getString(R.string.str_dlg_open_remove_account_reminder_remove))
                .setPositiveButton(mView.getResources().getString(R.string.str_Yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeReminders(item);
                    }
                })
                .setNegativeButton(mView.getResources().getString(R.string.str_No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * Reuses the recurring dialog layout with relabelled options: this occurrence goes to
     * removeReminder, the series to removeReminders, and with neither checked nothing happens.
     */
    private void showRemoveMultipleReminder(final Item item) {
        LayoutInflater li = LayoutInflater.from(mView.getContext());
        View promptsView = li.inflate(R.layout.dialog_confirm_recurring, null);

        TextView tvMessage = (TextView) promptsView.findViewById(R.id.tvMessage);
        tvMessage.setText(String.format(mView.getResources().getString(R.string.str_dlg_open_remove_account_message), item.reminder.payTo));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mView.getContext());
        alertDialogBuilder.setView(promptsView);

        final RadioButton rbOpenThisOccurrence = (RadioButton) promptsView.findViewById(R.id.rbOpenThisOccurrence);
        rbOpenThisOccurrence.setText(mView.getResources().getString(R.string.str_dlg_open_remove_account_occurrence));
        final RadioButton rbOpenTheSeries = (RadioButton) promptsView.findViewById(R.id.rbOpenTheSeries);
        rbOpenTheSeries.setText(mView.getResources().getString(R.string.str_dlg_open_remove_account_series));
        alertDialogBuilder.setCancelable(false)
                .setTitle(mView.getResources().getString(R.string.str_dlg_open_remove_account_title))
                .setPositiveButton(mView.getResources().getString(R.string.str_OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (rbOpenThisOccurrence.isChecked()) {
                                    removeReminder(item);
                                } else if (rbOpenTheSeries.isChecked()) {
                                    removeReminders(item);
                                }
                            }
                        })
                .setNegativeButton(mView.getResources().getString(R.string.str_Cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Entry point for removal. A reminder with any payment is refused before any confirmation;
     * otherwise the recurrence check picks the single or the multiple confirmation dialog.
     */
    public void performRemoveReminders(final Item item){
        getTotalPay(item, new OnGetTotal() {
            @Override
            public void onTotalPayment(Double amount) {

                if(amount > 0)
                {
                    YELDialogs.ShowDialog(mView.getContext(), mView.getResources().getString(R.string.str_Information), mView.getResources().getString(R.string.str_dlg_open_remove_account_cannot_remove_message), null);
                }
                else {
                    checkReminderIfHasRecurrences(item, new OnGetRemindersByRecurrenceId() {
                        @Override
                        public void onSuccess(boolean hasReminders) {
                            if (!hasReminders) {
                                showRemoveSingleReminder(item);
                            } else {
                                showRemoveMultipleReminder(item);
                            }
                        }
                    });
                }
            }
        });


    }

    /**
     * Opens the payment dialog. The flag passed is the inverse of fullPayment, and the list
     * reloads only after a payment is recorded.
     */
    private void performPayment(final Item item, boolean fullPayment)
    {
        final CMarkAsPaid markAsPaid = new CMarkAsPaid(mView.getContext(), item.reminder.id, !fullPayment);
        markAsPaid.show(new CMarkAsPaid.OnMarkAsPaid() {
            @Override
            public void paid(Payment payment) {

                refresh(null);

            }

            @Override
            public void cancel() {

            }
        });
    }


    private void viewBillsPayment(Item item) {
        CIntents.showBillsPaymentScreen(mView.getContext(), item.reminder.id);
    }

    /**
     * Shows the action menu for a reminder row.
     */
    private void showMenu(final Item item) {

        final ArrayList<YELMenu.YELMenuItem> items = new ArrayList<>();

        items.add(new YELMenu.YELMenuItem(mView.getResources().getString(R.string.str_alerts_MarkAsPaid), R.mipmap.paid, Integer.toHexString(mView.getResources().getColor(R.color.colorAccent))));
        items.add(new YELMenu.YELMenuItem(mView.getResources().getString(R.string.str_alerts_MarkPartialPayment), R.mipmap.ic_attach_money_black_48dp, Integer.toHexString(mView.getResources().getColor(R.color.colorAccent))));

        // The partial-payments entry is shown only when something has already been paid, so the
        // menu has either four or five entries.
        if (item.reminder.totalPaid > 0)
        {
            items.add(new YELMenu.YELMenuItem(mView.getResources().getString(R.string.str_alerts_ViewPartialPayments), R.mipmap.ic_account_balance_wallet_black_48dp, Integer.toHexString(mView.getResources().getColor(R.color.colorAccent))));
        }

        items.add(new YELMenu.YELMenuItem(mView.getResources().getString(R.string.str_alerts_ViewEdit), R.mipmap.ic_edit_black_48dp, Integer.toHexString(mView.getResources().getColor(R.color.colorAccent))));
        items.add(new YELMenu.YELMenuItem(mView.getResources().getString(R.string.str_alerts_Remove), R.mipmap.ic_notifications_off_black_48dp, Integer.toHexString(mView.getResources().getColor(R.color.colorAccent))));

        YELMenu.showMenuWithIcons(mView.getContext(), null, items, new YELMenu.OnShowSelection() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // Choices are matched by their text, not their position, because positions shift
                // when the optional entry is missing.
                if (items.get(which).text.equals(mView.getResources().getString(R.string.str_alerts_MarkAsPaid))) {

                    performPayment(item, true);
                }
                else if (items.get(which).text.equals(mView.getResources().getString(R.string.str_alerts_MarkPartialPayment))) {
                    performPayment(item, false);

                }
                else if (items.get(which).text.equals(mView.getResources().getString(R.string.str_alerts_ViewEdit))) {
                    showBillsAlertEntry(item);
                }
                else if (items.get(which).text.equals(mView.getResources().getString(R.string.str_alerts_Remove)))
                {
                    performRemoveReminders(item);
                }
                else if (items.get(which).text.equals(mView.getResources().getString(R.string.str_alerts_ViewPartialPayments))) {
                    viewBillsPayment(item);
                }
            }
        });
    }

    /**
     * listViewAdapter is null until displayReminders has run.
     */
    public void refreshAdapter()
    {
        listViewAdapter.notifyDataSetChanged();
    }

    public interface OnRefresh
    {
        void OnRefreshDone(ArrayList<Item> items);
    }

    /**
     * Reloads the same number of rows with the saved type, filter, category and display settings,
     * regroups them, and refills the shared list. The callback, when given, receives that list.
     */
    public void refresh(final OnRefresh onRefresh)
    {
        int defaultType = app.getConfig(mView.getContext()).GetInteger("defaultType", 0);
        String type = null;

        // A defaultType other than 0 or 1 leaves type null for the query.
        switch (defaultType) {
            case 0:
                type = mView.getResources().getString(R.string.AccountType_Payables);
                break;
            case 1:
                type = mView.getResources().getString(R.string.AccountType_Receivable);
                break;
        }

        int defaultFilter = app.getConfig(mView.getContext()).GetInteger("defaultFilter", 0);
        String defaultCategory = app.getConfig(mView.getContext()).GetString("defaultCategory", null);
        int displayType = app.getConfig(mView.getContext()).GetInteger("defaultDisplay", 0);

        // Passing false keeps the current limit, so a reload shows as many reminders as before.
        getReminders(type, defaultFilter, displayType, defaultCategory, false, new OnProcessItem() {
            @Override
            public void onFinished(ArrayList<Item> items) {

                formatReminders(items, new OnProcessItem() {
                    @Override
                    public void onFinished(ArrayList<Item> items) {
                        if(items.size() > 0) {
                            // Clearing and refilling keeps the list instance that was handed to
                            // the adapter.
                            reminders.clear();
                            reminders.addAll(items);
                            listViewAdapter.notifyDataSetChanged();
                            if(onRefresh != null)
                            {
                                onRefresh.OnRefreshDone(reminders);
                            }

                        }
                        else
                        {
                            reminders.clear();
                            listViewAdapter.notifyDataSetChanged();
                            if(onRefresh != null)
                            {
                                onRefresh.OnRefreshDone(reminders);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Grows the limit by one page and reloads: 50 becomes 100, and all 100 rows are fetched again
     * from offset 0 and regrouped.
     */
    public void loadNext()
    {
        int defaultType = app.getConfig(mView.getContext()).GetInteger("defaultType", 0);
        String type = null;

        switch (defaultType)
        {
            case 0:
                type = mView.getResources().getString(R.string.AccountType_Payables);
                break;
            case 1:
                type = mView.getResources().getString(R.string.AccountType_Receivable);
                break;
        }

        int defaultFilter = app.getConfig(mView.getContext()).GetInteger("defaultFilter", 0);
        String defaultCategory = app.getConfig(mView.getContext()).GetString("defaultCategory", null);
        int displayType = app.getConfig(mView.getContext()).GetInteger("defaultDisplay", 0);

        // This overload increments the limit before querying.
        getReminders(type, defaultFilter, displayType, defaultCategory, new OnProcessItem() {
            @Override
            public void onFinished(ArrayList<Item> items) {

                formatReminders(items, new OnProcessItem() {
                    @Override
                    public void onFinished(ArrayList<Item> items) {
                        if(items.size() > 0) {
                            reminders.clear();
                            reminders.addAll(items);
                            listViewAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            reminders.clear();
                            listViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Progress and result hooks: OnStart fires before each load or format task, OnEnd after
     * getReminders delivers its rows, and OnRemoved after a successful removal and reload.
     */
    public interface OnBillsReminder {
        void OnStart();
        void OnRemoved(ArrayList<Item> items);
        void OnEnd();
    }

    /**
     * Orders rows by ascending index, which places each header before its reminders and each
     * footer after them.
     */
    public final class ItemIndexComparator implements Comparator<Item> {
        @Override
        public int compare(Item lhs, Item rhs) {
            // Explicit comparisons rather than subtraction, so extreme index values cannot
            // overflow the result.
            return (lhs.index < rhs.index ? -1 : (lhs.index == rhs.index ? 0 : 1));
        }
    }
}
