/*
 * Drives the reminder app's payment screens end to end under Robolectric, each test first writing
 * reminders and payments straight into the data access layer and then working the UI from the main
 * screen. Small helpers tap list rows, pick menu entries by their text, type on the calculator
 * dialog and confirm the payment form; each step drains the main looper so posted UI work runs
 * before the next assertion. Screens started for a result are built from the captured intent with
 * `started` and handed back with `back`, so the calling activity sees the result. Most checks wait
 * with `waitUntil` until a list or balance shows the expected text, then compare totals and row
 * layouts.
 */
package com.zalratra.smartmoneyreminder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.AppTestSupport;
import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.classes.CBillsReminder;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.model.Category;
import com.zalratra.smartmoneyreminder.model.Payment;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Paying from the bills list, the paid bills and one reminder's payments,
 * categories, and the bill image, each run from the main screen on data the test makes.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsJobsTest extends AppTestSupport {

    /**
     * Shared by every helper and test to reach the data access objects and the default reminder,
     * so rows written here are the ones the screens later read.
     */
    private final SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) RuntimeEnvironment.getApplication();

    /**
     * Counts whole calendar days from the current moment, keeping the time of day; a negative
     * value gives a past date, so -2 is two days overdue.
     */
    private static Date daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** A payable one-off reminder in the "Others" category, stored as the entry screen stores it. */
    private Reminder addReminder(String payTo, double amount, Date due) {
        // Starts from the app's fresh default reminder, so the fields not set here are the
        // defaults the entry screen would start with.
        Reminder reminder = app.resetReminder();
        reminder.payTo = payTo;
        reminder.amount = amount;
        reminder.dueDateTime = due;
        // The reminder is written before any screen starts, so the first load of each list already
        // sees it.
        app.getReminderDataAccess(app).insert(reminder);
        return reminder;
    }

    /**
     * Writes a payment row directly, tied to the reminder by its id and using the reminder's due
     * date as the payment's due date.
     */
    private void addPayment(Reminder reminder, double amount, int daysAgo) {
        Payment payment = new Payment();
        payment.id = YELTools.GenerateUniqueUID();
        payment.reminderId = reminder.id;
        payment.amount = amount;
        payment.dueDate = reminder.dueDateTime;
        // Time is stripped so the paid date sits on a day boundary; 0 days ago lands in the "Paid
        // today" group and 3 in "Paid 3 days ago".
        payment.datePaid = CTools.removeTime(daysFromToday(-daysAgo));
        payment.comment = "";
        app.getPaymentDataAccess(app).insert(payment);
    }

    /** The screen the activity started for a result, started from its intent. */
    private static <T extends Activity> T started(Activity from, Class<T> type, ShadowActivity.IntentForResult[] request) throws Exception {
        // The one-element array carries the captured request out to the caller, which later needs
        // it for `back`; the wait polls until the activity has actually asked for a screen.
        waitUntil(() -> (request[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        // Fails fast if the tap opened a different screen than the test expects.
        assertEquals(type.getName(), request[0].intent.getComponent().getClassName());
        // setup runs create, start and resume on a new instance built from the very intent the
        // caller sent, so its extras are the real ones.
        T screen = Robolectric.buildActivity(type, request[0].intent).setup().get();
        // Lets any loading the new screen posted in its lifecycle finish before the test reads its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Leaves the screen with back and hands its result to the screen that started it. */
    private static void back(Activity screen, Activity from, ShadowActivity.IntentForResult request) {
        // The screen must finish on back; the assertion below catches it staying open, in which
        // case no result would be delivered.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Replays the finished screen's result code and data into the caller as if the system
        // returned it, so the caller's result handling refreshes its page.
        shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the entry with this text in the menu dialog on top. */
    private static void choose(String text) throws Exception {
        // Acts on whichever alert dialog is newest, so the menu must be the last dialog shown.
        AlertDialog menu = alertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Matches the whole entry text exactly, so the test strings must equal the app's menu
            // labels, including case.
            if (items.getItem(i).toString().equals(text)) {
                // Passing a null view is enough here because only the position reaches the click
                // listener used by the menu.
                menu.getListView().performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no entry matched, which surfaces a renamed or hidden action as a clear
        // failure.
        throw new AssertionError("no menu entry " + text);
    }

    /** Presses the calculator keys, then its OK. */
    private static void calculate(String keys) throws Exception {
        AlertDialog calculator = alertDialog();
        // Indexed by digit value, so ids[7] is the button for '7'.
        int[] ids = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        for (char key : keys.toCharArray()) {
            // Only digits and '.' are allowed: for '2' the index is '2' - '0' = 2; any other
            // character would index outside the array.
            calculator.findViewById(key == '.' ? R.id.btnDot : ids[key - '0']).performClick();
        }
        // OK on the calculator writes the typed amount back into the dialog that opened it.
        calculator.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text a list row shows in the given view, the row built as the list builds it. */
    private static String rowText(ListView list, int position, int viewId) {
        // Builds a fresh row with no recycled view, so the text comes from the adapter's current
        // data even for rows the list has not laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    /**
     * Finds a reminder row by payee, skipping rows that are not plain items; returns -1 when
     * absent, which tests use to see that a paid reminder has left the due list.
     */
    private static int reminderRow(ListView list, String payTo) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Tests wait for a position above zero, so a match at position 0 would never end those
            // waits.
            if (item instanceof CBillsReminder.Item && ((CBillsReminder.Item) item).type == CBillsReminder.Item.TYPE_ITEM
                    && ((CBillsReminder.Item) item).reminder.payTo.equals(payTo))
                return i;
        }
        return -1;
    }

    private static void click(ListView list, int position) {
        // Hands the listener a built row because the list's click handlers may read the row view,
        // not only the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tabs change the page through the tab selection listener; the looper is drained so the new
     * page's list exists before it is looked up.
     */
    private static MainScreenActivity showPage(MainScreenActivity main, int page) {
        ((TabLayout) main.findViewById(R.id.tlPages)).getTabAt(page).select();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Pays from the mark-as-paid dialog, with the amount typed on the calculator when given. */
    private static void pay(String calculatorKeys) throws Exception {
        AlertDialog form = alertDialog();
        // With null the dialog's prefilled amount is paid as is, which is how a full payment of
        // the balance is made.
        if (calculatorKeys != null) {
            form.findViewById(R.id.tvAmountPaid).performClick();
            calculate(calculatorKeys);
        }
        // The positive button saves the payment; the list refreshes afterwards, so callers wait
        // for the new text rather than reading it at once.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Run in a locale writing amounts with a decimal comma, which the form reads back. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void payInPartsThenInFullFromTheBillsList() throws Exception {
        // Two days overdue, so it shows on the bills page as due with a balance of 100.
        final Reminder water = addReminder("Water", 100, daysFromToday(-2));
        MainScreenActivity main = showPage(startApp().get(), MainScreenActivity.PAGE_BILLS);
        final ListView bills = (ListView) main.findViewById(R.id.lvReminders);
        // Waits for the bills list to load the reminder before tapping it.
        waitUntil(() -> reminderRow(bills, "Water") > 0);

        click(bills, reminderRow(bills, "Water"));
        choose("Make a partial payment");
        AlertDialog form = alertDialog();
        // The form starts from the whole balance.
        assertEquals("100,00", ((TextView) form.findViewById(R.id.tvAmountPaid)).getText().toString());
        // Typing 30 leaves a balance of 100 - 30 = 70, shown as "70,00" in this locale.
        pay("30");
        waitUntil(() -> app.getPaymentDataAccess(app).getTotalPaymentByReminderId(water.id) == 30);
        // Re-finds the row on each poll because the list is rebuilt after the payment and
        // positions can move.
        waitUntil(() -> rowText(bills, reminderRow(bills, "Water"), R.id.tvAmount).equals("70,00"));

        click(bills, reminderRow(bills, "Water"));
        choose("Make a partial payment");
        // The dot key makes 25.5; 70 - 25.5 = 44.50, written "44,50" with the decimal comma.
        pay("25.5");
        waitUntil(() -> rowText(bills, reminderRow(bills, "Water"), R.id.tvAmount).equals("44,50"));

        // The full payment pays what is left, and the paid reminder leaves the due list.
        click(bills, reminderRow(bills, "Water"));
        choose("Mark as paid");
        assertEquals("44,50", ((TextView) alertDialog().findViewById(R.id.tvAmountPaid)).getText().toString());
        pay(null);
        // A reminder paid up to its amount is no longer listed as due.
        waitUntil(() -> reminderRow(bills, "Water") < 0);
        // 30 + 25.5 + 44.5 = 100, the full amount, so the row's removal came from the total
        // reaching it.
        assertEquals(100, app.getPaymentDataAccess(app).getTotalPaymentByReminderId(water.id), 0.001);

        // The three payments show in the paid bills.
        showPage(main, MainScreenActivity.PAGE_PAID_BILLS);
        final ListView paid = (ListView) main.findViewById(R.id.lvPayments);
        // One group for today: its title row, three payment rows and a total row, 1 + 3 + 1 = 5.
        waitUntil(() -> paid.getAdapter() != null && paid.getAdapter().getCount() == 5);
        assertEquals("Paid today", rowText(paid, 0, R.id.tvTitle));
        // The total row is last in the group and counts the three payments.
        assertEquals("Total (3)", rowText(paid, 4, R.id.tvTotal));
        assertEquals("100,00", rowText(paid, 4, R.id.tvTotalAmount));
    }

    /**
     * Returns -1 while the adapter is not yet set, so waits on a row count cannot pass before the
     * list has loaded.
     */
    private static int paymentRows(MainScreenActivity main) {
        ListView paid = (ListView) main.findViewById(R.id.lvPayments);
        return paid.getAdapter() == null ? -1 : paid.getAdapter().getCount();
    }

    @Test
    public void paidBillsGroupFilterAndOneRemindersPaymentsAreUpdatedAndRemoved() throws Exception {
        // Rent is 500 with 200 paid today and 100 paid three days ago, leaving a balance of 200
        // before the UI changes it.
        Reminder rent = addReminder("Rent", 500, daysFromToday(-3));
        addPayment(rent, 200, 0);
        addPayment(rent, 100, 3);
        Reminder power = addReminder("Power", 80, daysFromToday(-12));
        // Looked up by description among the payable categories; the test expects such a category
        // to be present.
        Category utilities = null;
        for (Category category : app.getCategoryDataAccess(app).getCategories("Payables"))
            if (category.description.equals("Utilities")) utilities = category;
        // Moving Power out of the default category is what lets the category filter drop its
        // payment later.
        power.categoryId = utilities.id;
        app.getReminderDataAccess(app).update(power);
        // Ten days ago falls in the "Older records" group rather than a day group.
        addPayment(power, 80, 10);

        // Grouped by how long ago each was paid, each group with its count and total.
        final MainScreenActivity main = showPage(startApp().get(), MainScreenActivity.PAGE_PAID_BILLS);
        // Three groups of title, one payment and total each: 3 × 3 = 9 rows.
        waitUntil(() -> paymentRows(main) == 9);
        ListView paid = (ListView) main.findViewById(R.id.lvPayments);
        assertEquals("Paid today", rowText(paid, 0, R.id.tvTitle));
        assertEquals("Rent", rowText(paid, 1, R.id.tvDescription));
        assertEquals("Paid 3 days ago", rowText(paid, 3, R.id.tvTitle));
        // The older group's title carries more text after the colon, so only its start is checked.
        assertTrue(rowText(paid, 6, R.id.tvTitle).startsWith("Older records : "));
        assertEquals("Power", rowText(paid, 7, R.id.tvDescription));
        assertEquals("Total (1)", rowText(paid, 8, R.id.tvTotal));
        // Without the German locale qualifier amounts use a decimal point.
        assertEquals("80.00", rowText(paid, 8, R.id.tvTotalAmount));

        // Filtered to the "Others" category, Power's payment goes.
        shadowOf(main).clickMenuItem(R.id.action_category);
        choose("Others");
        // Confirms the filter dialog; the choice alone does not apply it.
        alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Power's group of three rows goes, leaving the two Rent groups, 9 - 3 = 6.
        waitUntil(() -> paymentRows(main) == 6);

        // Updating a payment from the list keeps the filter.
        paid = (ListView) main.findViewById(R.id.lvPayments);
        // Row 1 is the payment in the first group, Rent's 200 paid today.
        click(paid, 1);
        choose("Update");
        pay("250");
        // Looks the list up again because the page may have replaced it; the unchanged row count
        // shows the filter still holds.
        waitUntil(() -> rowText((ListView) main.findViewById(R.id.lvPayments), 1, R.id.tvAmount).equals("250.00"));
        assertEquals(6, paymentRows(main));

        // Rent's payments: update the older one, remove the newer one.
        click((ListView) main.findViewById(R.id.lvPayments), 1);
        choose("View payments");
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        // Opens the reminder's own payments screen, keeping the request so its result can be
        // returned.
        final BillsPaymentPreviewActivity preview = started(main, BillsPaymentPreviewActivity.class, request);
        final TextView balance = (TextView) preview.findViewById(R.id.tvPreviewBalance);
        // 500 - 250 - 100 = 150.
        waitUntil(() -> balance.getText().toString().equals("Balance: 150.00"));
        final ListView payments = (ListView) preview.findViewById(R.id.lvPayments);
        assertEquals("250.00", rowText(payments, 0, R.id.tvAmount));
        click(payments, 1);
        choose("Update");
        // Row 1 is the older payment of 100; changed to 120 the balance becomes 500 - 250 - 120 =
        // 130.
        pay("120");
        // Row 0 is the 250 payment, the newest, shown first.
        waitUntil(() -> balance.getText().toString().equals("Balance: 130.00"));
        click(payments, 0);
        choose("Remove");
        alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removing 250 after confirming leaves 500 - 120 = 380.
        waitUntil(() -> balance.getText().toString().equals("Balance: 380.00"));
        assertEquals(1, payments.getAdapter().getCount());
        assertEquals("120.00", rowText(payments, 0, R.id.tvAmount));
        assertEquals("Total Paid: 120.00", ((TextView) preview.findViewById(R.id.tvPreviewTotalPaid)).getText().toString());

        // Back on the paid bills, the page follows the change.
        back(preview, main, request[0]);
        // Today's group is gone with the removed payment, leaving only the three-days-ago group:
        // title, payment, total.
        waitUntil(() -> paymentRows(main) == 3);
        // Row 1 now holds the updated older payment, so the page reloaded from the stored data on
        // return.
        assertEquals("120.00", rowText((ListView) main.findViewById(R.id.lvPayments), 1, R.id.tvAmount));
    }

    @Test
    public void categoriesAreAddedEditedAndRemovedUnlessInUse() throws Exception {
        addReminder("Water", 40, daysFromToday(2));
        MainScreenActivity main = startApp().get();
        shadowOf(main).clickMenuItem(R.id.action_manage_categories);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        BillsCategoryActivity screen = started(main, BillsCategoryActivity.class, request);
        final ListView list = (ListView) screen.findViewById(R.id.lvCategories);
        // The categories list loads after the screen starts, so the wait covers the initial load.
        waitUntil(() -> categoryRow(list, "Others") >= 0);
        // Taken as the baseline so add and remove can be checked as one more and back to it.
        int count = list.getAdapter().getCount();

        // Add: a description is required; the colour is one of the swatches.
        screen.findViewById(R.id.fab).performClick();
        AlertDialog form = alertDialog();
        // An empty description leaves the dialog open with an error rather than saving.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The form staying open is what keeps the typed fields for the retry below.
        assertTrue(form.isShowing());
        assertEquals("This field is required", ((EditText) form.findViewById(R.id.etCategoryDescription)).getError().toString());
        ((EditText) form.findViewById(R.id.etCategoryDescription)).setText("Gym");
        ((LinearLayout) form.findViewById(R.id.llCategoryColors)).getChildAt(2).performClick();
        // Saves with the third swatch chosen as the colour.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> categoryRow(list, "Gym") >= 0);
        assertEquals(count + 1, list.getAdapter().getCount());

        // Edit: renamed, keeping its colour.
        click(list, categoryRow(list, "Gym"));
        choose("Update");
        form = alertDialog();
        assertEquals("Gym", ((EditText) form.findViewById(R.id.etCategoryDescription)).getText().toString());
        ((EditText) form.findViewById(R.id.etCategoryDescription)).setText("Fitness");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> categoryRow(list, "Fitness") >= 0 && categoryRow(list, "Gym") < 0);
        Category fitness = (Category) list.getAdapter().getItem(categoryRow(list, "Fitness"));
        // Read back from storage to show the rename kept the colour set by the third swatch when
        // the category was added.
        assertEquals("#e91e63", app.getCategoryDataAccess(app).getCategoryById(fitness.id).color);

        // Remove: refused for "Others", which Water uses; done for the unused one.
        click(list, categoryRow(list, "Others"));
        choose("Remove");
        // Water is in "Others", so removal is refused with this message and the list keeps it.
        assertEquals("This category is used by reminders and cannot be removed.", shadowOf(alertDialog()).getMessage().toString());
        alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(list, categoryRow(list, "Fitness"));
        choose("Remove");
        waitUntil(() -> categoryRow(list, "Fitness") < 0);
        assertEquals(count, list.getAdapter().getCount());
        // The refused category still exists in storage under this id.
        assertNotNull(app.getCategoryDataAccess(app).getCategoryById("-1"));
    }

    /**
     * Every item is cast to Category, so this works only on the categories list; returns -1 when
     * no description matches.
     */
    private static int categoryRow(ListView list, String description) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Category) list.getAdapter().getItem(i)).description.equals(description)) return i;
        return -1;
    }

    /** A small real PNG, 40 wide and 20 high, where a picked gallery image would be. */
    private File writeImage() throws Exception {
        // Kept in the app's cache directory, standing where a file chosen in the gallery would be.
        File file = new File(app.getCacheDir(), "bill.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Width 40 and height 20 are chosen unequal so a quarter turn can be seen by swapped
            // dimensions.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBillImageIsAttachedPreviewedRotatedAndFinalizedAsPaid() throws Exception {
        // Due tomorrow, so it is listed on the bills page and not yet overdue.
        Reminder phone = addReminder("Phone", 50, daysFromToday(1));
        MainScreenActivity main = showPage(startApp().get(), MainScreenActivity.PAGE_BILLS);
        // Held in an array so the lambdas below can replace the list reference while it stays
        // effectively final.
        final ListView[] bills = {(ListView) main.findViewById(R.id.lvReminders)};
        waitUntil(() -> reminderRow(bills[0], "Phone") > 0);

        // Attach: edit the reminder, tap its picture and pick the image in the picker.
        click(bills[0], reminderRow(bills[0], "Phone"));
        choose("View / edit");
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        BillsAlertEntryActivity entry = started(main, BillsAlertEntryActivity.class, request);
        entry.findViewById(R.id.ivImage).performClick();
        // Tapping the picture starts an external image picker for a result, which is answered by
        // hand below.
        ShadowActivity.IntentForResult pick = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals("nl.changer.polypicker.ImagePickerActivity", pick.intent.getComponent().getClassName());
        // Puts the file path in the extra the picker result carries, as one selected image.
        Intent picked = new Intent().putExtra("nl.changer.changer.nl.polypicker.extra.selected_image_uris",
                new Parcelable[]{Uri.parse(writeImage().getAbsolutePath())});
        // Delivering the result gives the entry screen the image before Save is pressed.
        shadowOf(entry).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        entry.findViewById(R.id.btnSave).performClick();
        waitUntil(entry::isFinishing);
        // The result data is null; only the result code is passed back to the main screen.
        shadowOf(main).receiveResult(request[0].intent, shadowOf(entry).getResultCode(), null);
        final String image = app.getReminderDataAccess(app).getReminderById(phone.id).imageUri;
        // The saved reminder points at an image file that exists on disk.
        assertTrue(new File(image).exists());

        // The row shows the picture; tapping it opens the preview.
        waitUntil(() -> {
            bills[0] = (ListView) main.findViewById(R.id.lvReminders);
            return reminderRow(bills[0], "Phone") > 0;
        });
        View row = bills[0].getAdapter().getView(reminderRow(bills[0], "Phone"), null, bills[0]);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivPicture).getVisibility());
        row.findViewById(R.id.ivPicture).performClick();
        BillsImagePreviewActivity preview = started(main, BillsImagePreviewActivity.class, request);
        final ImageView shown = (ImageView) preview.findViewById(R.id.ivImage);
        // The preview loads its image after start, so the wait covers loading the drawable.
        waitUntil(() -> shown.getDrawable() != null);

        // Rotate turns the stored file a quarter.
        shadowOf(preview).clickMenuItem(R.id.ic_action_rotate);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the dimensions are decoded, without loading the pixels.
        size.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(image)) {
            BitmapFactory.decodeStream(in, null, size);
        }
        // Width and height swapped, 40 × 20 to 20 × 40, means the file itself was rotated.
        assertEquals(20, size.outWidth);
        assertEquals(40, size.outHeight);

        // Finalize: paid in full from the preview's menu.
        shadowOf(preview).clickMenuItem(R.id.ic_action_more);
        choose("Mark as paid");
        // No calculator input, so the full amount of 50 is paid.
        pay(null);
        waitUntil(() -> app.getPaymentDataAccess(app).getTotalPaymentByReminderId(phone.id) == 50);
        back(preview, main, request[0]);
        // The list may be rebuilt or missing while the page refreshes, so it is looked up again
        // and checked for null on each poll.
        waitUntil(() -> {
            bills[0] = (ListView) main.findViewById(R.id.lvReminders);
            return bills[0] != null && reminderRow(bills[0], "Phone") < 0;
        });
    }

    @Test
    public void paymentsAddUpPerReminderAndCategoryAndKeepItDueUntilTheyReachItsAmount() {
        app.getCategoryDataAccess(app); // seeds the categories, as at the app's start
        Reminder gas = addReminder("Gas", 90, daysFromToday(1));
        // No payments yet gives a total of zero.
        assertEquals(0, app.getPaymentDataAccess(app).getTotalPaymentByReminderId(gas.id), 0);
        addPayment(gas, 40, 0);
        addPayment(gas, 49.99, 0);
        // 40 + 49.99 = 89.99 is below the amount of 90, so Gas is still returned as due.
        ArrayList<Reminder> due = app.getReminderDataAccess(app).getReminders("Payables", null, 0, 0, null, 50, 0);
        assertEquals(1, due.size());
        // The due reminder carries its payments' sum.
        assertEquals(89.99, due.get(0).totalPaid, 0.001);
        // A payment of another reminder in the category counts for the category only.
        addPayment(addReminder("Fuel", 30, daysFromToday(1)), 30, 0);
        assertEquals(89.99, app.getPaymentDataAccess(app).getTotalPaymentByReminderId(gas.id), 0.001);
        // Both reminders are in the same default category, so its total is 89.99 + 30 = 119.99.
        assertEquals(119.99, app.getCategoryDataAccess(app).getCategoryById("-1").totalPaid, 0.001);
        // The last cent makes it paid.
        addPayment(gas, 0.01, 0);
        // 89.99 + 0.01 = 90 reaches the amount, so no payable reminder is due any more.
        assertTrue(app.getReminderDataAccess(app).getReminders("Payables", null, 0, 0, null, 50, 0).isEmpty());
    }
}
