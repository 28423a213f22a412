/*
 * Drives a home-screen widget that shows payable reminder totals in several boxes. On update,
 * every box of every widget is first pushed in a loading state. The payables due up to the end of
 * next month are then fetched once in an async task. Each box then runs its own async task that
 * filters those reminders by the category saved for that box and widget. Each result redraws its
 * box and wires a tap broadcast. When that broadcast comes back to onReceive, it opens the
 * box-selection activity for that widget and box.
 */
package com.zalratra.smartmoneyreminder.classes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.activity.WidgetBoxSelectionPayableActivity;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * One RemoteViews per widget carries the state of all its boxes, and the whole of it is pushed to
 * the widget after each change.
 */
public class CSingleRowPayableWidgetProvider extends AppWidgetProvider {

    /**
     * Extra keys shared with the selection activity; the activity reads the widget id and box
     * number under these names.
     */
    public static final String EXTRA_WIDGET_ID = "widgetId";
    public static final String EXTRA_WHICH_BOX = "whichBox";

    /**
     * Prefixes of the per-box click actions: the action string is the prefix followed by the
     * decimal widget id, for example "Box3" + 42 gives "Box342".
     */
    public static final String BOX1 = "Box1";
    public static final String BOX2 = "Box2";
    public static final String BOX3 = "Box3";
    public static final String BOX4 = "Box4";
    public static final String BOX5 = "Box5";
    public static final String BOX6 = "Box6";

    /**
     * Handles both the framework broadcasts and the box click broadcasts built in refreshDisplay;
     * only actions starting with a box prefix open the popup.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget actions, such as update, to onUpdate; box
        // click actions fall through to the checks below.
        super.onReceive(context, intent);

        int widgetId;
        String mAction = intent.getAction();

        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
        // context, not from an activity.
        Intent popupWidget = new Intent(context, WidgetBoxSelectionPayableActivity.class);
        popupWidget.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Each branch tests one box prefix, then strips it to recover the widget id.
        if (intent.getAction().startsWith(BOX1)) {
            // The suffix must be a plain decimal widget id, otherwise parseInt throws; for example
            // "Box1" + "17" gives 17.
            widgetId = Integer.parseInt(mAction.substring(BOX1.length()));
            // start popup window
            popupWidget.putExtra(EXTRA_WIDGET_ID, widgetId);
            // The box number passed on is the literal 1–3 of the matched branch, not a value read
            // from the intent extras.
            popupWidget.putExtra(EXTRA_WHICH_BOX, 1);
            context.startActivity(popupWidget);
        } else if (intent.getAction().startsWith(BOX2)) {
            widgetId = Integer.parseInt(mAction.substring(BOX2.length()));
            // start popup window
            popupWidget.putExtra(EXTRA_WIDGET_ID, widgetId);
            popupWidget.putExtra(EXTRA_WHICH_BOX, 2);
            context.startActivity(popupWidget);
        } else if (intent.getAction().startsWith(BOX3)) {
            widgetId = Integer.parseInt(mAction.substring(BOX3.length()));
            // start popup window
            popupWidget.putExtra(EXTRA_WIDGET_ID, widgetId);
            popupWidget.putExtra(EXTRA_WHICH_BOX, 3);
            context.startActivity(popupWidget);
        }

    }

    /**
     * Every framework update request goes through the same path, passing null for the unused last
     * argument.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context, appWidgetManager, appWidgetIds, null);
    }

    /**
     * Puts one box into its loading state and pushes the shared views for that widget at once, so
     * the spinner shows while the async work runs.
     */
    private void setupDisplay(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int whichBox, int widgetId) {
        switch (whichBox) {
            case 1:
                // The count view is hidden and the progress bar is shown in its place;
                // refreshDisplay later reverses both.
                views.setViewVisibility(R.id.tvBox1Value, View.GONE);
                views.setViewVisibility(R.id.pbBox1, View.VISIBLE);
                views.setTextViewText(R.id.tvBox1Amount, "0.00");
                views.setTextViewText(R.id.tvBox1Title, context.getResources().getString(R.string.str_Loading));
                break;
            case 2:
                views.setViewVisibility(R.id.tvBox2Value, View.GONE);
                views.setViewVisibility(R.id.pbBox2, View.VISIBLE);
                views.setTextViewText(R.id.tvBox2Amount, "0.00");
                views.setTextViewText(R.id.tvBox2Title, context.getResources().getString(R.string.str_Loading));
                break;
            case 3:
                views.setViewVisibility(R.id.tvBox3Value, View.GONE);
                views.setViewVisibility(R.id.pbBox3, View.VISIBLE);
                views.setTextViewText(R.id.tvBox3Amount, "0.00");
                views.setTextViewText(R.id.tvBox3Title, context.getResources().getString(R.string.str_Loading));
                break;
            default:
                break;
        }

        // Runs for every box number, including ones with no case above, so the shared views are
        // pushed on each call.
        appWidgetManager.updateAppWidget(widgetId, views);

    }

