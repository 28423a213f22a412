/*
 * Checks the single-row payable and receivable widgets. Reminders are saved with day offsets and
 * payments, a widget is created through the shadow AppWidgetManager, and the rendered views are
 * read back box by box. Clicking a box opens its selection screen, and confirming a choice updates
 * that widget. twoWidgets interleaves the boxes of two widgets as their background tasks finish,
 * checking that each widget keeps its own box settings.
 */
package com.zalratra.smartmoneyreminder.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.AppTestSupport;
import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.activity.WidgetBoxSelectionPayableActivity;
import com.zalratra.smartmoneyreminder.activity.WidgetBoxSelectionReceivableActivity;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.model.Payment;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.List;

/**
 * Each widget's boxes after an update, and a box's choice screen changing what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobTest extends AppTestSupport {
    private SmartMoneyReminderApplication app;

    @Before
    public void setUp() {
        app = (SmartMoneyReminderApplication) RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app.getCategoryDataAccess(app);
    }

    @Test
    public void payableWidgetShowsItsBoxesAndABoxChoiceChangesIt() {
        runWidget(CSingleRowPayableWidgetProvider.class, R.layout.widget_single_row_payable, CSingleRowReceivableWidgetProvider.class,
                WidgetBoxSelectionPayableActivity.class, R.string.AccountType_Payables, R.string.AccountType_Receivable);
    }

    @Test
    public void receivableWidgetShowsItsBoxesAndABoxChoiceChangesIt() {
        runWidget(CSingleRowReceivableWidgetProvider.class, R.layout.widget_single_row_receivable, CSingleRowPayableWidgetProvider.class,
                WidgetBoxSelectionReceivableActivity.class, R.string.AccountType_Receivable, R.string.AccountType_Payables);
    }

    @Test
    public void twoWidgetsKeepTheirOwnBoxesWhenTheirBoxesFinishInTurns() throws Exception {
        twoWidgets(CSingleRowPayableWidgetProvider.class, R.layout.widget_single_row_payable, R.string.AccountType_Payables);
        twoWidgets(CSingleRowReceivableWidgetProvider.class, R.layout.widget_single_row_receivable, R.string.AccountType_Receivable);
    }

    /** Box 1 of the second widget shows today's dues; the boxes' tasks finish one of each widget in turn. */
    private void twoWidgets(Class<? extends AppWidgetProvider> provider, int layout, int type) throws Exception {
        // Set again because this method runs twice in one test. Each run must create its widgets
        // with background tasks running inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // One overdue reminder of 100 and one due today of 50, neither paid.
        save(type, 100, -3, 0);
        save(type, 50, 0, 0);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int[] ids = {widgets.createWidget(provider, layout), widgets.createWidget(provider, layout)};
        idle();
        // The key is built from the type string, box number 1 and the widget id. It sets box 1 of
        // the second widget only, with value 1 showing today's dues.
        app.getConfig(app).SetSettings("defaultDashboardBox" + app.getString(type) + 1 + ids[1], 1);
        List<Runnable> tasks = holdBackgroundWork();
        provider.newInstance().onUpdate(app, AppWidgetManager.getInstance(app), ids);
        // The first held task is taken out and run by itself. That leaves ten tasks, which the
        // loop below treats as indices 0 to 4 for the first widget and 5 to 9 for the second.
        tasks.remove(0).run();
        idle();
        for (int box = 0; box < 5; box++) {
            // One box of each widget is run per step, so the two widgets' results arrive
            // alternately.
            tasks.get(box).run();
            tasks.get(box + 5).run();
        }
        idle();
        // Without its own setting, the first widget's box 1 stays "Overdue". The second widget's
        // box 1 shows "Today" with 50 owed.
        assertBox(widgets.getViewFor(ids[0]), R.id.tvBox1Title, R.id.tvBox1Value, R.id.tvBox1Amount, "Overdue", 1, 100);
        assertBox(widgets.getViewFor(ids[1]), R.id.tvBox1Title, R.id.tvBox1Value, R.id.tvBox1Amount, "Today", 1, 50);
        widgets.getViewFor(ids[0]).findViewById(R.id.llBox1).performClick();
        idle();
        // Clicking the first widget's box must carry that widget's id, not the id of the second
        // widget updated alongside it.
        assertEquals(ids[0], shadowOf(app).getNextStartedActivity().getIntExtra("widgetId", -1));
    }

    /**
     * Overdue 100 and 10, today 50 with 20 paid, tomorrow 75, and one of the other type that no
     * box counts; box 1 is then switched to "Today".
     */
    private void runWidget(Class<? extends AppWidgetProvider> provider, int layout, Class<?> otherProvider,
                           Class<? extends Activity> selection, int type, int otherType) {
        // Robolectric hands an explicit broadcast to every manifest receiver whose filter takes its
        // action, so the selection screen's update would reach the other provider too (which on a
        // device it does not): that provider is taken off.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // The other provider is unregistered before anything is saved or created, so for the
            // rest of the test only this widget's provider gets updates.
            if (otherProvider.isInstance(w.getBroadcastReceiver())) app.unregisterReceiver(w.getBroadcastReceiver());
        }
        save(type, 100, -3, 0);
        save(type, 10, -1, 0);
        save(type, 50, 0, 20);
        save(type, 75, 1, 0);
        save(otherType, 999, -1, 0);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(provider, layout);
        idle();
        View view = widgets.getViewFor(widgetId);
        // Amounts are what is still owed. Overdue is 100 + 10 = 110 across two bills, today is 50
        // - 20 = 30, and the 999 of the other type is counted in no box.
        assertBox(view, R.id.tvBox1Title, R.id.tvBox1Value, R.id.tvBox1Amount, "Overdue", 2, 110);
        assertBox(view, R.id.tvBox2Title, R.id.tvBox2Value, R.id.tvBox2Amount, "Today", 1, 30);
        assertBox(view, R.id.tvBox3Title, R.id.tvBox3Value, R.id.tvBox3Amount, "Tomorrow", 1, 75);

        view.findViewById(R.id.llBox1).performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(selection.getName(), started.getComponent().getClassName());
        // widgetId and whichBox are read with -1 defaults, so a missing extra fails. The box
        // number is 1 for llBox1.
        assertEquals(widgetId, started.getIntExtra("widgetId", -1));
        assertEquals(1, started.getIntExtra("whichBox", -1));
        Activity screen = Robolectric.buildActivity(selection, started).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the list is the "Today" choice, as the assertions below show.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
        view = widgets.getViewFor(widgetId);
        // Box 1 now repeats box 2's choice. Two boxes may show the same thing.
        assertBox(view, R.id.tvBox1Title, R.id.tvBox1Value, R.id.tvBox1Amount, "Today", 1, 30);
        assertBox(view, R.id.tvBox2Title, R.id.tvBox2Value, R.id.tvBox2Amount, "Today", 1, 30);
    }

    /**
     * Checks the title, the count as text (which must also be visible) and the total formatted by
     * the app's own currency formatter.
     */
    private void assertBox(View view, int title, int value, int amount, String expectedTitle, int count, double total) {
        assertEquals(expectedTitle, ((TextView) view.findViewById(title)).getText().toString());
        assertEquals(String.valueOf(count), ((TextView) view.findViewById(value)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(value).getVisibility());
        assertEquals(app.doubleToCurrency(total), ((TextView) view.findViewById(amount)).getText().toString());
    }

    private void save(int type, double amount, int dueInDays, double paid) {
        Reminder r = app.resetReminder();
        r.type = app.getString(type);
        // Payables use category "-1" and every other type uses "-2".
        r.categoryId = type == R.string.AccountType_Payables ? "-1" : "-2";
        r.payTo = "Pay " + amount;
        r.amount = amount;
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, dueInDays);
        r.dueDateTime = due.getTime();
        app.getReminderDataAccess(app).insert(r);
        // The payment is dated on the due day, so it counts against that bill's amount.
        if (paid > 0) {
            Payment p = new Payment();
            p.id = YELTools.GenerateUniqueUID();
            p.reminderId = r.id;
            p.payTo = r.payTo;
            p.amount = paid;
            p.datePaid = r.dueDateTime;
            p.dueDate = r.dueDateTime;
            p.comment = "";
            app.getPaymentDataAccess(app).insert(p);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
