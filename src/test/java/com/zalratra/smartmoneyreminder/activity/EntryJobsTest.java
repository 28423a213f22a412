/*
 * Drives BillsAlertEntryActivity end to end under Robolectric and then checks the date rules of
 * its page-3 manager directly. The flow tests start the app and open the entry screen from the add
 * button or a row menu. They build that screen from the intent the main screen recorded and fill
 * its three pages through dialogs, using helpers that find views by type and caption. They save
 * and feed the screen's result back to the main screen before reading the list and the database.
 * The rule tests build a bare entry screen and set fields on the recurrence returned by
 * app.resetRecurrence before calling the page-3 create methods. waitUntil, dialog(),
 * alertDialog(), holdBackgroundWork and runHeld come from AppTestSupport.
 */
package com.zalratra.smartmoneyreminder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalratra.smartmoneyreminder.AppTestSupport;
import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.classes.CBillsReminder;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.datamanager.CategoryDataManager;
import com.zalratra.smartmoneyreminder.manager.BillsAlertEntryPage3Manager;
import com.zalratra.smartmoneyreminder.model.Category;
import com.zalratra.smartmoneyreminder.model.Payment;
import com.zalratra.smartmoneyreminder.model.Recurrence;
import com.zalratra.smartmoneyreminder.model.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Adding a reminder, adding a recurring series, and editing or removing a reminder or a
 * series, each run from the main screen on data the test makes; then the rules they rest on. The
 * tests read the database only once the list has shown what the app wrote: the app's background
 * tasks run one at a time and each closes the shared database when done.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest extends AppTestSupport {

    /**
     * A field initialiser runs for each new test instance, so every test gets the application of
     * its own Robolectric run.
     */
    private final SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) RuntimeEnvironment.getApplication();
    /**
     * Set by the first showPage call and then reused, so each test starts the app only once.
     */
    private MainScreenActivity main;
    /**
     * The last entry request taken from the main screen; save() answers exactly this intent so the
     * main screen's result handler matches it.
     */
    private ShadowActivity.IntentForResult entryIntent;

    // region helpers

    private static void idle() {
        // Half a second of main-looper time; slower work is waited for with waitUntil instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Depth-first search that returns the first match in child order, or null. With text null, any
     * view of the type matches; otherwise the view must be a TextView whose text is exactly equal,
     * which covers Buttons and RadioButtons.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // A match on the root itself is checked before its children, so a matching container wins
        // over matching views inside it.
        if (type.isInstance(root) && (text == null || (root instanceof TextView && ((TextView) root).getText().toString().equals(text))))
            return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses the buttons with these captions on the dialog on top (calculator keys, OK, Save...). */
    private static void press(String... captions) throws Exception {
        // Each caption is searched again from the decor view, so the keys are pressed in order,
        // for example "4","0","+","2",".","5","OK" types 40+2.5 and then confirms.
        View root = dialog().getWindow().getDecorView();
        for (String caption : captions) {
            // A missing caption fails the test with its name rather than with a later null
            // pointer.
            Button button = find(root, Button.class, caption);
            assertNotNull("no button " + caption, button);
            button.performClick();
        }
        idle();
    }

    /** Taps the row showing this text in the list of the dialog on top. */
    private static void choose(final String text) throws Exception {
        // Retried by waitUntil because the list may be filled by a background load after the
        // dialog opens.
        waitUntil(() -> {
            ListView list = find(dialog().getWindow().getDecorView(), ListView.class, null);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                // A fresh row view is made from the adapter just to search its text; clicking with
                // that row, position i and id i reaches the list's item listener.
                View row = list.getAdapter().getView(i, null, list);
                if (find(row, TextView.class, text) != null) {
                    list.performItemClick(row, i, i);
                    return true;
                }
            }
            return false;
        });
        idle();
    }

    private static void pickDate(Date date) throws Exception {
        // The cast fails if the dialog on top is not a date picker.
        DatePickerDialog picker = (DatePickerDialog) dialog();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months are zero-based, as updateDate expects, so the month passes through
        // unchanged.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The positive button fires the picker's date listener, which writes the chosen date to
        // the page.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Date day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields and milliseconds, so the result is local midnight and
        // compares equal to dates with their time removed.
        c.clear();
        c.set(year, month, day);
        return c.getTime();
    }

    /** The main screen after its start-up, then the given page (tab). */
    private void showPage(int page) {
        // The tab selection makes the fragment tagged "page" plus the page number show.
        if (main == null) main = startApp().get();
        ((TabLayout) main.findViewById(R.id.tlPages)).getTabAt(page).select();
        idle();
    }

    /** Runs the entry screen the main screen asked for. */
    private BillsAlertEntryActivity entryScreen() {
        // Takes the entry request off the main screen's queue; a second call without a new request
        // would return null.
        entryIntent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BillsAlertEntryActivity.class.getName(), entryIntent.intent.getComponent().getClassName());
        // setup() runs the screen through create, start and resume, so its pages exist before any
        // field is touched.
        BillsAlertEntryActivity entry = Robolectric.buildActivity(BillsAlertEntryActivity.class, entryIntent.intent).setup().get();
        idle();
        return entry;
    }

    private BillsAlertEntryActivity openNewEntry() {
        // The add button opens an empty entry screen for a new reminder.
        main.findViewById(R.id.fab).performClick();
        return entryScreen();
    }

    private static void next(BillsAlertEntryActivity entry) throws Exception {
        // btnNext is reached directly because the test shares the activity's package.
        entry.btnNext.performClick();
        idle();
    }

    /** Saves, waits for the screen to close and hands its result back to the main screen. */
    private void save(BillsAlertEntryActivity entry) throws Exception {
        entry.btnSave.performClick();
        // Saving finishes the screen only after the app has written the data, so the test waits
        // for isFinishing before checking the result.
        waitUntil(entry::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        // Robolectric does not pass results between activities, so the OK result is handed to the
        // main screen by hand; the main screen then reloads its list.
        shadowOf(main).receiveResult(entryIntent.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** The reminder rows the list of this page's fragment shows, as "payTo amount". */
    private List<String> shownRows(int page) throws Exception {
        // Waits for the adapter because the fragment sets it only after its background load.
        final ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("page" + page).getView().findViewById(R.id.lvReminders);
        waitUntil(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only TYPE_ITEM entries are reminders; other item types, such as headers, are
            // skipped.
            if (item instanceof CBillsReminder.Item && ((CBillsReminder.Item) item).type == CBillsReminder.Item.TYPE_ITEM) {
                View row = list.getAdapter().getView(i, null, list);
                // Row text is the description and amount joined by one space, for example "Power
                // Co 42.50".
                rows.add(((TextView) row.findViewById(R.id.tvDescription)).getText() + " " + ((TextView) row.findViewById(R.id.tvAmount)).getText());
            }
        }
        return rows;
    }

    /** Texts of page 3's rows: month headers and the occurrences' due dates. */
    private static List<String> occurrenceRows(BillsAlertEntryActivity entry) throws Exception {
        // Same wait for the adapter as shownRows, on the list of the entry screen's page 3.
        final ListView list = entry.page3.getView().findViewById(R.id.lvReminders);
        waitUntil(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // One row layout holds both a month header and an occurrence, each shown or hidden; a
            // row may add two texts, for example "November 2026" and then its date.
            if (row.findViewById(R.id.llHeader).getVisibility() == View.VISIBLE)
                rows.add(((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
            if (row.findViewById(R.id.llItem).getVisibility() == View.VISIBLE)
                rows.add(((TextView) row.findViewById(R.id.tvDueDate)).getText().toString());
        }
        return rows;
    }

    private static String text(Date date) {
        // The default CTools format, so expected texts match what the rows show.
        return CTools.dateToString(date);
    }

    /** Taps the list row of the reminder due on this date and chooses in its row menu. */
    private void rowMenu(String payTo, Date due, String action) throws Exception {
        final ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("page1").getView().findViewById(R.id.lvReminders);
        // A one-element array so the lambda can record the position; -1 means not found yet.
        final int[] position = {-1};
        waitUntil(() -> {
            // The loop does not stop at the first match, so when two rows match, the last one is
            // used.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof CBillsReminder.Item && ((CBillsReminder.Item) item).type == CBillsReminder.Item.TYPE_ITEM
                        && ((CBillsReminder.Item) item).reminder.payTo.equals(payTo)
                        && CTools.removeTime(((CBillsReminder.Item) item).reminder.dueDateTime).equals(due))
                    position[0] = i;
            }
            return position[0] >= 0;
        });
        // Clicking the row opens its menu dialog, from which choose() picks the action by its
        // text.
        list.performItemClick(list.getAdapter().getView(position[0], null, list), position[0], position[0]);
        idle();
        choose(action);
    }

    /** Chooses the radio button with this text in the dialog on top, then OK. */
    private static void confirm(String option) throws Exception {
        // With null, the dialog's preselected option is kept and only OK is pressed.
        if (option != null) find(dialog().getWindow().getDecorView(), RadioButton.class, option).performClick();
        press("OK");
    }

    private List<Reminder> series(String recurrenceId) {
        // The rows are fetched straight from the database, not from the list.
        List<Reminder> reminders = app.getReminderDataAccess(app).getRemindersByRecurrenceId(recurrenceId);
        // Sorted by due date, so index 0 is the first occurrence and the indexes follow the weeks.
        Collections.sort(reminders, (a, b) -> a.dueDateTime.compareTo(b.dueDateTime));
        return reminders;
    }

    private int shownCount(String row) throws Exception {
        // Counts only exact matches on page 1's list, so rows of the same payee with another
        // amount are left out.
        return Collections.frequency(shownRows(1), row);
    }

    // endregion

    @Test
    public void addAReminderFromTheMainScreen() throws Exception {
        // New reminders are added with page 1 showing.
        showPage(1);
        BillsAlertEntryActivity entry = openNewEntry();
        View page1 = entry.page1.getView();
        // A new reminder takes its date from the recurrence page, so page 1 hides its own.
        assertEquals(View.GONE, page1.findViewById(R.id.llReminderDate).getVisibility());

        ((EditText) page1.findViewById(R.id.etPayTo)).setText("Power Co");
        // The amount field opens the calculator dialog; OK first finishes the pending 40 + 2.5 and
        // then shows the result with two decimals as 42.50.
        page1.findViewById(R.id.tvAmount).performClick();
        press("4", "0", "+", "2", ".", "5", "OK");
        assertEquals("42.50", ((TextView) page1.findViewById(R.id.tvAmount)).getText().toString());

        // Choosing a category, then a new one from the end of the list; saving it without a
        // description is refused on the field.
        page1.findViewById(R.id.tvCategory).performClick();
        choose("Utilities");
        assertEquals("Utilities", ((TextView) page1.findViewById(R.id.tvCategory)).getText().toString());
        page1.findViewById(R.id.tvCategory).performClick();
        choose("Others");
        // "Others" is not stored as a category of its own: the shared reminder gets category id
        // "-1".
        assertEquals("-1", app.getReminder().categoryId);
        page1.findViewById(R.id.tvCategory).performClick();
        choose("Add Category..");
        // Saving with an empty description leaves the dialog open and puts the error on the field.
        press("Save");
        EditText description = dialog().findViewById(R.id.etCategoryDescription);
        assertEquals(app.getString(R.string.error_field_required), description.getError().toString());
        description.setText("Gym");
        // Once saved, the new category appears in the list and can be chosen like the others.
        press("Save");
        choose("Gym");
        assertEquals("Gym", ((TextView) page1.findViewById(R.id.tvCategory)).getText().toString());

        page1.findViewById(R.id.tvNotificationReminder).performClick();
        // Stored as notifyReminder 3, which the app turns into an alert two days before the due
        // date.
        choose("2 days before");
        page1.findViewById(R.id.tvNotificationSound).performClick();
        choose("Smart Money Reminder");
        // The sound chooser needs its own OK after the choice.
        press("OK");
        ((EditText) page1.findViewById(R.id.etNotes)).setText("Yearly pass");
        ((TimePicker) page1.findViewById(R.id.tpNotificationTime)).setHour(7);
        ((TimePicker) page1.findViewById(R.id.tpNotificationTime)).setMinute(30);

        // The image comes back from the picker as a file path, which the page copies into the app folder.
        page1.findViewById(R.id.ivImage).performClick();
        // The image click starts the picker for a result; the test answers it below with a real
        // temporary file.
        ShadowActivity.IntentForResult picker = shadowOf(entry).getNextStartedActivityForResult();
        File picture = File.createTempFile("bill", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The picker returns Uri objects built from plain file paths, which the page reads as
        // files to copy.
        Intent picked = new Intent().putExtra("nl.changer.changer.nl.polypicker.extra.selected_image_uris",
                new Parcelable[]{Uri.parse(picture.getAbsolutePath())});
        // The result goes to the entry screen, which owns the image request.
        shadowOf(entry).receiveResult(picker.intent, Activity.RESULT_OK, picked);

        // Page 2: one time only, due today; page 3 lists that one occurrence.
        next(entry);
        // A new reminder's recurrence starts as one time only.
        assertEquals("One time only", ((TextView) entry.page2.getView().findViewById(R.id.tvRecurrencePattern)).getText().toString());
        next(entry);
        Date today = CTools.removeTime(new Date());
        // One occurrence gives two texts: its month header and its date.
        assertEquals(Arrays.asList(CTools.dateToString(today, "MMMM yyyy"), text(today)), occurrenceRows(entry));
        assertEquals("42.50", ((TextView) entry.page3.getView().findViewById(R.id.tvOverAllTotal)).getText().toString());
        save(entry);

        // Waits for the list to show the new row before reading the database, because the save
        // runs in the background.
        waitUntil(() -> shownRows(1).contains("Power Co 42.50"));
        Reminder saved = null;
        // Reads up to 100 reminders from offset 0; the last one paid to Power Co wins.
        for (Reminder reminder : app.getReminderDataAccess(app).getReminders(null, 100, 0))
            if (reminder.payTo.equals("Power Co")) saved = reminder;
        assertEquals("Gym", saved.categoryDescription);
        assertEquals("Yearly pass", saved.comment);
        // The "2 days before" choice from the notification list.
        assertEquals(3, saved.notifyReminder);
        assertEquals("Smart Money Reminder", saved.notificationTitle);
        assertEquals(today, saved.dueDateTime);
        // The alert goes off two days before the due date at the chosen time.
        Calendar alert = Calendar.getInstance();
        // Today minus two days at 07:30; this follows the rule that value n alerts n - 1 days
        // before.
        alert.setTime(CTools.addDay(today, -2));
        alert.set(Calendar.HOUR_OF_DAY, 7);
        alert.set(Calendar.MINUTE, 30);
        assertEquals(alert.getTime(), saved.reminderDate);
        // The image was copied into the app folder rather than kept at its temporary path, and the
        // copy exists.
        assertTrue(saved.imageUri.startsWith(app.getAppFolderFile().getAbsolutePath()));
        assertTrue(new File(saved.imageUri).exists());

        showPage(2);
        // Page 2 lists the same reminder.
        waitUntil(() -> shownRows(2).contains("Power Co 42.50"));
    }

    @Test
    public void calculatorKeepsTheFirstOperandTakesANewNumberAfterAResultAndAnyWholeNumber() throws Exception {
        showPage(1);
        TextView amount = openNewEntry().page1.getView().findViewById(R.id.tvAmount);
        // Four key runs: "12+34<=" deletes the 4 and gives 12 + 3 = 15; after "12+3=", typing 5
        // starts a new number; 999999 x 999999 and 12345678901 + 1 go past the int range.
        String[][] keys = {{"1", "2", "+", "3", "4", "<", "=", "OK"}, {"1", "2", "+", "3", "=", "5", "OK"},
                {"9", "9", "9", "9", "9", "9", "x", "9", "9", "9", "9", "9", "9", "OK"},
                {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "1", "+", "1", "OK"}};
        // Expected amounts, in the order of the key runs: 15.00, 5.00, 999998000001.00 and
        // 12345678902.00.
        String[] shown = {"15.00", "5.00", "999998000001.00", "12345678902.00"};
        for (int i = 0; i < keys.length; i++) {
            amount.performClick();
            press(keys[i]);
            assertEquals(shown[i], amount.getText().toString());
        }
        // A whole number divided by zero gives what a decimal one does.
        amount.performClick();
        // Division is done in floating point, so 7 / 0 shows Infinity instead of throwing; the
        // dialog stays open and is closed with Cancel.
        press("7", "/", "0", "=");
        // The calculator's own display, read before the dialog is cancelled.
        assertEquals("Infinity", ((TextView) dialog().findViewById(R.id.tvDisplay)).getText().toString());
        press("Cancel");
    }

    @Test
    public void addAMonthlySeriesEndingByADate() throws Exception {
        showPage(1);
        BillsAlertEntryActivity entry = openNewEntry();
        ((EditText) entry.page1.getView().findViewById(R.id.etPayTo)).setText("Rent");
        entry.page1.getView().findViewById(R.id.tvAmount).performClick();
        press("5", "0", "0", "OK");
        next(entry);

        // Day 31 of every month, from November 15 to March 1: short months take their last day.
        View page2 = entry.page2.getView();
        // The pattern list turns page 2 to its monthly fields.
        page2.findViewById(R.id.tvRecurrencePattern).performClick();
        choose("Monthly");
        page2.findViewById(R.id.etMonthlyDayX).performClick();
        // The day field opens the calculator; 31 is the day of the month.
        press("3", "1", "OK");
        page2.findViewById(R.id.etOfEveryXMonths).performClick();
        press("1", "OK");
        page2.findViewById(R.id.tvStartDateRangeMonthly).performClick();
        // The start date is not day 31; it is kept as the first occurrence anyway.
        pickDate(day(2026, Calendar.NOVEMBER, 15));
        page2.findViewById(R.id.tvEndByRangeMonthly).performClick();
        pickDate(day(2027, Calendar.MARCH, 1));
        // Picking an end date checks the range's "end by" option.
        assertTrue(((RadioButton) page2.findViewById(R.id.rbDailyRange3Monthly)).isChecked());
        next(entry);

        // Nov 15 is the start, Nov 30 and Feb 28 are month ends standing in for day 31, and the
        // Mar 1 end date is included: six dates.
        Date[] dates = {day(2026, Calendar.NOVEMBER, 15), day(2026, Calendar.NOVEMBER, 30), day(2026, Calendar.DECEMBER, 31),
                day(2027, Calendar.JANUARY, 31), day(2027, Calendar.FEBRUARY, 28), day(2027, Calendar.MARCH, 1)};
        assertEquals(Arrays.asList("November 2026", text(dates[0]), text(dates[1]), "December 2026", text(dates[2]),
                "January 2027", text(dates[3]), "February 2027", text(dates[4]), "March 2027", text(dates[5])), occurrenceRows(entry));
        // Six occurrences at 500 each give 3000.00.
        assertEquals("3000.00", ((TextView) entry.page3.getView().findViewById(R.id.tvOverAllTotal)).getText().toString());
        save(entry);
        // Six equal rows, one per occurrence saved.
        waitUntil(() -> Collections.frequency(shownRows(1), "Rent 500.00") == 6);

        // One reminder per occurrence, all linked to the stored recurrence.
        String recurrenceId = app.getRecurrence().id;
        // The saved recurrence's id, held by the application after the save, links every
        // occurrence.
        List<Reminder> series = app.getReminderDataAccess(app).getRemindersByRecurrenceId(recurrenceId);
        assertEquals(6, series.size());
        List<Date> due = new ArrayList<>();
        for (Reminder reminder : series) {
            assertEquals("Rent", reminder.payTo);
            assertEquals(500, reminder.amount, 0);
            due.add(reminder.dueDateTime);
        }
        Collections.sort(due);
        assertEquals(Arrays.asList(dates), due);
        Recurrence stored = app.getRecurrenceDataAccess(app).getRecurrenceById(recurrenceId);
        // The monthly pattern value, the same one the rule tests pass as 3 for
        // createMonthlyNotification.
        assertEquals(3, stored.recurrencePattern);
        assertEquals(31, stored.recurrenceMonthlyEveryXDay);
        // Saved with the "end by" range option and its end date.
        assertTrue(stored.recurrenceRangeSelection3);
        assertEquals(dates[5], stored.recurrenceRangeEndByDate);
    }

    /**
     * Builds the data straight through the data accessors, then edits and removes it through the
     * main screen's row menus.
     */
    @Test
    public void editAndRemoveAReminderAndItsSeries() throws Exception {
        // A weekly series of four Mondays, the first one paid, stored as the entry screen stores it
        // (the categories are those the app makes on its first start).
        app.getCategoryDataAccess(app);
        // The series starts on the first day of this week, with the time removed.
        final Date monday = CTools.getFirstDayOfWeek(CTools.removeTime(new Date()));
        // The application's recurrence is reset and filled here, then stored.
        Recurrence weekly = app.resetRecurrence();
        weekly.recurrencePattern = 2;
        weekly.recurrenceWeeklyEveryXWeeksValue = 1;
        weekly.recurrenceRangeStartDate = monday;
        weekly.recurrenceRangeEndAfterXOccurrences = 4;
        // Inserting the recurrence sets weekly.id, which the reminders below link to.
        app.getRecurrenceDataAccess(app).insert(weekly);
        for (int i = 0; i < 4; i++) {
            Reminder reminder = app.resetReminder();
            reminder.payTo = "Daycare";
            reminder.amount = 70;
            reminder.recurrenceId = weekly.id;
            // Due dates 0 to 3 weeks after the start.
            reminder.dueDateTime = CTools.addWeek(monday, i);
            app.getReminderDataAccess(app).insert(reminder);
        }
        Payment payment = new Payment();
        payment.id = "paid-first";
        // The payment is attached to the earliest occurrence, found through the sorted series.
        payment.reminderId = series(weekly.id).get(0).id;
        payment.amount = 70;
        payment.datePaid = new Date();
        payment.dueDate = monday;
        app.getPaymentDataAccess(app).insert(payment);
        showPage(1);
        // Only three of the four rows are listed: the paid first occurrence is not shown on page
        // 1.
        waitUntil(() -> shownCount("Daycare 70.00") == 3);

        // This occurrence only: page 1 alone, with its own due date.
        rowMenu("Daycare", CTools.addWeek(monday, 1), app.getString(R.string.str_alerts_ViewEdit));
        // The dialog's preselected option opens this occurrence alone.
        confirm(null);
        BillsAlertEntryActivity entry = entryScreen();
        // A single occurrence skips the recurrence pages, so Next is hidden and page 1 shows its
        // own date field.
        assertEquals(View.GONE, entry.btnNext.getVisibility());
        assertEquals(View.VISIBLE, entry.page1.getView().findViewById(R.id.llReminderDate).getVisibility());
        entry.page1.getView().findViewById(R.id.tvAmount).performClick();
        press("8", "0", "OK");
        entry.page1.getView().findViewById(R.id.tvReminderDate).performClick();
        // Moves this occurrence one day later; it still sorts second, between weeks 0 and 2.
        pickDate(CTools.addDay(CTools.addWeek(monday, 1), 1));
        save(entry);
        // Only the edited occurrence shows 80.
        waitUntil(() -> shownCount("Daycare 80.00") == 1);
        List<Reminder> stored = series(weekly.id);
        assertEquals(4, stored.size());
        assertEquals(CTools.addDay(CTools.addWeek(monday, 1), 1), stored.get(1).dueDateTime);
        // The other occurrences keep 70.
        assertEquals(70, stored.get(2).amount, 0);

        // The whole series: its unpaid occurrences are written again from the recurrence with the
        // new amount; the paid one stays as it is and is not written again.
        rowMenu("Daycare", CTools.addWeek(monday, 2), app.getString(R.string.str_alerts_ViewEdit));
        // The series option opens all three pages, filled from the stored recurrence.
        confirm(app.getString(R.string.lbl_open_the_series));
        entry = entryScreen();
        // In series mode the dates come from the recurrence, so page 1 hides its date field again.
        assertEquals(View.GONE, entry.page1.getView().findViewById(R.id.llReminderDate).getVisibility());
        entry.page1.getView().findViewById(R.id.tvAmount).performClick();
        press("9", "0", "OK");
        next(entry);
        assertEquals("Weekly", ((TextView) entry.page2.getView().findViewById(R.id.tvRecurrencePattern)).getText().toString());
        next(entry);
        save(entry);
        // Waits for at least three rows, then the next line checks there are exactly three, so an
        // extra written row would fail.
        waitUntil(() -> shownCount("Daycare 90.00") >= 3);
        // Three rows: the paid occurrence is still hidden.
        assertEquals(3, shownCount("Daycare 90.00"));
        stored = series(weekly.id);
        assertEquals(4, stored.size());
        // The unpaid dates are rebuilt from the recurrence, so the occurrence moved by a day goes
        // back to its weekly date.
        for (int i = 0; i < 4; i++) {
            assertEquals(CTools.addWeek(monday, i), stored.get(i).dueDateTime);
            // The paid first occurrence keeps 70; the other three get 90.
            assertEquals(i == 0 ? 70 : 90, stored.get(i).amount, 0);
        }

        // Remove one occurrence, then the series: the paid occurrence and the recurrence are kept.
        rowMenu("Daycare", CTools.addWeek(monday, 1), app.getString(R.string.str_alerts_Remove));
        // Removing a single occurrence needs no option, only OK.
        confirm(null);
        waitUntil(() -> shownCount("Daycare 90.00") == 2);
        rowMenu("Daycare", CTools.addWeek(monday, 2), app.getString(R.string.str_alerts_Remove));
        // The series removal option is chosen this time.
        confirm(app.getString(R.string.str_dlg_open_remove_account_series));
        // A notice says the paid occurrence exists and is not removed; it must be closed with OK
        // before the removal goes on.
        assertNotNull(find(dialog().getWindow().getDecorView(), TextView.class, app.getString(R.string.str_payment_exists_and_not_remove)));
        press("OK");
        // All unpaid rows are gone from the list.
        waitUntil(() -> shownCount("Daycare 90.00") == 0);
        stored = series(weekly.id);
        // Only the paid occurrence is left, with its payment total of 70.
        assertEquals(1, stored.size());
        assertEquals(70, stored.get(0).totalPaid, 0);
        // The recurrence record is kept, because an occurrence still refers to it.
        assertNotNull(app.getRecurrenceDataAccess(app).getRecurrenceById(weekly.id));
    }

    // region rules

    /** An entry screen of its own, whose page 3 builds the occurrences of the shared recurrence. */
    private BillsAlertEntryActivity bareEntry() {
        // A plain intent opens the screen as a new entry, without the main screen.
        BillsAlertEntryActivity entry = Robolectric.buildActivity(BillsAlertEntryActivity.class, new Intent()).setup().get();
        idle();
        return entry;
    }

    /**
     * ISO dates make the expected lists easy to read and compare.
     */
    private static List<String> due(List<BillsAlertEntryPage3Manager.NotificationReminders> occurrences) {
        List<String> dates = new ArrayList<>();
        for (BillsAlertEntryPage3Manager.NotificationReminders occurrence : occurrences)
            dates.add(CTools.dateToString(occurrence.dueDateTime, "yyyy-MM-dd"));
        return dates;
    }

    /** A recurrence from start, ending after `count` occurrences or, when count is 0, by `end`. */
    private Recurrence recurrence(int pattern, Date start, int count, Date end) {
        // Starts from the application's reset recurrence, so any field not set here keeps its
        // reset value.
        Recurrence recurrence = app.resetRecurrence();
        recurrence.recurrencePattern = pattern;
        recurrence.recurrenceRangeStartDate = start;
        recurrence.recurrenceRangeEndAfterXOccurrences = count;
        // A positive count selects "end after X occurrences".
        recurrence.recurrenceRangeSelection2 = count > 0;
        // A count of 0 selects "end by date"; the no-end option is left as reset, and tests that
        // need it set it themselves.
        recurrence.recurrenceRangeSelection3 = count == 0;
        recurrence.recurrenceRangeEndByDate = end;
        return recurrence;
    }

    @Test
    public void dailyAndWeeklyDatesCrossMonthAndYearEnds() {
        BillsAlertEntryPage3Manager page3 = bareEntry().page3;
        // Every second day from Dec 30 for three occurrences.
        Recurrence daily = recurrence(1, day(2026, Calendar.DECEMBER, 30), 3, null);
        daily.recurrenceDailyEveryXDaysValue = 2;
        // Dec 30, Jan 1 and Jan 3: the step crosses the year end.
        assertEquals(Arrays.asList("2026-12-30", "2027-01-01", "2027-01-03"), due(page3.createDailyNotification()));
        // "Every day" steps one day; an end date is the last occurrence.
        daily = recurrence(1, day(2027, Calendar.FEBRUARY, 27), 0, day(2027, Calendar.MARCH, 2));
        daily.recurrenceDailySelection1 = false;
        daily.recurrenceDailySelection2 = true;
        // 2027 is not a leap year, so Feb 28 is followed by Mar 1; the Mar 2 end date is the last
        // date.
        assertEquals(Arrays.asList("2027-02-27", "2027-02-28", "2027-03-01", "2027-03-02"), due(page3.createDailyNotification()));

        Recurrence weekly = recurrence(2, day(2026, Calendar.DECEMBER, 28), 4, null);
        weekly.recurrenceWeeklyEveryXWeeksValue = 1;
        weekly.recurrenceWeeklyOnFriday = true;
        // Dec 28, 2026 is a Monday; the Mondays and the Fridays together reach the count of four.
        assertEquals(Arrays.asList("2026-12-28", "2027-01-01", "2027-01-04", "2027-01-08"), due(page3.createWeeklyNotification()));
        // Every second week's Monday, from a Wednesday to a Wednesday: both range ends are kept.
        weekly = recurrence(2, day(2026, Calendar.DECEMBER, 16), 0, day(2027, Calendar.JANUARY, 20));
        // Dec 21 is skipped, Dec 28 and Jan 11 are two weeks apart, and Jan 20 is kept as the end
        // even though it is a Wednesday.
        assertEquals(Arrays.asList("2026-12-16", "2026-12-28", "2027-01-11", "2027-01-20"), due(page3.createWeeklyNotification()));
    }

    @Test
    public void monthlyAndYearlyDatesCrossMonthAndYearEnds() {
        BillsAlertEntryPage3Manager page3 = bareEntry().page3;
        // Day 31 of every second month takes the last day of shorter months; the start is kept.
        Recurrence monthly = recurrence(3, day(2026, Calendar.DECEMBER, 1), 3, null);
        monthly.recurrenceMonthlyEveryXDay = 31;
        monthly.recurrenceMonthlyEveryXMonth = 2;
        // Four dates for a count of three: Dec 1 is not day 31, so it is listed as well; Feb 28
        // and Apr 30 take the place of day 31.
        assertEquals(Arrays.asList("2026-12-01", "2026-12-31", "2027-02-28", "2027-04-30"), due(page3.createMonthlyNotification()));
        // An end date that is an occurrence comes once.
        monthly = recurrence(3, day(2026, Calendar.DECEMBER, 15), 0, day(2027, Calendar.FEBRUARY, 1));
        monthly.recurrenceMonthlyEveryXDay = 1;
        monthly.recurrenceMonthlyEveryXMonth = 1;
        // Jan 1 and the Feb 1 end date each come once.
        assertEquals(Arrays.asList("2026-12-15", "2027-01-01", "2027-02-01"), due(page3.createMonthlyNotification()));
        // The last Friday of every month, whether the month has four or five.
        monthly = recurrence(3, day(2026, Calendar.DECEMBER, 1), 3, null);
        monthly.recurrenceMonthlySelection1 = false;
        monthly.recurrenceMonthlySelection2 = true;
        monthly.recurrenceMonthlyTheNthWeekday = 4;
        monthly.recurrenceMonthlyOfXWeekday = 5;
        monthly.recurrenceMonthlyOfEveryXMonths = 1;
        // Dec 2026 and Feb 2027 have four Fridays, ending Dec 25 and Feb 26; Jan 2027 has five,
        // and the fifth, Jan 29, is taken.
        assertEquals(Arrays.asList("2026-12-01", "2026-12-25", "2027-01-29", "2027-02-26"), due(page3.createMonthlyNotification()));

        Recurrence yearly = recurrence(4, day(2026, Calendar.DECEMBER, 31), 3, null);
        yearly.recurrenceYearlyOnXMonth = Calendar.DECEMBER;
        yearly.recurrenceYearlyOnXDay = 31;
        // The Dec 31 start is itself an occurrence, so three dates fill the count.
        assertEquals(Arrays.asList("2026-12-31", "2027-12-31", "2028-12-31"), due(page3.createYearlyNotification()));
        // The first Monday of January every year.
        yearly = recurrence(4, day(2026, Calendar.DECEMBER, 1), 0, day(2028, Calendar.JANUARY, 10));
        yearly.recurrenceYearlySelection1 = false;
        yearly.recurrenceYearlySelection2 = true;
        yearly.recurrenceYearlyTheNthWeekday = 0;
        yearly.recurrenceYearlyOfXWeekday = 1;
        yearly.recurrenceYearlyOfEveryXMonths = Calendar.JANUARY;
        // Jan 4, 2027 and Jan 3, 2028 are the first Mondays; the Dec 1 start and the Jan 10 end
        // are listed too.
        assertEquals(Arrays.asList("2026-12-01", "2027-01-04", "2028-01-03", "2028-01-10"), due(page3.createYearlyNotification()));
    }

    @Test
    public void anEndDateThatIsAnOccurrenceComesOnce() {
        BillsAlertEntryPage3Manager page3 = bareEntry().page3;
        // Mondays, from a Wednesday to a Monday.
        Recurrence weekly = recurrence(2, day(2026, Calendar.DECEMBER, 16), 0, day(2027, Calendar.JANUARY, 4));
        weekly.recurrenceWeeklyEveryXWeeksValue = 1;
        // The Mondays run Dec 21, Dec 28, Jan 4, and Jan 4 is also the end date, listed once.
        assertEquals(Arrays.asList("2026-12-16", "2026-12-21", "2026-12-28", "2027-01-04"), due(page3.createWeeklyNotification()));
        // Every December 31, from a December 1 to a December 31.
        Recurrence yearly = recurrence(4, day(2026, Calendar.DECEMBER, 1), 0, day(2027, Calendar.DECEMBER, 31));
        yearly.recurrenceYearlyOnXMonth = Calendar.DECEMBER;
        yearly.recurrenceYearlyOnXDay = 31;
        // Dec 31, 2027 is both an occurrence and the end date and appears once.
        assertEquals(Arrays.asList("2026-12-01", "2026-12-31", "2027-12-31"), due(page3.createYearlyNotification()));
    }

    @Test
    public void aCategoryLoadThatFailsWithoutAMessageShowsTheError() throws Exception {
        // AsyncTask background work is posted to the main looper, so idle() runs both the load and
        // its result on one thread.
        ShadowPausedAsyncTask.overrideExecutor(new Handler(Looper.getMainLooper())::post);
        // categoryDataAccess is a static field, so the test replaces it with set(null, ...) for
        // the whole application.
        Field manager = SmartMoneyReminderApplication.class.getDeclaredField("categoryDataAccess");
        manager.setAccessible(true);
        // Both lookups throw an exception that has no message, the case under test.
        manager.set(null, new CategoryDataManager(app) {
            @Override
            public ArrayList<Category> getCategories(String categoryType) {
                throw new IllegalStateException();
            }

            @Override
            public Category getCategoryById(String id) {
                throw new IllegalStateException();
            }
        });
        View page1 = bareEntry().page1.getView();
        // The category list, then the reminder's own category.
        for (int id : new int[]{R.id.tvCategory, R.id.llCategoryColor}) {
            // One round per entry point: the category list and the reminder's own category each
            // load in the background and fail.
            page1.findViewById(id).performClick();
            idle();
            // The failure shows an alert titled "Oops!" instead of crashing.
            AlertDialog error = alertDialog();
            assertEquals("Oops!", shadowOf(error).getTitle().toString());
            // Dismissed so the next round checks a new alert.
            error.dismiss();
        }
    }

    @Test
    public void leavingTheEntryScreenWhileItsDatesAreMadeIsNoCrash() {
        // The controller is kept so the test can drive the rest of the screen's lifecycle.
        ActivityController<BillsAlertEntryActivity> entry = Robolectric.buildActivity(BillsAlertEntryActivity.class, new Intent()).setup();
        idle();
        // Background work is held back instead of run, so the test decides when page 3's date job
        // runs.
        List<Runnable> background = holdBackgroundWork();
        entry.get().btnNext.performClick();
        // Two Next clicks reach page 3, which queues the job that makes the dates.
        entry.get().btnNext.performClick();
        idle();
        // Page 3's dates are made, and the screen is closed before they are shown.
        runHeld(background);
        entry.pause().stop().destroy();
        idle();
        // Exactly one background job was queued by reaching page 3.
        assertEquals(1, background.size());
    }

    @Test
    public void noEndIsBoundedAndAlertsComeTheChosenDaysBefore() {
        BillsAlertEntryPage3Manager page3 = bareEntry().page3;
        Date today = CTools.removeTime(new Date());
        // No end: ten years ahead for daily, a hundred for yearly.
        Recurrence daily = recurrence(1, today, 0, null);
        // The no-end option replaces the "end by" option set by recurrence().
        daily.recurrenceRangeSelection1 = true;
        daily.recurrenceRangeSelection3 = false;
        List<BillsAlertEntryPage3Manager.NotificationReminders> days = page3.createDailyNotification();
        // With no end, daily dates stop at ten years after today.
        assertEquals(CTools.addYear(today, 10), CTools.removeTime(days.get(days.size() - 1).dueDateTime));
        Recurrence yearly = recurrence(4, today, 0, null);
        yearly.recurrenceRangeSelection1 = true;
        yearly.recurrenceRangeSelection3 = false;
        yearly.recurrenceYearlyOnXMonth = CTools.getMonth(today);
        yearly.recurrenceYearlyOnXDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // 101 dates: today plus one on the same month and day in each of the next 100 years.
        assertEquals(101, page3.createYearlyNotification().size());

        // The alert moment: (n - 1) days before the due date at the reminder's time; 0 and 1 keep the day.
        Reminder reminder = app.resetReminder();
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 7);
        time.set(Calendar.MINUTE, 30);
        reminder.timeOfReminder = time.getTime();
        Date newYear = day(2027, Calendar.JANUARY, 1);
        // Values 0 and 1 both alert on Jan 1 itself; 3 alerts two days earlier, on Dec 30 of the
        // year before.
        for (int notify : new int[]{0, 1, 3}) {
            reminder.notifyReminder = notify;
            // The time part, 07:30, comes from the reminder's timeOfReminder, not from the due
            // date.
            assertEquals(notify == 3 ? "2026-12-30 07:30" : "2027-01-01 07:30",
                    CTools.dateToString(new BillsAlertEntryPage3Manager.NotificationReminders(newYear, reminder).reminderDate, "yyyy-MM-dd HH:mm"));
        }
    }

    @Test
    public void aRangeRadioGroupKeepsOneChoice() throws Exception {
        // The three range options of the daily pattern sit in separate layouts, so the page itself
        // keeps only one checked.
        View page2 = bareEntry().page2.getView();
        RadioButton[] range = {page2.findViewById(R.id.rbDailyRange1Daily), page2.findViewById(R.id.rbDailyRange2Daily),
                page2.findViewById(R.id.rbDailyRange3Daily)};
        // Checking one option unchecks the others.
        range[0].performClick();
        assertTrue(range[0].isChecked() && !range[1].isChecked() && !range[2].isChecked());
        range[2].performClick();
        assertTrue(!range[0].isChecked() && !range[1].isChecked() && range[2].isChecked());
        // Entering a count selects its option through the group.
        page2.findViewById(R.id.etEndAfterRangeDaily).performClick();
        // The count field opens the calculator; 5 and OK store the count.
        press("5", "OK");
        // Entering a count checks the "end after" option and unchecks the rest.
        assertTrue(!range[0].isChecked() && range[1].isChecked() && !range[2].isChecked());
        assertEquals("5", ((TextView) page2.findViewById(R.id.etEndAfterRangeDaily)).getText().toString());
    }

    // endregion
}
