/*
 * Shows a dashboard of summary boxes and a paid-by-category chart for the account type picked in
 * settings. initialize runs once the activity exists: it sets up the empty-state panel and the box
 * click handlers, then calls refreshAll. Each box refresh chains two background tasks:
 * getReminders loads reminders due up to the end of next month, createBoxDisplay filters and
 * totals them, and a callback writes the result into that box's views. Box filters are stored per
 * account type and box number, and showMenu and createBoxDisplay read them with identical switches
 * that must stay in step. Each background task shows the options menu's progress indicator in
 * onPreExecute and hides it in onPostExecute.
 */
package com.zalratra.smartmoneyreminder.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.classes.CChart;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.model.Category;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DashboardFragment extends SmartBillsReminderFragment {

    /**
     * Panel shown instead of the chart while no category has a paid total; setupEmptyGraph shows
     * it and showByCategoryReport hides it.
     */
    LinearLayout llNoDataAvailable;
    /**
     * Static, so shared by every instance of this fragment; initialize sets it from the
     * "defaultType" setting.
     */
    static int defaultType;
    /**
     * Entry of R.array.AccountType at defaultType, set in initialize; it forms the middle part of
     * every box's settings key.
     */
    static String accountType;
    /**
     * Options menu kept from onCreateOptionsMenu so the background tasks can show and hide its
     * progress indicator; it stays null until the menu has been created.
     */
    Menu mMenu;
    /**
     * Menu item ids, here only the graph action, handed to CTools.hideProgressBar whenever a task
     * ends.
     */
    ArrayList<Integer> menuItems;

    public DashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu, and mMenu and menuItems stay
        // unset.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initialize looks up views through getView(), which returns a view only after
        // onCreateView has returned, so it has to run here.
        initialize(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;
        menuItems = new ArrayList<>();
        menuItems.add(R.id.action_graph);
        CTools.hideProgressBar(menuItems, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Counts unpaid reminders matching the filter chosen for this box and reports title, count and
     * remaining total. With no view attached it reports an empty title and zeros right away; a
     * view gone by the time the count is done gets no callback.
     */
    private void createBoxDisplay(int whichBox, ArrayList<Reminder> reminders, OnCreateBoxDisplay callBack){
        if(getView() == null){callBack.OnDone("", 0, 0d); return;}
        YELAsyncTasks.executeSimpleAsyncTask(getView().getContext(), "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {

            // Filter index read on the UI thread in onPreExecute, then used by the background loop
            // and as an index into the summary titles.
            int defaultDisplay;
            double totalAmount;
            int totalCount;

            @Override
            public void onPreExecute(){
                CTools.showProgressBar(mMenu);
                // Totals are reset here, before the background loop adds to them.
                totalCount = 0;
                totalAmount = 0d;

                // Box n defaults to filter n-1 for boxes 1 to 6, and any other box defaults to 0.
                // The key joins the prefix, accountType and box number, so each account type keeps
                // its own choice per box. For example, box 3 with nothing stored gives filter 2.
                switch (whichBox){
                    case 1:
                        defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 0);//0 == Due
                        break;
                    case 2:
                        defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 1);//1 == Today
                        break;
                    case 3:
                        defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 2);//2 == 1 day
                        break;
                    case 4:
                        defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 3);//3 == this week
                        break;
                    case 5:
                        defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 4);//4 == next week
                        break;
                    case 6:
                        defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 5);//5 == this month
                        break;
                    default:
                        defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 0);//0 == Due
                        break;
                }
            }
            @Override
            public String onDoInBackground(String... values){

                // Today and each due date both pass through dateNoTime, so comparisons ignore the
                // time of day; a reminder due later today counts as Today, not Due.
                Date curdate = CTools.dateNoTime(new Date());
                for (int i = 0; i < reminders.size(); i++) {

                    Reminder reminder = reminders.get(i);

                    // Only reminders with something left to pay are counted, and the amount added
                    // is what remains: amount 100 with 40 paid adds 60 to the total and 1 to the
                    // count. A fully paid reminder adds nothing under any filter.
                    double remainingAmount = (reminder.amount - reminder.totalPaid);
                    Date dueDate = CTools.dateNoTime(reminder.dueDateTime);

                    // A filter index with no case here counts nothing, so the box shows 0 and
                    // 0.00.
                    switch (defaultDisplay){
                        case 0:// Due
                            if(remainingAmount > 0 && dueDate.before(curdate)){
                                totalCount++;
                                totalAmount = totalAmount + remainingAmount;
                            }
                            break;
                        case 1://Today
                            if(remainingAmount > 0 && dueDate.equals(curdate)){
                                totalCount++;
                                totalAmount = totalAmount + remainingAmount;
                            }
                            break;
                        case 2://1 day
                            // Counted only when CTools.diffBetweenDays gives exactly 1 between
                            // today and the due date.
                            long diffDays = CTools.diffBetweenDays(curdate, dueDate);

                            if(remainingAmount > 0 && diffDays == 1){
                                totalCount++;
                                totalAmount = totalAmount + remainingAmount;
                            }
                            break;
                        case 3://this week
                            // The week and month filters compare the CTools difference with 0 for
                            // the current period and with 1 for the next one.
                            long diffWeeks = CTools.diffBetweenWeeks(curdate, dueDate);

                            if(remainingAmount > 0 && diffWeeks == 0){
                                totalCount++;
                                totalAmount = totalAmount + remainingAmount;
                            }
                            break;
                        case 4://next week
                            diffWeeks = CTools.diffBetweenWeeks(curdate, dueDate);

                            if(remainingAmount > 0 && diffWeeks == 1){
                                totalCount++;
                                totalAmount = totalAmount + remainingAmount;
                            }
                            break;
                        case 5://this month
                            int diffMonths = (int) CTools.diffBetweenMonths(curdate, dueDate);

                            if(remainingAmount > 0 && diffMonths == 0){
                                totalCount++;
                                totalAmount = totalAmount + remainingAmount;
                            }
                            break;
                        case 6://next month
                            diffMonths = (int)CTools.diffBetweenMonths(curdate, dueDate);

                            if(remainingAmount > 0 && diffMonths == 1){
                                totalCount++;
                                totalAmount = totalAmount + remainingAmount;
                            }
                            break;
                    }
                }
                // No error is reported; the counts stay in the task's fields and are read in
                // onPostExecute.
                return null;
            }
            @Override
            public void onPostExecute(String result){
                CTools.hideProgressBar(menuItems, mMenu);
                // The progress call comes before this check, so it runs even when the view is
                // gone; with no view the callback is skipped and the box is left as it was.
                if (getView() == null) return;
                String[] option = getResources().getStringArray(R.array.arrayDashboardSummaryList);
                // The stored filter index doubles as the index into
                // R.array.arrayDashboardSummaryList, so that array's order must match the filter
                // cases above; an index past its end throws ArrayIndexOutOfBoundsException.
                String title = option[defaultDisplay];
                callBack.OnDone(title, totalCount, totalAmount);


            }
        });
    }
    /**
     * Receives the filter title, the number of matching reminders and their remaining total.
     */
    private interface OnCreateBoxDisplay{
        void OnDone(String title, int value, Double amount);
    }

    /**
     * Loads reminders for the current account type in the background. They are passed to callback
     * only on success with the view still attached; a failure shows its message in a dialog
     * instead.
     */
    private void getReminders(OnGetReminder callback){
        YELAsyncTasks.executeSimpleAsyncTask(getView().getContext(), "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {

            ArrayList<Reminder> reminders;
            @Override
            public void onPreExecute(){
                CTools.showProgressBar(mMenu);
                reminders =  new ArrayList<>();
            }
            @Override
            public String onDoInBackground(String... values){

                String error = null;
                try {
                    //GET all reminder due next month including current due
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());

                    // The range ends on the last day of next month and keeps the current time of
                    // day: on 15 January it moves to 15 February, then to 28 or 29 February.
                    // Calendar clamps a day that is too large for the next month before the set,
                    // so 31 January also lands in February.
                    cal.add(Calendar.MONTH, 1);//next month
                    int lastDayOfMonth =  cal.getActualMaximum(Calendar.DATE);
                    cal.set(Calendar.DATE, lastDayOfMonth);

                    // The result replaces the empty list made in onPreExecute; after an exception
                    // that empty list stays, but it is never handed to the callback.
                    reminders = getReminderDataAccess().getRemindersBetweenDates(accountType, null, cal.getTime());
                } catch (Exception ex) {
                    // getMessage() can be null for some exceptions; the exception's own text is
                    // shown then.
                    error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
                }
                // A null return marks success for onPostExecute.
                return error;
            }
            @Override
            public void onPostExecute(String error){
                CTools.hideProgressBar(menuItems, mMenu);
                // The dashboard was left while loading: there is nothing to show the result on.
                if (getView() == null) return;
                if (error == null) {
                    callback.OnGetReminderDone(reminders);
                    return;
                }else{
                    YELDialogs.ShowDialog(getView().getContext(), "Oops!", error, null);
                }
            }
        });
    }
    private interface OnGetReminder{
        void OnGetReminderDone(ArrayList<Reminder> reminders);
    }

    /**
     * Offers the summary filters as radio buttons for one box, preselected with that box's current
     * choice. On OK it stores the new index and reloads only that box.
     */
    private void showMenu(int whichBox){
        String[] option = getResources().getStringArray(R.array.arrayDashboardSummaryList);
        ArrayList<String> items = new ArrayList<>();
        // Titles are copied in order, so the position chosen in the popup is the filter index that
        // gets stored.
        for(int i=0; i<option.length;i++){
            items.add(option[i]);
        }
        int defaultDisplay;
        // Same per-box defaults as in createBoxDisplay; a change to one must be made to the other,
        // or for boxes with nothing stored the radio selection and the box title will disagree.
        switch (whichBox){
            case 1:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 0);//0 == Due
                break;
            case 2:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 1);//1 == Today
                break;
            case 3:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 2);//2 == 1 day
                break;
            case 4:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 3);//3 == this week
                break;
            case 5:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 4);//4 == next week
                break;
            case 6:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 5);//5 == this month
                break;
            default:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 0);//0 == Due
                break;
        }
        YELMenu.showPopupRadioButtons(getView().getContext(), "Overview", items, defaultDisplay, new YELMenu.OnShowPopupRadioSelection() {
            @Override
            public boolean onSelectionClick(DialogInterface dialog, int which) {
                return false;
            }

            @Override
            public boolean onOKClicked(DialogInterface dialog, int which) {
                // Saved under the same key that createBoxDisplay reads, so the refresh below picks
                // up the new filter.
                getConfig().SetSettings("defaultDashboardBox" + accountType + whichBox, which);
                refreshBoxDisplay(whichBox);
                return false;
            }

            @Override
            public boolean onCancelClicked(DialogInterface dialog) {
                return false;
            }
        });
    }
    /**
     * Puts one box into its loading state, then chains getReminders and createBoxDisplay and
     * writes back the title, count and formatted amount. Views are looked up once and held in
     * final locals so the callbacks can reach them after the tasks finish. Only boxes 1 to 3 have
     * views here; any other number still runs both tasks but changes nothing on screen.
     */
    private void refreshBoxDisplay(final int whichBox){
        final TextView tvBox1Title = (TextView) getView().findViewById(R.id.tvBox1Title);
        final TextView tvBox2Title = (TextView) getView().findViewById(R.id.tvBox2Title);
        final TextView tvBox3Title = (TextView) getView().findViewById(R.id.tvBox3Title);

        final ProgressBar pbBox1 = (ProgressBar) getView().findViewById(R.id.pbBox1);
        final ProgressBar pbBox2 = (ProgressBar) getView().findViewById(R.id.pbBox2);
        final ProgressBar pbBox3 = (ProgressBar) getView().findViewById(R.id.pbBox3);

        final TextView tvBox1Value = (TextView) getView().findViewById(R.id.tvBox1Value);
        final TextView tvBox2Value = (TextView) getView().findViewById(R.id.tvBox2Value);
        final TextView tvBox3Value = (TextView) getView().findViewById(R.id.tvBox3Value);

        final TextView tvBox1Amount = (TextView) getView().findViewById(R.id.tvBox1Amount);
        final TextView tvBox2Amount = (TextView) getView().findViewById(R.id.tvBox2Amount);
        final TextView tvBox3Amount = (TextView) getView().findViewById(R.id.tvBox3Amount);


        switch (whichBox){
            case 1:
                // The count is hidden behind the spinner and the amount reset, so earlier figures
                // are not shown while loading.
                tvBox1Value.setVisibility(View.GONE);
                pbBox1.setVisibility(View.VISIBLE);
                tvBox1Amount.setText("0.00");
                tvBox1Title.setText(getView().getResources().getString(R.string.str_Loading));
                break;
            case 2:
                tvBox2Value.setVisibility(View.GONE);
                pbBox2.setVisibility(View.VISIBLE);
                tvBox2Amount.setText("0.00");
                tvBox2Title.setText(getView().getResources().getString(R.string.str_Loading));
                break;
            case 3:
                tvBox3Value.setVisibility(View.GONE);
                pbBox3.setVisibility(View.VISIBLE);
                tvBox3Amount.setText("0.00");
                tvBox3Title.setText(getView().getResources().getString(R.string.str_Loading));
                break;
            default:
                break;
        }
        // Every box refresh loads reminders again, so refreshAll makes one query per box.
        getReminders(new OnGetReminder() {
            @Override
            public void OnGetReminderDone(ArrayList<Reminder> reminders) {
                createBoxDisplay(whichBox, reminders, new OnCreateBoxDisplay() {
                    @Override
                    public void OnDone(String title, int value, Double amount) {
                        switch (whichBox){
                            case 1:
                                tvBox1Title.setText(title);
                                tvBox1Value.setText(String.valueOf(value));
                                tvBox1Amount.setText(doubleToCurrency(amount));
                                tvBox1Value.setVisibility(View.VISIBLE);
                                pbBox1.setVisibility(View.GONE);
                                break;
                            case 2:
                                tvBox2Title.setText(title);
                                tvBox2Value.setText(String.valueOf(value));
                                tvBox2Amount.setText(doubleToCurrency(amount));
                                tvBox2Value.setVisibility(View.VISIBLE);
                                pbBox2.setVisibility(View.GONE);
                                break;
                            case 3:
                                tvBox3Title.setText(title);
                                tvBox3Value.setText(String.valueOf(value));
                                tvBox3Amount.setText(doubleToCurrency(amount));
                                tvBox3Value.setVisibility(View.VISIBLE);
                                pbBox3.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads per-category totals for the whole current year for the account type in the
     * "defaultType" setting. If the view was gone when the background step ran, the callback still
     * gets called, with the empty list set in onPreExecute.
     */
    private void getByCategory(OnGetByCategory callBack){
        YELAsyncTasks.executeSimpleAsyncTask(getView().getContext(), "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {

            ArrayList<Category> categories;
            @Override
            public void onPreExecute(){
                CTools.showProgressBar(mMenu);
                categories = new ArrayList<>();
            }
            @Override
            public String onDoInBackground(String... values){
                if (getView() == null) return null;
                // A local copy that shadows the static field, read fresh from settings;
                // option[defaultType] is the same string initialize stores in accountType.
                int defaultType = getConfig().GetInteger("defaultType", 0);
                String[] option = getResources().getStringArray(R.array.AccountType);
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                // Any value outside 0 to 11 makes getCategoriesByMonth take the whole current year.
                int WholeYear = 13;
                categories = getCategoryDataAccess().getCategoriesByMonth(option[defaultType], WholeYear);
                return null;
            }
            @Override
            public void onPostExecute(String result){
                CTools.hideProgressBar(menuItems, mMenu);
                callBack.OnDone(categories);
            }
        });
    }
    private interface OnGetByCategory{
        void OnDone(ArrayList<Category> categories);
    }

    /**
     * Draws the category report in the chart type chosen by "defaultDashboardGraph": 0 for bar, 1
     * for pie, anything else for horizontal bar. All three charts are hidden first, so only the
     * chosen one shows.
     */
    private void  showByCategoryReport(){
        getByCategory(new OnGetByCategory() {
            @Override
            public void OnDone(ArrayList<Category> categories) {
                if (getView() == null) return;
                int graphType = getConfig().GetInteger("defaultDashboardGraph", 0);
                BarChart bcGraph = (BarChart) getView().findViewById(R.id.bcGraph);
                bcGraph.setVisibility(View.GONE);
                PieChart pcGraph = (PieChart) getView().findViewById(R.id.pcGraph);
                pcGraph.setVisibility(View.GONE);
                HorizontalBarChart hbcGraph = (HorizontalBarChart) getView().findViewById(R.id.hbcGraph);
                hbcGraph.setVisibility(View.GONE);
                CChart chart;
                switch (graphType){
                    case 0:
                        bcGraph.setVisibility(View.VISIBLE);
                        chart = new CChart(getView().getContext(), bcGraph);
                        break;
                    case 1:
                        pcGraph.setVisibility(View.VISIBLE);
                        chart = new CChart(getView().getContext(), pcGraph);
                        break;
                    default:
                        hbcGraph.setVisibility(View.VISIBLE);
                        chart = new CChart(getView().getContext(), hbcGraph);
                        break;
                }
                // totalPaid and values are filled together and skip categories with nothing paid,
                // so a chart entry's index is also the index of its amount in totalPaid. For
                // example, paid totals of 0, 50 and 20 give two entries, and tapping the second
                // shows 20.
                final ArrayList<Double> totalPaid = new ArrayList<>();
                final ArrayList<CChart.CValues> values = new ArrayList<>();
                for(int i=0;i< categories.size();i++){
                    if(categories.get(i).totalPaid > 0){
                        totalPaid.add(categories.get(i).totalPaid);
                        // Color.parseColor throws IllegalArgumentException when a category's
                        // colour string cannot be parsed.
                        values.add(new CChart.CValues(categories.get(i).description, (float) categories.get(i).totalPaid, Color.parseColor(categories.get(i).color)));
                    }
                }
                // Once any category has a paid total the graph replaces the no-data panel.
                // Clearing the first-time flag makes later initialize calls skip the empty state.
                if(values.size() > 0) {
                    LinearLayout llGraphLayout = (LinearLayout) getView().findViewById(R.id.llGraphLayout);
                    llGraphLayout.setVisibility(View.VISIBLE);
                    llNoDataAvailable.setVisibility(View.GONE);
                    getConfig().SetSettings("defaultDashboardIsFirstTime", false);

                }

                SpannableString title = new SpannableString("Category Summary");
                // setData runs even with no values; the graph layout then stays as initialize left
                // it.
                chart.setData(title, values, true, new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                        if(!totalPaid.isEmpty()) {
                            YELDialogs.ShowDialog(getView().getContext(), "Total Amount", doubleToCurrency(totalPaid.get(entry.getXIndex())), null);
                        }
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });
            }
        });
    }
    /**
     * Indices 0 to 4 are refreshed, but refreshBoxDisplay only updates views for 1 to 3, and each
     * call starts its own pair of background tasks. The category report starts without waiting for
     * the boxes.
     */
    private void refreshAll(){
        for (int i=0; i<5; i++){
            refreshBoxDisplay(i);
        }
        showByCategoryReport();

    }
    private void setupEmptyGraph(){
        llNoDataAvailable.setVisibility(View.VISIBLE);
    }

    /**
     * Settings are read before the boxes are wired, because accountType is part of every box's
     * settings key that the refreshes read.
     */
    private void initialize(Bundle savedInstanceState){


        defaultType = getConfig().GetInteger("defaultType", 0);
        String[] accountTypes = getResources().getStringArray(R.array.AccountType);
        accountType = accountTypes[defaultType];

        llNoDataAvailable = (LinearLayout) getView().findViewById(R.id.llNoDataAvailable);
        boolean isFirstTime = getConfig().GetBoolean("defaultDashboardIsFirstTime", true);

        // Until a paid category has been seen, the graph layout is hidden and the no-data panel is
        // shown; showByCategoryReport clears the flag.
        if(isFirstTime){
            LinearLayout llGraphLayout = (LinearLayout) getView().findViewById(R.id.llGraphLayout);
            llGraphLayout.setVisibility(View.GONE);
            setupEmptyGraph();
        }else{
            llNoDataAvailable.setVisibility(View.GONE);
        }

        TextView tvPaidBills = (TextView) getView().findViewById(R.id.tvPaidBills);

        // Account type 0 gets the paid-bills wording; any other type gets the received-amount
        // wording.
        if(defaultType == 0){
            tvPaidBills.setText("Summary of " + getView().getResources().getString(R.string.str_paid) + " Bills");
        }else{
            tvPaidBills.setText("Summary of Amount " + getView().getResources().getString(R.string.str_received));
        }

        LinearLayout llBox1 = (LinearLayout) getView().findViewById(R.id.llBox1);
        // Boxes are numbered from 1 to match the settings keys and the cases in refreshBoxDisplay.
        llBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(1);
            }
        });

        LinearLayout llBox2 = (LinearLayout) getView().findViewById(R.id.llBox2);
        llBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(2);
            }
        });
        LinearLayout llBox3 = (LinearLayout) getView().findViewById(R.id.llBox3);
        llBox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(3);
            }
        });

        refreshAll();
    }

}
