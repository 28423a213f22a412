package com.zalratra.smartmoneyreminder.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.AppTestSupport;
import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.TestBackupServer;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.classes.CBillsReminder;
import com.zalratra.smartmoneyreminder.classes.CIntents;
import com.zalratra.smartmoneyreminder.model.Account;
import com.zalratra.smartmoneyreminder.model.Backup;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;
import com.zalratra.yellibmyapps.ActivityMyApps;
import com.zalratra.yellibvolley.YELVolley;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Against the backup server stand-in: register and sign in, back up, restore,
 * and the more-apps lists; then the server's refusals the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends AppTestSupport {
    private static final String PASSWORD = "secret";
    /** The server keeps its accounts for the whole run, so each test registers its own address. */
    private static int accounts;

    private final SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) RuntimeEnvironment.getApplication();
    private File server;
    private MainScreenActivity main;

    @Before
    public void serverData() {
        server = TestBackupServer.dir();
    }

    // region helpers

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog on top once a background task has shown one (not its progress dialog). */
    private static String dialogMessage() throws Exception {
        waitUntil(() -> top() != null);
        return shadowOf((AlertDialog) top()).getMessage().toString();
    }

    private static Dialog top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog))
                return shown.get(i);
        }
        return null;
    }

    /** Taps the row with this text in the menu dialog on top. */
    private static void choose(String text) {
        AlertDialog menu = (AlertDialog) top();
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(text));
        idle();
    }

    private static void clickOk() {
        ((AlertDialog) top()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Runs the screen that `from` started for a result. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void returnResult(Activity screen, Activity to) {
        assertTrue(screen.isFinishing());
        shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The main screen on its bills page, then its backup screen past the instructions. */
    private BackupAndRestoreActivity openBackups() {
        main = startApp().get();
        ((TabLayout) main.findViewById(R.id.tlPages)).getTabAt(MainScreenActivity.PAGE_BILLS).select();
        shadowOf(main).clickMenuItem(R.id.action_backup_and_restore);
        BackupAndRestoreActivity backups = started(main, BackupAndRestoreActivity.class);
        backups.findViewById(R.id.llInstructions).performClick();
        return backups;
    }

    /** Fills in the registration screen the sign-in screen opened, and sends it. */
    private static RegisterActivity register(LoginActivity login, String email) {
        RegisterActivity registration = started(login, RegisterActivity.class);
        type(registration, R.id.etEmail, email);
        type(registration, R.id.etPassword, PASSWORD);
        type(registration, R.id.etConfirmPassword, PASSWORD);
        registration.findViewById(R.id.btnSubmit).performClick();
        return registration;
    }

    /**
     * Registers a new address from the sign-in screen the backup screen opens, signs in with it and
     * waits for the backup list.
     */
    private BackupAndRestoreActivity signIn(String email) throws Exception {
        BackupAndRestoreActivity backups = openBackups();
        LoginActivity login = started(backups, LoginActivity.class);
        login.findViewById(R.id.btnRegister).performClick();
        RegisterActivity registration = register(login, email);
        assertEquals(app.getString(R.string.str_account_created), dialogMessage());
        clickOk();
        returnResult(registration, login);
        waitUntil(login::isFinishing);
        returnResult(login, backups);
        waitUntil(() -> backups.pbWait.getVisibility() == View.GONE);
        return backups;
    }

    private static String newEmail() {
        return "user" + (++accounts) + "@example.com";
    }

    /** A reminder due today with a bill image in the app folder. */
    private Reminder addBill(String payTo) throws Exception {
        Reminder reminder = app.resetReminder();
        reminder.payTo = payTo;
        reminder.amount = 25;
        File image = new File(app.getAppFolderFile(), payTo + ".cpy");
        Files.write(image.toPath(), ("image of " + payTo).getBytes());
        reminder.imageUri = image.getAbsolutePath();
        app.getReminderDataAccess(app).insert(reminder);
        return reminder;
    }

    /** Opens the upload screen from the backup screen's add button and starts a backup under this label. */
    private static UploadBackupActivity startBackup(BackupAndRestoreActivity backups, String label) throws Exception {
        backups.findViewById(R.id.fab).performClick();
        UploadBackupActivity upload = started(backups, UploadBackupActivity.class);
        waitUntil(() -> !upload.mFiles.isEmpty());
        shadowOf(upload).clickMenuItem(R.id.ic_action_backup);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(label);
        clickOk();
        return upload;
    }

    /** The upload screen after a backup under this label, closed, and the backup list reloaded. */
    private UploadBackupActivity backUp(BackupAndRestoreActivity backups, String label) throws Exception {
        UploadBackupActivity upload = startBackup(backups, label);
        assertEquals(app.getString(R.string.str_backup_successful), dialogMessage());
        clickOk();
        shadowOf(upload).clickMenuItem(android.R.id.home);
        returnResult(upload, backups);
        waitUntil(() -> backups.pbWait.getVisibility() == View.GONE);
        return upload;
    }

    /** Opens the restore screen for the first backup listed, with its two files, and starts the restore. */
    private RestoreActivity startRestore(BackupAndRestoreActivity backups) throws Exception {
        ListView list = (ListView) backups.findViewById(R.id.lvBackup);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        choose(app.getString(R.string.str_restoring_backup));
        RestoreActivity restore = started(backups, RestoreActivity.class);
        waitUntil(() -> restore.mRestoreFile.size() == 2);
        shadowOf(restore).clickMenuItem(R.id.ic_action_restore);
        clickOk();
        return restore;
    }

    private static Properties record(File file) throws Exception {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    /** The pay-to names the bills page of the main screen lists. */
    private List<String> shownBills() {
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("page" + MainScreenActivity.PAGE_BILLS).getView().findViewById(R.id.lvReminders);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CBillsReminder.Item && ((CBillsReminder.Item) item).type == CBillsReminder.Item.TYPE_ITEM)
                names.add(((CBillsReminder.Item) item).reminder.payTo);
        }
        return names;
    }

    // endregion

    @Test
    public void registerFromTheSignInScreenThenSignIn() throws Exception {
        String email = newEmail();
        BackupAndRestoreActivity backups = signIn(email);

        // The account is kept as the sign-in screen stores it, with the server's id and directory.
        String id = app.getConfig(app).GetString("defaultAccountId", null);
        Account account = app.getAccountDataAccess(app).getAccountById(id);
        assertEquals(email, account.email);
        assertEquals(PASSWORD, account.password);
        assertEquals(record(new File(server, "accounts/" + id + ".properties")).getProperty("directory"), account.url);
        assertEquals(email, app.getConfig(app).GetString("defaultEmailAddress", null));
        // A new account has no backups: an empty list and the instruction.
        assertEquals(0, backups.adapter.getCount());
        assertEquals(View.VISIBLE, backups.tvInstruction.getVisibility());
        assertNull(top());
    }

    @Test
    public void backUpThenListAndRemoveTheBackup() throws Exception {
        addBill("Rent");
        BackupAndRestoreActivity backups = signIn(newEmail());
        UploadBackupActivity upload = backUp(backups, "March");

        // The database copy and the bill image were uploaded, each marked done.
        File folder = app.getAppFolderFile();
        assertEquals(2, upload.mFiles.size());
        assertTrue(upload.mFiles.get(0).hasBeenBackup && upload.mFiles.get(1).hasBeenBackup);
        assertFalse(new File(folder, "zalratra.dbx").exists());
        Backup backup = backups.mBackups.get(0);
        File uploaded = new File(server, "files/" + backup.directory + "/" + backup.id);
        assertArrayEquals(Files.readAllBytes(new File(folder, "Rent.cpy").toPath()), Files.readAllBytes(new File(uploaded, "Rent.cpy").toPath()));
        assertTrue(new String(Files.readAllBytes(new File(uploaded, "zalratra.dbx").toPath()), "ISO-8859-1").startsWith("SQLite format 3"));

        // The list shows the backup with its label and the size of what was sent.
        assertEquals(1, backups.mBackups.size());
        ListView list = (ListView) backups.findViewById(R.id.lvBackup);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("March", ((TextView) row.findViewById(R.id.tvLabel)).getText().toString());
        long size = new File(folder, "zalratra.db").length() + new File(folder, "Rent.cpy").length();
        assertEquals(String.format("%.2f KB", size / 1024.0), ((TextView) row.findViewById(R.id.tvSize)).getText().toString());

        // Remove it from the row's menu.
        list.performItemClick(row, 0, 0);
        choose(app.getString(R.string.str_remove_backup));
        clickOk();
        waitUntil(() -> backups.mBackups.isEmpty());
        assertFalse(uploaded.exists());
        assertFalse(new File(server, "backups/" + backup.id + ".properties").exists());
    }

    @Test
    public void restoreABackupMadeFromOtherData() throws Exception {
        Reminder rent = addBill("Rent");
        BackupAndRestoreActivity backups = signIn(newEmail());
        backUp(backups, "With rent");

        // The data changes after the backup, and the bills page shows it.
        app.getReminderDataAccess(app).removeByReminderId(rent.id);
        new File(rent.imageUri).delete();
        Reminder water = addBill("Water");
        ((TabLayout) main.findViewById(R.id.tlPages)).getTabAt(MainScreenActivity.PAGE_DASHBOARD).select();
        ((TabLayout) main.findViewById(R.id.tlPages)).getTabAt(MainScreenActivity.PAGE_BILLS).select();
        waitUntil(() -> shownBills().equals(Arrays.asList("Water")));

        RestoreActivity restore = startRestore(backups);
        assertEquals(app.getString(R.string.str_already_have_restored), dialogMessage());
        clickOk();

        // The downloaded database replaced the live one, and the bill image is back.
        assertEquals("Rent", app.getReminderDataAccess(app).getReminderById(rent.id).payTo);
        assertNull(app.getReminderDataAccess(app).getReminderById(water.id).id);
        assertTrue(new File(rent.imageUri).exists());
        assertFalse(new File(app.getAppFolderFile(), "zalratra.dbx").exists());

        // Closing the restore and backup screens tells the main screen, whose list reloads.
        shadowOf(restore).clickMenuItem(android.R.id.home);
        returnResult(restore, backups);
        backups.onBackPressed();
        returnResult(backups, main);
        waitUntil(() -> shownBills().equals(Arrays.asList("Rent")));
    }

    @Test
    public void moreAppsListsLoadFromTheFeed() throws Exception {
        String[] lists = {"featured", "games", "finance", "entertainment"};
        new File(server, "lists").mkdirs();
        for (String name : lists) {
            Files.write(new File(server, "lists/" + name + ".json").toPath(), ("{\"list\":[{\"title\":\"" + name + " app\",\"description\":\"d\","
                    + "\"imageurl\":\"\",\"linkurl\":\"market://details?id=x\",\"videourl\":\"\"}]}").getBytes());
        }
        main = startApp().get();
        shadowOf(main).clickMenuItem(R.id.action_more_apps);
        ActivityMyApps apps = Robolectric.buildActivity(ActivityMyApps.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) apps.findViewById(R.id.pager);
        // Each tab (featured, games, finance, entertainment) lists its own feed.
        for (int page = 0; page < lists.length; page++) {
            pager.setCurrentItem(page);
            Fragment tab = apps.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
            ListView list = (ListView) tab.getView().findViewById(R.id.lvMyApps);
            waitUntil(() -> list.getAdapter() != null);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(lists[page] + " app", ((ActivityMyApps.PlaceholderFragment.MyApps) list.getAdapter().getItem(0)).mTitle);
        }
    }

    /** Records each answer of YELVolley: the text, the JSON object's "amount", or "error". */
    private static class Answers extends ArrayList<String> implements YELVolley.OnSFVolleyResponseStringListener,
            YELVolley.OnSFVolleyResponseListener, YELVolley.OnSFVolleyRequestPriorityListener {
        @Override public void OnResponse(String response) { add(response); }
        @Override public void OnResponse(JSONObject response) { add(response.optString("amount")); }
        @Override public void onErrorResponse(VolleyError error) { add("error"); }
        @Override public int getPriority(Request.Priority priority) { return 0; }
    }

    @Test
    public void moreAppsNetworkHelperSendsEveryRequestOnOneQueue() throws Exception {
        // A server that answers with the body it got, or {} for none.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            body = body.length > 0 ? body : "{}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        echo.start();
        String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
        YELVolley volley = new YELVolley(app);
        Answers answers = new Answers();
        Map<String, String> params = new HashMap<>();
        params.put("amount", "5");
        try {
            // A request with a priority is answered; a Put sends its parameters.
            volley.RequestPriority(url, Request.Priority.HIGH, answers);
            waitUntil(() -> answers.size() == 1);
            volley.Put(url, params, answers);
            waitUntil(() -> answers.size() == 2);
            assertEquals(Arrays.asList("{}", "5"), answers);

            // Posts and uploads leave no dispatcher threads of their own behind.
            int threads = Thread.activeCount();
            volley.Post(url, params, answers);
            volley.Post(url, params, answers);
            volley.uploadImage(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), url, "image", new HashMap<>(), answers);
            waitUntil(() -> answers.size() == 5);
            assertTrue(answers.get(2).startsWith("amount=5"));
            assertTrue(Thread.activeCount() < threads + 4);
        } finally {
            echo.stop(0);
        }
    }

    @Test
    public void theServersRefusalsAreShownAsTheyCome() throws Exception {
        String email = newEmail();
        BackupAndRestoreActivity backups = signIn(email);

        // A wrong password: the sign-in screen stays open with the server's message.
        CIntents.showSignInScreen(backups, email);
        LoginActivity login = started(backups, LoginActivity.class);
        type(login, R.id.etPassword, "wrong");
        login.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Invalid email address or password.", dialogMessage());
        clickOk();
        assertFalse(login.isFinishing());

        // The same address registered again.
        login.findViewById(R.id.btnRegister).performClick();
        RegisterActivity registration = register(login, email);
        assertEquals("This email address is already registered.", dialogMessage());
        clickOk();
        assertFalse(registration.isFinishing());

        // A backup for an account whose directory the server does not know: no backup is made.
        Account account = app.getAccountDataAccess(app).getAccountById(app.getConfig(app).GetString("defaultAccountId", null));
        account.url = "elsewhere";
        app.getAccountDataAccess(app).update(account);
        addBill("Rent");
        UploadBackupActivity upload = startBackup(backups, "Lost");
        assertEquals("Unknown account. Please sign in again.", dialogMessage());
        clickOk();
        assertNull(upload.mBackup);
        assertFalse(upload.mFiles.get(0).hasBeenBackup);
    }

    @Test
    public void aRetriedBackupSendsTheRestUnderItsFirstRecord() throws Exception {
        Reminder rent = addBill("Rent");
        BackupAndRestoreActivity backups = signIn(newEmail());
        backups.findViewById(R.id.fab).performClick();
        UploadBackupActivity upload = started(backups, UploadBackupActivity.class);
        waitUntil(() -> upload.mFiles.size() == 2);

        // The bill image is gone while the backup runs, so it stops there; then it is back.
        File image = new File(rent.imageUri);
        byte[] bytes = Files.readAllBytes(image.toPath());
        image.delete();
        shadowOf(upload).clickMenuItem(R.id.ic_action_backup);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("March");
        clickOk();
        assertEquals(image.getAbsolutePath(), dialogMessage());
        clickOk();
        Backup first = upload.mBackup;
        Files.write(image.toPath(), bytes);

        // The retry asks for no label and sends what is left under the same record.
        shadowOf(upload).clickMenuItem(R.id.ic_action_backup);
        assertEquals(app.getString(R.string.str_backup_successful), dialogMessage());
        assertSame(first, upload.mBackup);
        assertEquals(2, new File(server, "files/" + first.directory + "/" + first.id).list().length);
    }

    @Test
    public void aRestoreWhoseDownloadFailsKeepsTheDataOnTheDevice() throws Exception {
        addBill("Rent");
        BackupAndRestoreActivity backups = signIn(newEmail());
        backUp(backups, "Broken");
        Reminder water = addBill("Water");
        // The server has lost the backup's database copy, so its download fails.
        Backup backup = backups.mBackups.get(0);
        new File(server, "files/" + backup.directory + "/" + backup.id + "/zalratra.dbx").delete();

        startRestore(backups);
        waitUntil(() -> "Server returned HTTP 404".equals(ShadowToast.getTextOfLatestToast()));
        settle();

        // The database and the bill image made after the backup are still there.
        assertTrue(new File(app.getAppFolderFile(), "zalratra.db").exists());
        assertTrue(new File(water.imageUri).exists());
        assertEquals("Water", app.getReminderDataAccess(app).getReminderById(water.id).payTo);
    }
}
