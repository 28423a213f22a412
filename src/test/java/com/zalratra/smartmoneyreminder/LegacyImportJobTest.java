package com.zalratra.smartmoneyreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.activity.MainScreenActivity;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.classes.CBillsPayment;
import com.zalratra.smartmoneyreminder.classes.CBillsReminder;
import com.zalratra.smartmoneyreminder.model.Recurrence;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

/**
 * An old "smartmoneyreminder.db" in the legacy schema, present when the app starts, is
 * imported into the new database: its rows show in the bills and paid lists.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyImportJobTest extends AppTestSupport {

    private final SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) RuntimeEnvironment.getApplication();

    private static String daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return YELUtilsSQLite.DateToSQLiteDateTimeString(c.getTime());
    }

    /** Inserts a row given as column, value pairs, creating its table from those columns first. */
    private static void row(SQLiteDatabase db, String table, Object... pairs) {
        ContentValues values = new ContentValues();
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
            columns.append(i == 0 ? "" : ", ").append(pairs[i]);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
        db.insertOrThrow(table, null, values);
    }

    private static ListView showList(MainScreenActivity main, int page, int list) {
        ((TabLayout) main.findViewById(R.id.tlPages)).getTabAt(page).select();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("page" + page).getView().findViewById(list);
    }

    /** The text a list row of this payee shows in the view, the row built as the list builds it. */
    private static String rowText(ListView list, String payTo, int viewId) {
        View row = row(list, payTo);
        return row == null ? null : ((TextView) row.findViewById(viewId)).getText().toString();
    }

    private static View row(ListView list, String payTo) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String rowPayTo = item instanceof CBillsReminder.Item && ((CBillsReminder.Item) item).type == CBillsReminder.Item.TYPE_ITEM
                    ? ((CBillsReminder.Item) item).reminder.payTo
                    : item instanceof CBillsPayment.Item && ((CBillsPayment.Item) item).type == CBillsPayment.Item.TYPE_ITEM
                    ? ((CBillsPayment.Item) item).payment.payTo : null;
            if (payTo.equals(rowPayTo)) return list.getAdapter().getView(i, null, list);
        }
        return null;
    }

    @Test
    public void oldDatabaseIsImportedAtStart() throws Exception {
        File legacyFile = app.getDatabasePath("smartmoneyreminder.db");
        legacyFile.getParentFile().mkdirs();
        SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(legacyFile, null);
        row(legacy, "category", "categoryID", "old-cat", "categoryName", "Old Utilities", "categoryColor", "#123456", "categoryType", 0, "updateDate", daysFromToday(-30));
        row(legacy, "recurrence", "recurrenceID", "old-rec", "recurrenceType", 2, "recurrenceMonthlySelection1", 1, "recurrenceMonthlyEveryXDay", 5,
                "recurrenceMonthlyEveryXMonth", 1, "recurrenceRangeStartDate", daysFromToday(-2), "recurrenceRangeSelection1", 1,
                "recurrenceRangeSelection2", 0, "recurrenceRangeEndAfterXOccurrences", 2, "recurrenceRangeEndByDate", daysFromToday(60));
        for (int i = 0; i < 2; i++) {
            row(legacy, "accounts", "accountsID", "old-acc" + i, "recurrenceID", "old-rec", "categoryID", "old-cat", "accountsType", 0,
                    "accountsPayTo", "Old Water " + i, "accountsAmount", 80, "accountsDueDate", daysFromToday(-2 + 30 * i), "accountsNotes", "",
                    "accountsLinkFile", "", "accountsNotifyReminder", 1, "accountsActive", 1, "updateDate", daysFromToday(-30));
        }
        row(legacy, "payments", "paymentsID", "old-pay", "accountsID", "old-acc0", "paymentsAmount", 30, "paymentsDate", daysFromToday(-1),
                "paymentsNotes", "part", "updateDate", daysFromToday(-1));
        legacy.setVersion(1);
        legacy.close();

        // The app process starts with the old file in place: fresh static state, then the
        // application's own start.
        resetApplicationStatics();
        app.onCreate();
        MainScreenActivity main = startApp().get();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("page0") != null);

        // The old file was renamed, so the next start does not import it again.
        assertFalse(legacyFile.exists());
        assertTrue(app.getDatabasePath("oldsmartmoneyreminder.db").exists());
        assertNull(SmartMoneyReminderApplication.databaseLegacy);

        // Both reminders of the series show in the bills list under their category, the first less
        // what was paid on it.
        final ListView bills = showList(main, MainScreenActivity.PAGE_BILLS, R.id.lvReminders);
        waitUntil(() -> bills.getAdapter() != null && rowText(bills, "Old Water 1", R.id.tvAmount) != null);
        assertEquals("50.00", rowText(bills, "Old Water 0", R.id.tvAmount));
        assertEquals("80.00", rowText(bills, "Old Water 1", R.id.tvAmount));
        assertEquals("Old Utilities", rowText(bills, "Old Water 1", R.id.tvSubDescription));
        // They had no file linked, so they show no picture.
        assertEquals(View.GONE, row(bills, "Old Water 0").findViewById(R.id.ivPicture).getVisibility());
        final ListView paid = showList(main, MainScreenActivity.PAGE_PAID_BILLS, R.id.lvPayments);
        waitUntil(() -> paid.getAdapter() != null && rowText(paid, "Old Water 0", R.id.tvAmount) != null);
        assertEquals("30.00", rowText(paid, "Old Water 0", R.id.tvAmount));

        // The recurrence pattern, its range options moved one place along.
        Recurrence series = app.getRecurrenceDataAccess(app).getRecurrenceById("old-rec");
        assertEquals(5, series.recurrenceMonthlyEveryXDay);
        assertTrue(series.recurrenceRangeSelection2);
        assertEquals(2, app.getReminderDataAccess(app).getRemindersByRecurrenceId("old-rec").size());
    }
}