    /**
     * Writes one box's finished result into the widget's views, attaches its tap handler, and
     * pushes the whole views object for the widget.
     */
    private void refreshDisplay(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int whichBox, int[] appWidgetIds, int widgetId,
                                String title, int totalNumber, Double totalAmount) {
        // The application object supplies the currency formatting used for the amount.
        SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) context.getApplicationContext();
        switch (whichBox) {
            case 1:
                views.setTextViewText(R.id.tvBox1Title, title);
                views.setTextViewText(R.id.tvBox1Value, String.valueOf(totalNumber));
                // The total is an unformatted double until here; doubleToCurrency turns it into
                // the display text.
                views.setTextViewText(R.id.tvBox1Amount, app.doubleToCurrency(totalAmount));
                views.setViewVisibility(R.id.tvBox1Value, View.VISIBLE);
                views.setViewVisibility(R.id.pbBox1, View.GONE);

                // for a complete list of valid broadcast intents, please see the Intent reference docs
                Intent intent1 = new Intent(context, CSingleRowPayableWidgetProvider.class);
                // A later setAction replaces this one, so the broadcast's effective action is the
                // box prefix plus the widget id that onReceive parses.
                intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                intent1.putExtra(CSingleRowPayableWidgetProvider.EXTRA_WHICH_BOX, whichBox);
                intent1.putExtra(CSingleRowPayableWidgetProvider.EXTRA_WIDGET_ID, widgetId);
                // This action is what onReceive matches by prefix. Intents with different actions
                // are not equal, so each box and widget gets its own PendingIntent even though the
                // request code is always 0.
                intent1.setAction(BOX1 + String.valueOf(widgetId));

                PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, intent1, 0);

                // Both the box container and its count text get the same handler, so a tap on
                // either opens the selection popup.
                views.setOnClickPendingIntent(R.id.llBox1, pendingIntent1);

                views.setOnClickPendingIntent(R.id.tvBox1Value, pendingIntent1);

                break;
            // Same as box 1, using box 2's views and the "Box2" action prefix.
            case 2:
                views.setTextViewText(R.id.tvBox2Title, title);
                views.setTextViewText(R.id.tvBox2Value, String.valueOf(totalNumber));
                views.setTextViewText(R.id.tvBox2Amount, app.doubleToCurrency(totalAmount));
                views.setViewVisibility(R.id.tvBox2Value, View.VISIBLE);
                views.setViewVisibility(R.id.pbBox2, View.GONE);

                // for a complete list of valid broadcast intents, please see the Intent reference docs
                Intent intent2 = new Intent(context, CSingleRowPayableWidgetProvider.class);
                intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                intent2.putExtra(CSingleRowPayableWidgetProvider.EXTRA_WHICH_BOX, whichBox);
                intent2.putExtra(CSingleRowPayableWidgetProvider.EXTRA_WIDGET_ID, widgetId);
                intent2.setAction(BOX2 + String.valueOf(widgetId));

                PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent2, 0);

                views.setOnClickPendingIntent(R.id.llBox2, pendingIntent2);

                views.setOnClickPendingIntent(R.id.tvBox2Value, pendingIntent2);

                break;
            // Same as box 1, using box 3's views and the "Box3" action prefix.
            case 3:
                views.setTextViewText(R.id.tvBox3Title, title);
                views.setTextViewText(R.id.tvBox3Value, String.valueOf(totalNumber));
                views.setTextViewText(R.id.tvBox3Amount, app.doubleToCurrency(totalAmount));
                views.setViewVisibility(R.id.tvBox3Value, View.VISIBLE);
                views.setViewVisibility(R.id.pbBox3, View.GONE);

                // for a complete list of valid broadcast intents, please see the Intent reference docs
                Intent intent3 = new Intent(context, CSingleRowPayableWidgetProvider.class);
                intent3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                intent3.putExtra(CSingleRowPayableWidgetProvider.EXTRA_WHICH_BOX, whichBox);
                intent3.putExtra(CSingleRowPayableWidgetProvider.EXTRA_WIDGET_ID, widgetId);
                intent3.setAction(BOX3 + String.valueOf(widgetId));

                PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context, 0, intent3, 0);

                views.setOnClickPendingIntent(R.id.llBox3, pendingIntent3);

                views.setOnClickPendingIntent(R.id.tvBox3Value, pendingIntent3);

                break;
            default:
                break;
        }

        // The views object holds the state written by earlier calls for this widget too, so each
        // push also re-sends its other boxes' current content.
        appWidgetManager.updateAppWidget(widgetId, views);

    }

    /**
     * Runs the full refresh: loading state, one fetch of reminders, then one async computation per
     * box per widget, each ending in refreshDisplay.
     */
    private void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Object o) {
        // Perform this loop procedure for each App Widget that belongs to this provider

        // Get the layout for the App Widget
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_single_row_payable);


        // Number of boxes driven per widget; both loops below and the key lookup in
        // createBoxDisplay use values 1 through this count.
        int totalBox = 5;

        for (int widgetId : appWidgetIds) {

            // The loading state must be pushed before the fetch starts, because results arrive
            // later on callbacks.
            for (int b = 1; b <= totalBox; b++) {
                setupDisplay(context, views, appWidgetManager, b, widgetId);
            }

        }

        // Final copies so the anonymous callbacks below can capture them; each widget's callbacks
        // share a copy of this views object, in its loading state.
        final RemoteViews finalViews = views;
        final AppWidgetManager finalAppWidgetManager = appWidgetManager;

        // Get reminders from details
        getReminders(context, new OnGetReminder() {
            @Override
            public void OnGetReminderDone(ArrayList<Reminder> reminders) {

                // Perform this loop procedure for each App Widget that belongs to this provider
                for (int widgetId : appWidgetIds) {
                    // Captured per iteration so every callback refreshes the widget it was started
                    // for.
                    final int widgetID = widgetId;
                    final RemoteViews widgetViews = finalViews.clone();

                    // Perform this loop procedure for each box of the widget
                    for (int b = 1; b <= totalBox; b++) {
                        final int whichBox = b;
                        // Each box gets its own task over the same reminder list, so for 2 widgets
                        // this starts 10 tasks that may finish in any order.
                        createBoxDisplay(context, whichBox, widgetId, reminders, new OnCreateBoxDisplay() {
                            @Override
                            public void OnDone(int whichBox, String title, int totalNumber, Double totalAmount) {
                                // The box number comes back through the callback, so results are
                                // routed by that value and not by loop order.
                                refreshDisplay(context, widgetViews, finalAppWidgetManager, whichBox, appWidgetIds, widgetID,
                                        title, totalNumber, totalAmount);
                            }
                        });
                    }
                }

            }
        });

    }

    /**
     * Loads the payable reminders once and hands them to the callback. On error it shows a toast
     * instead and never calls the callback, so the boxes keep their loading state.
     */
    private void getReminders(Context context, final OnGetReminder onGetReminder) {

        final SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) context.getApplicationContext();

        // Both the fetch and the config keys use the account type resource string, which keeps
        // this widget limited to payables.
        final String accountType = context.getString(R.string.AccountType_Payables);
        YELAsyncTasks.executeSimpleAsyncTask(context, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {

            // Filled by the query; onPreExecute sets an empty list so the callback never receives
            // null.
            ArrayList<Reminder> reminders;

            @Override
            public void onPreExecute() {
                reminders = new ArrayList<>();
            }

            @Override
            public String onDoInBackground(String... param) {
                String error = null;
                try {
                    // Reminders up to the last day of next month
                    Calendar currentDate = Calendar.getInstance();
                    // The end date is the last day of next month: on 15 January, adding one month
                    // gives 15 February, then the day is set to 28 (or 29 in a leap year).
                    currentDate.setTime(new Date());
                    currentDate.add(Calendar.MONTH, 1);

                    // getActualMaximum takes the month length into account, so a 30- or 31-day
                    // month ends on its real last day.
                    int numberOfDays = currentDate.getActualMaximum(Calendar.DAY_OF_MONTH);

                    currentDate.set(Calendar.DAY_OF_MONTH, numberOfDays);

                    // The start date is passed as null; only the end bound computed above is set
                    // here.
                    reminders = app.getReminderDataAccess(context).getRemindersBetweenDates(accountType, null, currentDate.getTime());

                } catch (Exception ex) {
                    // Some exceptions have no message, so their toString is used so the toast
                    // never shows an empty string.
                    error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
                }
                // onPostExecute treats a non-null value as an error message; null means the list
                // is ready.
                return error;
            }

            @Override
            public void onPostExecute(String error) {

                if (error != null) {
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                } else {
                    // Reached only when the fetch succeeded.
                    onGetReminder.OnGetReminderDone(reminders);
                }
            }
        });
    }

    /**
     * Counts the reminders that match one box's category and sums their unpaid amounts, then
     * passes the category title, count and sum to the callback.
     */
    private void createBoxDisplay(Context context, int whichBox, int widgetId, ArrayList<Reminder> reminders, final OnCreateBoxDisplay onCreateBoxDisplay) {

        final SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) context.getApplicationContext();

        final String accountType = context.getString(R.string.AccountType_Payables);
        YELAsyncTasks.executeSimpleAsyncTask(context, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {

            // Per-task totals; every box task has its own copy, so they never share counts.
            int totalCount;
            double totalAmount;

            // Category index from the saved config; it picks both the filter rule below and the
            // title from the string array.
            int defaultDisplay;

            @Override
            public void onPreExecute() {
                totalCount = 0;
                totalAmount = 0;
                // The config key combines the account type, the box number and the widget id, so
                // box 2 of widget 42 ends in "242". Without a saved value, box n falls back to
                // category n-1, so box 1 defaults to past due and box 2 to today.
                switch (whichBox) {
                    case 1:
                        defaultDisplay = app.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + widgetId, 0);
                        break;
                    case 2:
                        defaultDisplay = app.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + widgetId, 1);
                        break;
                    case 3:
                        defaultDisplay = app.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + widgetId, 2);
                        break;
                    case 4:
                        defaultDisplay = app.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + widgetId, 3);
                        break;
                    case 5:
                        defaultDisplay = app.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + widgetId, 4);
                        break;
                    case 6:
                        defaultDisplay = app.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + widgetId, 5);
                        break;
                    default:
                        defaultDisplay = app.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + widgetId, 0);
                        break;
                }
            }

            @Override
            public String onDoInBackground(String... param) {

                // Time is stripped from today and from each due date, so the comparisons below
                // work on whole days.
                Date currentDate = CTools.dateNoTime(new Date());

                for (int i = 0; i < reminders.size(); i++) {

                    Reminder reminder = reminders.get(i);

                    // Only the part still unpaid counts: an amount of 100 with 40 paid adds 60,
                    // and fully paid reminders (0 or less) are skipped in every category.
                    double dueAmount = reminder.amount - reminder.totalPaid;
                    Date dueDate = CTools.dateNoTime(reminder.dueDateTime);

                    // Each case keeps a reminder only when its unpaid amount is positive and its
                    // due date falls in that case's window; an index outside 0–6 matches nothing.
                    switch (defaultDisplay) {
                        case 0:
                            // Past due
                            if (dueAmount > 0 && dueDate.before(currentDate)) {
                                totalCount++;
                                totalAmount += dueAmount;
                            }
                            break;
                        case 1:  // Today
                            if (dueAmount > 0 && dueDate.equals(currentDate)) {
                                totalCount++;
                                totalAmount += dueAmount;
                            }
                            break;
                        case 2: // Next Day
                            // A difference of exactly 1 day from today selects reminders due
                            // tomorrow.
                            long days = CTools.diffBetweenDays(currentDate, dueDate);

                            if (dueAmount > 0 && days == 1) {
                                totalCount++;
                                totalAmount += dueAmount;
                            }
                            break;
                        case 3:  // Current Week
                            // A week difference of 0 means the same week as today; case 4 uses 1
                            // for the following week.
                            long weeks1 = CTools.diffBetweenWeeks(currentDate, dueDate);

                            if (dueAmount > 0 && weeks1 == 0) {
                                totalCount++;
                                totalAmount += dueAmount;
                            }
                            break;
                        case 4: // Next Week
                            long weeks2 = CTools.diffBetweenWeeks(currentDate, dueDate);

                            if (dueAmount > 0 && weeks2 == 1) {
                                totalCount++;
                                totalAmount += dueAmount;
                            }
                            break;
                        case 5: // Current Month
                            // A month difference of 0 means this month and 1 means next month,
                            // which is as far as the fetched range reaches.
                            int months1 = (int) CTools.diffBetweenMonths(currentDate, dueDate);

                            if (dueAmount > 0 && months1 == 0) {
                                totalCount++;
                                totalAmount += dueAmount;
                            }
                            break;
                        case 6: // Next Month
                            int months2 = (int) CTools.diffBetweenMonths(currentDate, dueDate);

                            if (dueAmount > 0 && months2 == 1) {
                                totalCount++;
                                totalAmount += dueAmount;
                            }
                            break;
                    }

                }
                // Always returns null, so onPostExecute never sees an error here.
                return null;
            }

            @Override
            public void onPostExecute(String error) {
                // The array entry at the saved index is the box title, so the array order must
                // match the case numbers above.
                String[] option = context.getResources().getStringArray(R.array.arrayDashboardSummaryList);
                String display = option[defaultDisplay];

                // Passes the box number back along with the results, so update knows which box to
                // refresh.
                onCreateBoxDisplay.OnDone(whichBox, display, totalCount, totalAmount);
            }
        });
    }

    /**
     * Callback from getReminders, called only after a successful fetch.
     */
    private interface OnGetReminder {
        void OnGetReminderDone(ArrayList<Reminder> reminders);
    }


    /**
     * Callback from createBoxDisplay with a box's title, matching count and unpaid total.
     */
    private interface OnCreateBoxDisplay {
        void OnDone(int whichBox, String displayString, int totalNumber, Double totalAmount);
    }
}
