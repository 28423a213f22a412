/*
 * Shows one of five money reports as a chart for a month the user picks, using settings keys for
 * the month, the report type, the graph type and the account type. initialize fills the two labels
 * from those settings and calls refreshDisplay, which maps the report type to a show method. Each
 * show method calls a get method that loads figures in a YELAsyncTasks background task and hands
 * them back on completion for drawing. The month and report-type dialogs save the new choice and
 * call refreshDisplay again. mMenu and menuItems, captured when the options menu is built, are
 * read by every load to show and hide progress.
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
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps no report data between loads; each refresh reads its settings again and rebuilds the chart
 * from newly loaded figures.
 */
public class ReportingFragment extends SmartBillsReminderFragment {

    /**
     * Both labels are found in initialize and rewritten by the selection dialogs, so they hold the
     * current month and report type names.
     */
    TextView tvMonth;
    TextView tvReportType;

    public ReportingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not get onCreateOptionsMenu, and mMenu and
        // menuItems would never be set for the progress calls made by the loads.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reporting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By now onCreateView has returned the inflated layout, so getView() can find the labels
        // and chart views that initialize needs.
        initialize(savedInstanceState);
    }

    /**
     * Set only in onCreateOptionsMenu and read by the three background loads around each query, so
     * a load starting before the menu exists sees them unset.
     */
    Menu mMenu;
    ArrayList<Integer> menuItems;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        mMenu=menu;
        menuItems = new ArrayList<>();
        // The list holds the single action_graph id and is the same list every load passes back to
        // CTools.hideProgressBar when it completes.
        menuItems.add(R.id.action_graph);

        CTools.hideProgressBar(menuItems,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns 13 labels: positions 0 to 11 are month names formatted in the default locale,
     * matching the zero-based Calendar.MONTH values, and position 12 is the this-year string. A
     * stored month index therefore ranges over 0 to 12.
     */
    private ArrayList<String> getMonthSelection(){
        ArrayList<String> data = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        // start from the first day so short months do not roll over
        cal.set(Calendar.DAY_OF_MONTH,1);
        // Each pass moves the same calendar to month i; with the day pinned to 1, i = 1 gives a
        // February date even when today is the 31st.
        for(int i=0; i<12;i++){
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM");
            cal.set(Calendar.MONTH,i);
            data.add(sdf.format(cal.getTime()));
        }
        // Appended last so it takes index 12, right after December at 11; the same index is saved
        // and passed to the data access calls.
        data.add(getView().getContext().getResources().getString(R.string.str_this_year));
        return data;
    }
    /**
     * Opens a radio list over getMonthSelection, preselecting the saved month or, when none is
     * saved, the current one; in May Calendar.MONTH is 4, so "May" is checked.
     */
    private void showDateSelection(){

        final ArrayList<String> data = getMonthSelection();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int index = getConfig().GetInteger("defaultReportingMonth",cal.get(Calendar.MONTH));

        YELMenu.showPopupRadioButtons(getView().getContext(),
                "Select Month",data,index,new YELMenu.OnShowPopupRadioSelection() {
                    @Override
                    public boolean onSelectionClick(DialogInterface dialog, int which) {
                        return false;
                    }

                    @Override
                    public boolean onOKClicked(DialogInterface dialog, int index) {
                        // data is the same 13-entry list the dialog displayed, so the chosen index
                        // maps straight to its label; the index is saved before refreshDisplay so
                        // the new load reads it.
                        tvMonth.setText(data.get(index));
                        getConfig().SetSettings("defaultReportingMonth",index);
                        refreshDisplay();
                        return false;
                    }

                    @Override
                    public boolean onCancelClicked(DialogInterface dialog) {
                        return false;
                    }
                });

    }

    /**
     * Copies the ReportingType string array into a list because the popup takes a list, and
     * preselects the saved report type, 0 by default.
     */
    private void showReportTypeSelection(){

        String[] option = getResources().getStringArray(R.array.ReportingType);
        final ArrayList<String> items = new ArrayList<>();
        for(int i=0; i<option.length; i++) items.add(option[i]);

        int reportingTypeIndex=getConfig().GetInteger("defaultReportingType",0);
        YELMenu.showPopupRadioButtons(getView().getContext(), "Reporting Type", items, reportingTypeIndex, new YELMenu.OnShowPopupRadioSelection() {
            @Override
            public boolean onSelectionClick(DialogInterface dialog, int which) {
                return false;
            }

            @Override
            public boolean onOKClicked(DialogInterface dialog, int which) {

                // The label update, the save and the refresh follow the same order as in the month
                // dialog, since refreshDisplay reads defaultReportingType back from settings.
                tvReportType.setText(option[which]);
                getConfig().SetSettings("defaultReportingType",which);

                refreshDisplay();
                return false;
            }

            @Override
            public boolean onCancelClicked(DialogInterface dialog) {
                return false;
            }
        });

    }
    // Category
    private interface OnGetByCategory{
        /**
         * Callback through which getByCategory hands its loaded list to the drawing code, called
         * only when the fragment still has a view.
         */
        public void OnDone(ArrayList<Category> categories);
    }

    /**
     * Orders categories by totalPaid ascending: totals 10 and 20 give -1, equal totals give 0. The
     * top-five report wraps it in Collections.reverseOrder to get the largest first.
     */
    public final class CategoryComparator implements Comparator<Category> {
        @Override
        public int compare(Category lhs, Category rhs) {
            return lhs.totalPaid < rhs.totalPaid ? -1 : (lhs.totalPaid == rhs.totalPaid ? 0 : 1);
        }
    }


    /**
     * Runs the category query in a background task and calls back with the result; the progress
     * indicator is shown before the query and hidden after it, whether or not a view remains.
     */
    private void getByCategory(final OnGetByCategory onGetByCategory){

        YELAsyncTasks.executeSimpleAsyncTask(getView().getContext(), "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {
            // Field of the task object so the list filled in onDoInBackground is still there when
            // onPostExecute runs.
            ArrayList<Category> categories;
            @Override
            public void onPreExecute() {
                CTools.showProgressBar(mMenu);
                categories= new ArrayList<>();
            }

            @Override
            public String onDoInBackground(String... strings) {

                // The account type index selects a label from the AccountType array, and that
                // label, not the index, is passed to the query along with the month index 0 to 12.
                int defaultType=getConfig().GetInteger("defaultType",0);
                String[] option = getResources().getStringArray(R.array.AccountType);

                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                int index = getConfig().GetInteger("defaultReportingMonth",cal.get(Calendar.MONTH));

                // Replaces the empty list made in onPreExecute with the list the data access
                // returns.
                categories = getCategoryDataAccess().getCategoriesByMonth(option[defaultType],index);
                return null;
            }

            @Override
            public void onPostExecute(String response) {
                CTools.hideProgressBar(menuItems,mMenu);
                // The reports page was left while loading: there is no view to draw on.
                if (getView() == null) return;
                onGetByCategory.OnDone(categories);

            }
        });

    }
    /**
     * Draws at most the five categories with the largest positive totalPaid for the chosen month
     * and account type.
     */
    private void showByCategoryTop5Report(){
        getByCategory(new OnGetByCategory() {
            @Override
            public void OnDone(final ArrayList<Category> categories) {

                // Every show method repeats this step: hide all three charts, then show one and
                // wrap it in a CChart according to the saved graph type.
                int graphType = getConfig().GetInteger("defaultReportingGraph",0);

                BarChart bcGraph = (BarChart)getView().findViewById(R.id.bcGraph);
                bcGraph.setVisibility(View.GONE);
                PieChart pcGraph = (PieChart) getView().findViewById(R.id.pcGraph);
                pcGraph.setVisibility(View.GONE);
                HorizontalBarChart hbcGraph = (HorizontalBarChart)getView().findViewById(R.id.hbcGraph);
                hbcGraph.setVisibility(View.GONE);

                final CChart pcChart;
                // 0 picks the vertical bar chart, 1 the pie chart, and any other value, negative
                // ones included, the horizontal bar chart.
                switch (graphType){
                    case 0:
                        bcGraph.setVisibility(View.VISIBLE);
                        pcChart=new CChart(getView().getContext(),bcGraph);
                        break;

                    case 1:
                        pcGraph.setVisibility(View.VISIBLE);
                        pcChart=new CChart(getView().getContext(),pcGraph);
                        break;
                    default:
                        hbcGraph.setVisibility(View.VISIBLE);
                        pcChart=new CChart(getView().getContext(),hbcGraph);
                        break;
                }
                // remove all the categories with zero values
                for(Iterator<Category> iter = categories.iterator(); iter.hasNext(); ) {
                    Category catValue = iter.next();
                    if(catValue.totalPaid<=0) {
                        iter.remove();
                    }
                }

                CategoryComparator myComparator = new CategoryComparator();
                // Sorting happens after zero totals are removed, so with totals 80, 50, 30, 20, 10
                // and 5 left, the loop below keeps 80 through 10 and drops 5.
                Collections.sort(categories, Collections.reverseOrder(myComparator));

                // totalPaid is filled in step with values, so the x index of a tapped chart entry
                // is also the index of its exact double amount in this list.
                final ArrayList<Double> totalPaid = new ArrayList<Double>();
                final ArrayList<CChart.CValues> values=new ArrayList<>();
                int counter=0;
                // Categories are sorted descending by totalPaid, so this keeps the five largest
                // totals; with fewer than five left, all of them are kept.
                for(int i=0; i<categories.size() && counter<5;i++){
                    // Zero and negative totals were already removed above.
                    if(categories.get(i).totalPaid>0){
                        totalPaid.add(categories.get(i).totalPaid);
                        // Color.parseColor throws IllegalArgumentException when the category's
                        // color string cannot be parsed, which would stop the chart from being
                        // drawn.
                        values.add(new CChart.CValues(categories.get(i).description,(float)categories.get(i).totalPaid, Color.parseColor(categories.get(i).color)));
                        counter++;
                    }
                }

                SpannableString str = new SpannableString("Category Summary");
                // The tap listener reads the captured totalPaid list, so the dialog shows the
                // unrounded double rather than the float given to the chart.
                pcChart.setData(str,values,true,new OnChartValueSelectedListener() {

                    @Override
                    public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {

                        // getXIndex() is used as a position in totalPaid, which depends on both
                        // lists having been built together in the same order.
                        YELDialogs.ShowDialog(getView().getContext(), "Total Amount", doubleToCurrency(totalPaid.get(entry.getXIndex())), null);

                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });
            }


        });


    }
    /**
     * Draws every category with a positive total in the order the query returns, without sorting
     * or a count limit.
     */
    private void showByCategoryReport(){

        getByCategory(new OnGetByCategory() {
            @Override
            public void OnDone(final ArrayList<Category> categories) {

                int graphType = getConfig().GetInteger("defaultReportingGraph",0);

                BarChart bcGraph = (BarChart)getView().findViewById(R.id.bcGraph);
                bcGraph.setVisibility(View.GONE);
                PieChart pcGraph = (PieChart) getView().findViewById(R.id.pcGraph);
                pcGraph.setVisibility(View.GONE);
                HorizontalBarChart hbcGraph = (HorizontalBarChart)getView().findViewById(R.id.hbcGraph);
                hbcGraph.setVisibility(View.GONE);

                final CChart pcChart;
                switch (graphType){
                    case 0:
                        bcGraph.setVisibility(View.VISIBLE);
                        pcChart=new CChart(getView().getContext(),bcGraph);
                        break;

                    case 1:
                        pcGraph.setVisibility(View.VISIBLE);
                        pcChart=new CChart(getView().getContext(),pcGraph);
                        break;
                    default:
                        hbcGraph.setVisibility(View.VISIBLE);
                        pcChart=new CChart(getView().getContext(),hbcGraph);
                        break;
                }


                final ArrayList<Double> totalPaid = new ArrayList<Double>();
                final ArrayList<CChart.CValues> values=new ArrayList<>();
                // Skipping totals of zero or less in both lists together keeps chart positions and
                // amount positions the same: totals 0, 40, 25 give entries 40 at 0 and 25 at 1.
                for(int i=0; i<categories.size();i++){
                    if(categories.get(i).totalPaid>0){
                        totalPaid.add(categories.get(i).totalPaid);
                        values.add(new CChart.CValues(categories.get(i).description,(float)categories.get(i).totalPaid, Color.parseColor(categories.get(i).color)));
                    }
                }

                SpannableString str = new SpannableString("Category Summary");
                pcChart.setData(str,values,true,new OnChartValueSelectedListener() {

                    @Override
                    public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                        // With no positive totals the list is empty, and this check stops get()
                        // from being called on it.
                        if(!totalPaid.isEmpty())
                            YELDialogs.ShowDialog(getView().getContext(), "Total Amount", doubleToCurrency(totalPaid.get(entry.getXIndex())), null);

                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });
            }


        });


    }

    // Get total amount and total paid for the selected month
    private interface OnGetBillsAndPayments{
        /**
         * Callback for getBillsAndPayments, receiving the month's total amount and total paid for
         * the current account type.
         */
        public void OnDone(double totalAmount, double totalPaid);
    }
    /**
     * Two queries for the same account type label and month feed both the bills-versus-paid and
     * balance reports, so the two reports show matching figures for one setting.
     */
    private void getBillsAndPayments(final OnGetBillsAndPayments onGetBillsAndPayments){

        YELAsyncTasks.executeSimpleAsyncTask(getView().getContext(), "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {

            // Held on the task object so the background step can set them and onPostExecute can
            // pass them on; both stay 0 if the queries are never reached.
            double totalAmount=0, totalPaid=0;

            @Override
            public void onPreExecute() {
                CTools.showProgressBar(mMenu);
            }

            @Override
            public String onDoInBackground(String... strings) {

                int defaultType=getConfig().GetInteger("defaultType",0);
                String[] option = getResources().getStringArray(R.array.AccountType);

                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                int index = getConfig().GetInteger("defaultReportingMonth",cal.get(Calendar.MONTH));

                // The total comes from the reminder data and the paid amount from the payment
                // data, each filtered by the same type label and month index.
                totalAmount = getReminderDataAccess().getTotalAmountByTypeAndMonth(option[defaultType],index);
                totalPaid = getPaymentDataAccess().getTotalAmountByTypeAndMonth(option[defaultType],index);

                return null;
            }

            @Override
            public void onPostExecute(String response) {
                CTools.hideProgressBar(menuItems,mMenu);
                // The callback touches the fragment's view, so it is skipped once the view has
                // been destroyed, after the progress indicator is hidden.
                if (getView() == null) return;
                onGetBillsAndPayments.OnDone(totalAmount, totalPaid);

            }
        });



    }
    /**
     * Draws two entries, the total amount in red and the paid or received total in green, in that
     * order.
     */
    private void showByBillsVsPaid(){

        getBillsAndPayments(new OnGetBillsAndPayments() {
            @Override
            public void OnDone(double totalAmount, double totalReceived) {

                int graphType = getConfig().GetInteger("defaultReportingGraph",0);

                BarChart bcGraph = (BarChart)getView().findViewById(R.id.bcGraph);
                bcGraph.setVisibility(View.GONE);
                PieChart pcGraph = (PieChart) getView().findViewById(R.id.pcGraph);
                pcGraph.setVisibility(View.GONE);
                HorizontalBarChart hbcGraph = (HorizontalBarChart)getView().findViewById(R.id.hbcGraph);
                hbcGraph.setVisibility(View.GONE);

                final CChart pcChart;
                switch (graphType){
                    case 0:
                        bcGraph.setVisibility(View.VISIBLE);
                        pcChart=new CChart(getView().getContext(),bcGraph);
                        break;

                    case 1:
                        pcGraph.setVisibility(View.VISIBLE);
                        pcChart=new CChart(getView().getContext(),pcGraph);
                        break;
                    default:
                        hbcGraph.setVisibility(View.VISIBLE);
                        pcChart=new CChart(getView().getContext(),hbcGraph);
                        break;
                }


                int defaultType=getConfig().GetInteger("defaultType",0);
                String[] option = getResources().getStringArray(R.array.AccountType);
                String strReceived = getView().getResources().getString(R.string.str_received);
                // Index 0 of the account type array gets the paid label; every other index keeps
                // the received label.
                if(defaultType==0) strReceived = getView().getResources().getString(R.string.str_paid);

                final ArrayList<Double> amount = new ArrayList<Double>();

                final ArrayList<CChart.CValues> values= new ArrayList<>();

                // Total amount
                amount.add(totalAmount);
                // Entry 0 is the total and entry 1 the paid amount, in both amount and values, so
                // a tapped x index picks the matching amount.
                values.add(new CChart.CValues(getView().getResources().getString(R.string.str_alerts_total)+" "+option[defaultType],(float)totalAmount, Color.RED));

                // Total alerts paid
                amount.add(totalReceived);
                values.add(new CChart.CValues(getView().getResources().getString(R.string.str_alerts_total)+" "+strReceived,(float)totalReceived, Color.GREEN));

                SpannableString str = new SpannableString("");
                pcChart.setData(str,values,true,new OnChartValueSelectedListener() {

                    @Override
                    public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                        // Looks up the tapped entry's amount by x index, which is 0 or 1 here
                        // since exactly two entries are added.
                        YELDialogs.ShowDialog(getView().getContext(), "Total Amount", doubleToCurrency(amount.get(entry.getXIndex())), null);

                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });
            }

        });
    }

    /**
     * Draws the outstanding balance next to the paid total, both built from the same two figures
     * as the bills-versus-paid report.
     */
    private void showByBalanceSummary(){

        getBillsAndPayments(new OnGetBillsAndPayments() {
            @Override
            public void OnDone(double totalAmount, double totalPaid) {

                int graphType = getConfig().GetInteger("defaultReportingGraph",0);

                BarChart bcGraph = (BarChart)getView().findViewById(R.id.bcGraph);
                bcGraph.setVisibility(View.GONE);
                PieChart pcGraph = (PieChart) getView().findViewById(R.id.pcGraph);
                pcGraph.setVisibility(View.GONE);
                HorizontalBarChart hbcGraph = (HorizontalBarChart)getView().findViewById(R.id.hbcGraph);
                hbcGraph.setVisibility(View.GONE);

                final CChart pcChart;
                switch (graphType){
                    case 0:
                        bcGraph.setVisibility(View.VISIBLE);
                        pcChart=new CChart(getView().getContext(),bcGraph);
                        break;

                    case 1:
                        pcGraph.setVisibility(View.VISIBLE);
                        pcChart=new CChart(getView().getContext(),pcGraph);
                        break;
                    default:
                        hbcGraph.setVisibility(View.VISIBLE);
                        pcChart=new CChart(getView().getContext(),hbcGraph);
                        break;
                }


                int defaultType=getConfig().GetInteger("defaultType",0);
                String[] option = getResources().getStringArray(R.array.AccountType);
                String strReceived = getView().getResources().getString(R.string.str_received);
                if(defaultType==0) strReceived = getView().getResources().getString(R.string.str_paid);

                final ArrayList<Double> amount = new ArrayList<Double>();

                final ArrayList<CChart.CValues> values= new ArrayList<>();

                // Balance
                amount.add(totalAmount-totalPaid);
                // Balance is total minus paid, e.g. 500 - 320 = 180; nothing clamps it, so paying
                // 400 against 300 gives -100. Both entries pass null for the color, unlike the
                // other reports.
                values.add(new CChart.CValues(option[defaultType]+" "+getView().getResources().getString(R.string.str_balance),(float)(totalAmount-totalPaid), null));

                // Total alerts paid
                amount.add(totalPaid);
                values.add(new CChart.CValues(getView().getResources().getString(R.string.str_alerts_total)+" "+strReceived,(float)totalPaid, null));

                SpannableString str = new SpannableString("Summary Balance");
                // Unlike the category and bills reports, this one passes false as the third
                // argument to setData.
                pcChart.setData(str,values,false,new OnChartValueSelectedListener() {

                    @Override
                    public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                        YELDialogs.ShowDialog(getView().getContext(), "Total Amount", doubleToCurrency(amount.get(entry.getXIndex())), null);

                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });
            }

        });
    }

    // Get monthly dues
    private interface OnGetMontlyDues{
        /**
         * Callback for getMonthlyDues; each map in the list is one row of the result.
         */
        public void OnDone(ArrayList<HashMap<String, Object>> dues);
    }
    /**
     * Loads the dues rows in the background for the saved account type and month, following the
     * same progress and view-check steps as the other two loaders.
     */
    private void getMonthlyDues(final OnGetMontlyDues onGetMontlyDues){

        YELAsyncTasks.executeSimpleAsyncTask(getView().getContext(), "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {

            // Starts as an empty list, so the callback gets an empty list, not null, if the query
            // line is never reached.
            ArrayList<HashMap<String, Object>> dues= new ArrayList<>();
            @Override
            public void onPreExecute() {
                CTools.showProgressBar(mMenu);
            }

            @Override
            public String onDoInBackground(String... strings) {

                int defaultType=getConfig().GetInteger("defaultType",0);
                String[] option = getResources().getStringArray(R.array.AccountType);

                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                int index = getConfig().GetInteger("defaultReportingMonth",cal.get(Calendar.MONTH));

                // The returned list replaces the initial one; the drawing code reads "month" and
                // "totalPaid" from each map.
                dues = getReminderDataAccess().getMonthlyDues(option[defaultType],index);

                return null;
            }

            @Override
            public void onPostExecute(String response) {
                CTools.hideProgressBar(menuItems,mMenu);
                // Like the other loaders, the progress indicator is hidden before this check so it
                // never stays visible after the view is gone.
                if (getView() == null) return;
                onGetMontlyDues.OnDone(dues);

            }
        });



    }
    /**
     * Draws one entry per dues row whose amount is positive, labelled with the row's month string.
     */
    private void showByMonthlyDues(){

        getMonthlyDues(new OnGetMontlyDues() {
            @Override
            public void OnDone(ArrayList<HashMap<String, Object>> dues) {

                int graphType = getConfig().GetInteger("defaultReportingGraph",0);

                BarChart bcGraph = (BarChart)getView().findViewById(R.id.bcGraph);
                bcGraph.setVisibility(View.GONE);
                PieChart pcGraph = (PieChart) getView().findViewById(R.id.pcGraph);
                pcGraph.setVisibility(View.GONE);
                HorizontalBarChart hbcGraph = (HorizontalBarChart)getView().findViewById(R.id.hbcGraph);
                hbcGraph.setVisibility(View.GONE);

                final CChart pcChart;
                switch (graphType){
                    case 0:
                        bcGraph.setVisibility(View.VISIBLE);
                        pcChart=new CChart(getView().getContext(),bcGraph);
                        break;

                    case 1:
                        pcGraph.setVisibility(View.VISIBLE);
                        pcChart=new CChart(getView().getContext(),pcGraph);
                        break;
                    default:
                        hbcGraph.setVisibility(View.VISIBLE);
                        pcChart=new CChart(getView().getContext(),hbcGraph);
                        break;
                }


                int defaultType=getConfig().GetInteger("defaultType",0);
                String[] option = getResources().getStringArray(R.array.AccountType);
                String strReceived = getView().getResources().getString(R.string.str_received);
                if(defaultType==0) strReceived = getView().getResources().getString(R.string.str_paid);

                final ArrayList<Double> totalPaid = new ArrayList<Double>();

                final ArrayList<CChart.CValues> values= new ArrayList<>();

                // The casts need "month" to hold a String and "totalPaid" a Double; a missing
                // totalPaid gives null, and unboxing it throws NullPointerException.
                for(int i=0;i<dues.size();i++){
                    String month = (String)dues.get(i).get("month");
                    double amount=(Double)dues.get(i).get("totalPaid");
                    // Rows of zero or less are left out of both lists together, so entry x indexes
                    // still line up with the amounts in totalPaid.
                    if(amount>0){
                        totalPaid.add(amount);
                        // Passes 0 as the color, where the other reports pass a parsed color, a
                        // named color or null.
                        values.add(new CChart.CValues(month, (float) amount, 0));
                    }
                }

                SpannableString str = new SpannableString("");
                pcChart.setData(str,values,false,new OnChartValueSelectedListener() {

                    @Override
                    public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                        // Shows the full double amount of the tapped month, looked up by the
                        // entry's x index.
                        YELDialogs.ShowDialog(getView().getContext(), "Total Amount", doubleToCurrency(totalPaid.get(entry.getXIndex())), null);

                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });
            }

        });
    }

    /**
     * Maps the saved report type to its report: 0 all categories, 1 top five categories, 2 bills
     * versus paid, 3 balance summary, 4 monthly dues. Any other value draws nothing and leaves the
     * charts as they were.
     */
    private void refreshDisplay(){

        String[] option = getResources().getStringArray(R.array.ReportingType);
        int reportingTypeIndex=getConfig().GetInteger("defaultReportingType",0);
        switch (reportingTypeIndex){
            case 0:
                showByCategoryReport();
                break;
            case 1:
                showByCategoryTop5Report();
                break;
            case 2:
                showByBillsVsPaid();
                break;
            case 3:
                showByBalanceSummary();
                break;
            case 4:
                showByMonthlyDues();
                break;
            default:break;
        }

    }
    /**
     * Fills both labels from settings, wires their click listeners, and draws the first report; it
     * needs the view, which onActivityCreated provides.
     */
    private void initialize(Bundle savedInstanceState){

        tvMonth = (TextView)getView().findViewById(R.id.tvMonth);
        final ArrayList<String> data = getMonthSelection();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Same default as the dialogs and loaders: with no saved month, the current calendar month
        // is used, so all of them agree on the first run.
        int index = getConfig().GetInteger("defaultReportingMonth",cal.get(Calendar.MONTH));
        // Assumes the stored index is 0 to 12, the range the month dialog can save; anything else
        // would make get() throw IndexOutOfBoundsException.
        tvMonth.setText(data.get(index));
        tvMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateSelection();
            }
        });

        tvReportType = (TextView)getView().findViewById(R.id.tvReportType);
        int reportingTypeIndex=getConfig().GetInteger("defaultReportingType",0);
        // Reads the label through CTools with the same index the report dialog saves and
        // preselects, defaulting to 0.
        String reportingType = CTools.getValueFromResourceArray(getView(),R.array.ReportingType, reportingTypeIndex);

        tvReportType.setText(reportingType);
        tvReportType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportTypeSelection();
            }
        });

        // Runs last, after both labels are set, so the first chart matches what the labels show.
        refreshDisplay();
    }
}
