/*
 * Drives a home-screen widget that sums receivable reminders into boxes. On update, every box of
 * every widget id is first shown as loading. One background task then loads the reminders, and for
 * each widget and box a second task totals the pending amounts that match that box's configured
 * filter. refreshDisplay then writes the title, count and amount. Each widget's callbacks share a
 * copy of the loading-state RemoteViews, pushed whole each time. Tapping a box broadcasts a
 * "Box<n><widgetId>" action back here, and onReceive turns it into an activity launch for choosing
 * that box's content.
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
import com.zalratra.smartmoneyreminder.activity.WidgetBoxSelectionReceivableActivity;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CSingleRowReceivableWidgetProvider extends AppWidgetProvider{
    /**
     * Action prefixes for box clicks: the broadcast action is the prefix followed by the widget
     * id, so box 2 of widget 15 sends "Box215".
     */
    public static final String BOX1 = "Box1";
    public static final String BOX2 = "Box2";
    public static final String BOX3 = "Box3";
    public static final String BOX4 = "Box4";
    public static final String BOX5 = "Box5";
    public static final String BOX6 = "Box6";
    /**
     * Extra keys read by WidgetBoxSelectionReceivableActivity and also attached to the click
     * broadcasts built in refreshDisplay.
     */
    public static final String EXTRA_WIDGET_ID = "widgetId";
    public static final String EXTRA_WHICH_BOX = "whichBox";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class runs first so that standard widget broadcasts such as
        // ACTION_APPWIDGET_UPDATE still reach onUpdate; those actions match no box prefix and fall
        // through the checks below.
        super.onReceive(context, intent);
        String sAction = intent.getAction();
        Intent popUpIntent = new Intent(context, WidgetBoxSelectionReceivableActivity.class);
        // NEW_TASK is needed because startActivity is called from a broadcast receiver context
        // rather than from an activity.
        popUpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.getAction().startsWith(BOX1)){
            // The widget id is whatever follows the prefix, e.g. action "Box142" gives substring
            // "42" and widgetId 42.
            int widgetId = Integer.parseInt(sAction.substring(BOX1.length()));
            popUpIntent.putExtra(EXTRA_WIDGET_ID, widgetId);
            popUpIntent.putExtra(EXTRA_WHICH_BOX, 1);
            context.startActivity(popUpIntent);
        } else if (intent.getAction().startsWith(BOX2)){
            int widgetId = Integer.parseInt(sAction.substring(BOX2.length()));
            popUpIntent.putExtra(EXTRA_WIDGET_ID, widgetId);
            popUpIntent.putExtra(EXTRA_WHICH_BOX, 2);
            context.startActivity(popUpIntent);
        } else if (intent.getAction().startsWith(BOX3)) {
            int widgetId = Integer.parseInt(sAction.substring(BOX3.length()));
            popUpIntent.putExtra(EXTRA_WIDGET_ID, widgetId);
            popUpIntent.putExtra(EXTRA_WHICH_BOX, 3);
            context.startActivity(popUpIntent);
        }
    }

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Widget updates and the first placement of a widget both enter the same
        // loading-then-refresh path.
        update(context, appWidgetManager, appWidgetIds, null);

    }

    /**
     * Puts one box into its loading state: the count is hidden, the progress bar is shown, the
     * amount is reset to "0.00" and the title reads the loading string. The state is pushed at
     * once, so it is visible while the background tasks run. For box numbers other than 1 to 3 no
     * view is changed, and only the push happens.
     */
    private void setupDisplay(Context context,
                              RemoteViews views,
                              AppWidgetManager appWidgetManager,
                              int whichBox, int widgetId){
        switch(whichBox){
            case 1: {
                views.setViewVisibility(R.id.tvBox1Value, View.GONE);
                views.setViewVisibility(R.id.pbBox1, View.VISIBLE);
                views.setTextViewText(R.id.tvBox1Amount, "0.00");
                views.setTextViewText(R.id.tvBox1Title, context.getResources().getString(R.string.str_Loading));
                break;
            }
            case 2: {
                views.setViewVisibility(R.id.tvBox2Value, View.GONE);
                views.setViewVisibility(R.id.pbBox2, View.VISIBLE);
                views.setTextViewText(R.id.tvBox2Amount, "0.00");
                views.setTextViewText(R.id.tvBox2Title, context.getResources().getString(R.string.str_Loading));
                break;
            }
            case 3: {
                views.setViewVisibility(R.id.tvBox3Value, View.GONE);
                views.setViewVisibility(R.id.pbBox3, View.VISIBLE);
                views.setTextViewText(R.id.tvBox3Amount, "0.00");
                views.setTextViewText(R.id.tvBox3Title, context.getResources().getString(R.string.str_Loading));
                break;
            }
        }
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Replaces a box's loading state with the computed title, reminder count and amount, formatted
     * through the application's doubleToCurrency. It also wires the box's click to a broadcast
     * back to this provider, then pushes widgetID's RemoteViews.
     */
    private void refreshDisplay(final Context context,
                              final RemoteViews views,
                              final AppWidgetManager appWidgetManager,
                              int whichBox,
                              final int[] ids,
                              final int widgetID,
                              String title,
                              int reminderCount,
                              Double reminderAmount
    ){
        final Context appContext = context.getApplicationContext();
        final SmartMoneyReminderApplication app = (SmartMoneyReminderApplication)appContext;

        switch(whichBox){
            case 1: {
                views.setTextViewText(R.id.tvBox1Title, title);
                views.setTextViewText(R.id.tvBox1Value, String.valueOf(reminderCount));
                views.setTextViewText(R.id.tvBox1Amount, app.doubleToCurrency(reminderAmount));
                views.setViewVisibility(R.id.tvBox1Value, View.VISIBLE);
                views.setViewVisibility(R.id.pbBox1, View.GONE);

                Intent intent1 = new Intent(context, CSingleRowReceivableWidgetProvider.class);
                intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                intent1.putExtra(EXTRA_WHICH_BOX, whichBox);
                intent1.putExtra(EXTRA_WIDGET_ID, widgetID);
                // This second setAction replaces ACTION_APPWIDGET_UPDATE, so the broadcast arrives
                // in onReceive with a "Box1<id>" action that can be parsed. Because the action
                // differs per widget, getBroadcast with request code 0 still yields a separate
                // PendingIntent for each widget and box. Intents that differ only in extras would
                // share one.
                intent1.setAction(BOX1 + String.valueOf(widgetID));
                PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, intent1, 0);
                // Both the box container and the count view get the same click target, so a tap on
                // either opens the selection screen.
                views.setOnClickPendingIntent(R.id.llBox1, pendingIntent1);
                views.setOnClickPendingIntent(R.id.tvBox1Value, pendingIntent1);
                break;
            }
            case 2: {
                views.setTextViewText(R.id.tvBox2Title , title);
                views.setTextViewText(R.id.tvBox2Value , String.valueOf(reminderCount));
                views.setTextViewText(R.id.tvBox2Amount, app.doubleToCurrency(reminderAmount));
                views.setViewVisibility(R.id.tvBox2Value, View.VISIBLE);
                views.setViewVisibility(R.id.pbBox2, View.GONE);

                Intent intent2 = new Intent(context, CSingleRowReceivableWidgetProvider.class);
                intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                intent2.putExtra(EXTRA_WHICH_BOX, whichBox);
                intent2.putExtra(EXTRA_WIDGET_ID, widgetID);
                intent2.setAction(BOX2 + String.valueOf(widgetID));
                PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent2, 0);
                views.setOnClickPendingIntent(R.id.llBox2, pendingIntent2);
                views.setOnClickPendingIntent(R.id.tvBox2Value, pendingIntent2);
                break;
            }
            case 3: {
                views.setTextViewText(R.id.tvBox3Title, title);
                views.setTextViewText(R.id.tvBox3Value, String.valueOf(reminderCount));
                views.setTextViewText(R.id.tvBox3Amount, app.doubleToCurrency(reminderAmount));
                views.setViewVisibility(R.id.tvBox3Value, View.VISIBLE);
                views.setViewVisibility(R.id.pbBox3, View.GONE);

                Intent intent3 = new Intent(context, CSingleRowReceivableWidgetProvider.class);
                intent3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                intent3.putExtra(EXTRA_WHICH_BOX, whichBox);
                intent3.putExtra(EXTRA_WIDGET_ID, widgetID);
                intent3.setAction(BOX3 + String.valueOf(widgetID));
                PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context, 0, intent3, 0);
                views.setOnClickPendingIntent(R.id.llBox3, pendingIntent3);
                views.setOnClickPendingIntent(R.id.tvBox3Value, pendingIntent3);
                break;
            }
        }
        appWidgetManager.updateAppWidget(widgetID, views);
    }

    /**
     * Runs in two phases. The loading state is pushed synchronously for boxes 1 to 5 of every id.
     * Then the reminder list is fetched once and shared by every box task, so the data store is
     * queried a single time per update rather than once per box.
     */
    private void update(final Context context,
                        final AppWidgetManager appWidgetManager,
                        final int[] ids,
                        Object data){
        final RemoteViews views;

        // One RemoteViews serves the loading state of all widget ids; each widget's box callbacks
        // get their own copy of it. Each refresh adds its box's changes to that copy and pushes
        // the whole accumulated set.
        views = new RemoteViews(context.getPackageName(), R.layout.widget_single_row_receivable);

        for (int widgetId : ids) {
            for (int i = 1; i <= 5; i++) {
                setupDisplay(context, views, appWidgetManager, i, widgetId);
            }
        }

        getReminders(context, new OnGetReminder() {
            @Override
            public void OnGetReminderDone(ArrayList<Reminder> arrReminders) {
                for (int widgetId : ids) {
                    // A final copy of the loop variable is needed for the anonymous callback;
                    // refreshDisplay receives this id as the widget to update.
                    final int widgetID = widgetId;
                    final RemoteViews widgetViews = views.clone();
                    for (int i = 1; i <= 5; i++) {
                        createBoxDisplay(context, i, widgetId, arrReminders, new OnCreateBoxDisplay(){
                            @Override
                            public void OnDone(int whichBox, String title, int reminderCount, Double reminderAmount) {
                                refreshDisplay(context, widgetViews, appWidgetManager, whichBox, ids, widgetID, title, reminderCount, reminderAmount);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Callback carrying one box's result: the box number, the title label, how many reminders
     * matched and their summed pending amount.
     */
    private interface OnCreateBoxDisplay{
        void OnDone(int whichBox, String title ,int reminderCount, Double reminderAmount);
    }

    /**
     * Callback delivering the fetched reminders. It is invoked only when loading raised no
     * exception.
     */
    private interface OnGetReminder{
        void OnGetReminderDone(ArrayList<Reminder> arrReminders);
    }

    /**
     * Loads receivable reminders on a background task and hands them to the callback on
     * completion. On failure the exception message is shown as a toast and the callback is never
     * called, so the boxes keep showing their loading state.
     */
    private void getReminders(final Context context, final OnGetReminder onGetReminder) {
        final Context appContext = context.getApplicationContext();
        final SmartMoneyReminderApplication app = (SmartMoneyReminderApplication)appContext;
        // The account type string both selects receivable reminders here and forms part of each
        // box's config key in createBoxDisplay.
        final String accountType = context.getString(R.string.AccountType_Receivable);

        YELAsyncTasks.executeSimpleAsyncTask(context, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {
            ArrayList<Reminder> arrReminders;

            @Override
            public void onPreExecute() {
                arrReminders = new ArrayList<Reminder>();
            }

            @Override
            public String onDoInBackground(String... params) {
                try {
                    // The upper bound is the last day of next month, e.g. a run on March 15 adds a
                    // month to get April 15, then sets the day to April's maximum, 30, giving
                    // April 30 with the current time of day.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());
                    cal.add(Calendar.MONTH, 1);
                    int lastday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                    cal.set(Calendar.DAY_OF_MONTH, lastday);

                    arrReminders = app.getReminderDataAccess(context).getRemindersBetweenDates(accountType,null,cal.getTime());
                }catch(Exception ex){
                    // Returning the message as the result is how failure reaches onPostExecute; a
                    // null result means success.
                    return ex.getMessage() != null ? ex.getMessage() : ex.toString();
                }

                return null;
            }

            @Override
            public void onPostExecute(String s) {
                if (s == null) {
                    onGetReminder.OnGetReminderDone(arrReminders);
                } else {
                    Toast.makeText(context, s, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Computes one box's summary on a background task. The box's filter index is read from config,
     * every reminder's pending amount is tested against that filter, and the count, total and
     * matching label go to the callback.
     */
    private void createBoxDisplay(final Context context, final int whichBox, final int widgetId, final ArrayList<Reminder> arrReminders, final OnCreateBoxDisplay onCreateBoxDisplay) {
        final Context appContext = context.getApplicationContext();
        final SmartMoneyReminderApplication app = (SmartMoneyReminderApplication)appContext;
        final String accountType = context.getString(R.string.AccountType_Receivable);

        YELAsyncTasks.executeSimpleAsyncTask(context, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {
            int defaultDisplay;
            int totalCount = 0;
            double totalAmount = 0.0;

            @Override
            public void onPreExecute() {
                switch (whichBox) {
                    case 1:
                        // The key joins the account type, box number and widget id, so each box of
                        // each widget keeps its own choice. The fallback is the box number minus
                        // one, so box 1 defaults to filter 0, box 2 to 1, up to box 6 to 5, and
                        // any other box number to 0.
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
                }
            }

            @Override
            public String onDoInBackground(String... params) {
                // The current date and each due date both pass through CTools.dateNoTime, so they
                // are compared in the same form.
                Date dtNow = CTools.dateNoTime(new Date());

                for (int i = 0; i < arrReminders.size(); i++) {
                    Reminder reminder = arrReminders.get(i);
                    // Only reminders with something still owed count. For example, amount 100 with
                    // 40 paid gives 60 pending, which is counted and added; a fully paid reminder
                    // gives 0 and is skipped.
                    double pendingAmount = reminder.amount - reminder.totalPaid;
                    Date dtDueDate = CTools.dateNoTime(reminder.dueDateTime);
                    // Filter meanings by index: 0 means due before today, 1 due today, 2 a day
                    // difference of 1, 3 and 4 a week difference of 0 or 1, and 5 and 6 a month
                    // difference of 0 or 1. Any other stored index matches nothing, so the box
                    // shows 0 and 0.00.
                    switch (defaultDisplay) {
                        case 0:
                            if (pendingAmount > 0.0 && dtDueDate.before(dtNow)) {
                                totalCount++;
                                totalAmount += pendingAmount;
                            }
                            break;
                        case 1:
                            if (pendingAmount > 0.0 && dtDueDate.equals(dtNow)) {
                                totalCount++;
                                totalAmount += pendingAmount;
                            }
                            break;
                        case 2: {
                            long days = CTools.diffBetweenDays(dtNow, dtDueDate);
                            // The direction of the difference comes from CTools.diffBetweenDays
                            // with today first and the due date second; only a result of exactly 1
                            // is accepted.
                            if (pendingAmount > 0 && days == 1) {
                                totalCount++;
                                totalAmount += pendingAmount;
                            }
                            break;
                        }
                        case 3: {
                            long weeks = CTools.diffBetweenWeeks(dtNow, dtDueDate);

                            if (pendingAmount > 0 && weeks == 0) {
                                totalCount++;
                                totalAmount += pendingAmount;
                            }
                            break;
                        }
                        case 4: {
                            long weeks = CTools.diffBetweenWeeks(dtNow, dtDueDate);
                            if (pendingAmount > 0 && weeks == 1) {
                                totalCount++;
                                totalAmount += pendingAmount;
                            }
                            break;
                        }
                        case 5: {
                            // The month difference is narrowed to int before the comparison; only
                            // 0, the same month, and 1, the next month, are tested in these cases.
                            int months = (int) CTools.diffBetweenMonths(dtNow, dtDueDate);
                            if (pendingAmount > 0 && months == 0) {
                                totalCount++;
                                totalAmount += pendingAmount;
                            }
                            break;
                        }
                        case 6: {
                            int months = (int) CTools.diffBetweenMonths(dtNow, dtDueDate);
                            if (pendingAmount > 0 && months == 1) {
                                totalCount++;
                                totalAmount += pendingAmount;
                            }
                            break;
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(String s) {
                // The stored filter index doubles as an index into the summary label array, so
                // that array must hold at least as many entries as the largest configured index
                // plus one, or this lookup throws.
                String[] option = context.getResources().getStringArray(R.array.arrayDashboardSummaryList);
                String title = option[defaultDisplay];
                // totalAmount is autoboxed into the Double parameter, and the callback receives
                // the result on completion rather than directly from the background method.
                onCreateBoxDisplay.OnDone(whichBox, title, totalCount, totalAmount);
            }
        });
    }
}
