/*
 * Drives the base library's helpers directly, each test building its own inputs. It covers a
 * background task handing back its result, an HTTP GET to an in-process server sent twice, and a
 * popup menu's click callback. It also covers a sound player released and replaced, two SQLite
 * helpers creating tables and mapping rows, snapping a scroller to the nearest page, and video
 * share intents. The tests share only the application context.
 */
package com.zalratra.yellibbaselibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.widget.PopupMenu;

import com.sun.net.httpserver.HttpServer;
import com.zalratra.smartmoneyreminder.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The library's parts that the app's screens don't reach with these inputs.
 */
@RunWith(RobolectricTestRunner.class)
public class YELLibraryTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Row class for the Note table built in aTableKeyedByText…; its field names match the column
     * names, count is a boxed Integer and due is left null.
     */
    public static class Note {
        public String id;
        public Integer count;
        public Date due;
    }

    @Test
    public void workRunOnTheUiThreadGivesItsResult() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] result = new String[1];
        YELAsyncTasks.executeSimpleAsyncTask(activity, "", "", true, false, new YELAsyncTasks.OnSimpleAysncTask() {
            public void onPreExecute() { }
            public String onDoInBackground(String... params) { return "done"; }
            public void onPostExecute(String pResult) { result[0] = pResult; }
        });
        // The one-element array lets the anonymous callback hand its value out; waitUntil returns
        // once onPostExecute has stored it.
        waitUntil(() -> result[0] != null);
        assertEquals("done", result[0]);
    }

    @Test
    public void aGetSendsItsParametersEncodedAndCanBeSentAgain() throws Exception {
        // Port 0 lets the system pick a free port, read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // Echoes the raw, still-encoded query; String.valueOf turns a missing query into
            // "null" instead of throwing.
            byte[] body = String.valueOf(exchange.getRequestURI().getRawQuery()).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final List<String> answers = new ArrayList<>();
        YELHttpConnection connection = new YELHttpConnection(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/echo",
                new YELHttpConnection.OnHttpConnectionListener() {
                    public void onResponse(String result) { answers.add(result); }
                    public HashMap<String, String> onAddParameters() {
                        HashMap<String, String> parameters = new HashMap<>();
                        // A space and an ampersand show the encoding: space becomes '+' and '&'
                        // becomes %26, giving note=rent+%26+gas.
                        parameters.put("note", "rent & gas");
                        return parameters;
                    }
                    public void onError(String result) { answers.add("error " + result); }
                });
        try {
            // The same connection runs twice, waiting for each answer so they arrive in order.
            connection.execute();
            waitUntil(() -> answers.size() == 1);
            connection.execute();
            waitUntil(() -> answers.size() == 2);
        } finally {
            // Stops the server even when a wait fails.
            server.stop(0);
        }
        // The server sends no newline, so the trailing "\n" in each answer comes from how the
        // connection reads the response.
        assertEquals(Arrays.asList("note=rent+%26+gas\n", "note=rent+%26+gas\n"), answers);
    }

    @Test
    public void aPopupReportsThePlaceOfTheTappedItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts at -1 so a callback that never fires fails the check.
        final int[] tapped = {-1};
        YELMenu.showPopup(activity, activity.getWindow().getDecorView(), new ArrayList<>(Arrays.asList("Daily", "Weekly", "Monthly")),
                (item, order) -> { tapped[0] = order; return true; });
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Clicks the third item; its zero-based place, 2, must reach the callback.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(2));
        assertEquals(2, tapped[0]);
    }

    /** The app's context with an asset "tone.mp3", which every player takes as a one-second sound. */
    private Context withTone() throws Exception {
        File apk = new File(app.getCacheDir(), "tone.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            ZipEntry entry = new ZipEntry("assets/tone.mp3");
            // A STORED entry must have its size and CRC set before putNextEntry, or
            // ZipOutputStream throws.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(4);
            CRC32 crc = new CRC32();
            crc.update(new byte[4]);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(new byte[4]);
        }
        // Asset manager over that archive; the wrapper context below returns it, so the sound
        // helper loads tone.mp3 from there.
        final AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // Any data source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() { return assets; }
        };
    }

    @Test
    public void aSoundPlaysAndStopsAgainAfterItFinishedAndLeavesNoPlayerBehind() throws Exception {
        YELSounds sound = new YELSounds(withTone(), "tone.mp3", false);
        MediaPlayer first = sound.getPlayer();
        sound.Play();
        // Playing releases the player the helper held, so getPlayer then gives a new one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = sound.getPlayer();
        // A released player throws on use, as on a device.
        shadowOf(second).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        shadowOf(second).invokeCompletionListener();
        sound.Stop();
        sound.Play();
        assertNotNull(sound.getPlayer());
        // After Stop and Play, a fresh player exists.
        assertNotSame(second, sound.getPlayer());
    }

    @Test
    public void aTableKeyedByTextKeepsRowsWithBoxedNumbersAndNoDate() {
        // Three columns: text id, integer count and datetime due.
        YELUtilsSQLite.Table notes = new YELUtilsSQLite.Table("Note");
        notes.add(new YELUtilsSQLite.Field("id", YELUtilsSQLite.FieldType.TEXT, new YELUtilsSQLite.FieldProperty(false, false, true)));
        notes.add(new YELUtilsSQLite.Field("count", YELUtilsSQLite.FieldType.INTEGER, new YELUtilsSQLite.FieldProperty()));
        notes.add(new YELUtilsSQLite.Field("due", YELUtilsSQLite.FieldType.DATETIME, new YELUtilsSQLite.FieldProperty()));
        YELUtilsSQLite sqlite = new YELUtilsSQLite(app, "notes.db", new ArrayList<>(Arrays.asList(notes)), 1, null);
        Note note = new Note();
        note.id = "a";
        note.count = 7;
        // SQLiteDatabase.insert returns -1 on failure, so any other value means the row went in.
        assertNotEquals(-1, sqlite.getWritableDatabase().insert("Note", null, YELUtilsSQLite.constructContentValues(Note.class, note)));
        // The same projection serves the query and the mapping, so column positions line up; count
        // must come back as Integer 7.
        String[] projection = YELUtilsSQLite.createProjection(Note.class);
        Cursor cursor = sqlite.getReadableDatabase().query("Note", projection, null, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(Integer.valueOf(7), ((Note) YELUtilsSQLite.processResult(Note.class, cursor, projection)).count);
        cursor.close();
    }

    @Test
    public void aSizedColumnIsCreatedAndLongNumbersReadBackWhole() {
        YELDatabase database = new YELDatabase(app, "log.db");
        ArrayList<YELDatabase.TableColumns> columns = new ArrayList<>();
        columns.add(database.new TableColumns("name", YELDatabase.TableColumns.STRING, 20));
        columns.add(database.new TableColumns("stamp", YELDatabase.TableColumns.INTEGER));
        database.AddTable("Log", columns, 1);
        database.CheckForUpdates();
        // 5000000000 is above Integer.MAX_VALUE (2147483647), so reading it back as that Long
        // shows the value was not cut to an int.
        database.GetDatabase(false).execSQL("INSERT INTO Log VALUES ('a', 5000000000)");
        Cursor cursor = database.execSQL("SELECT * FROM Log");
        assertEquals(5000000000L, database.CreateMap(cursor).get(0).get("stamp"));
        cursor.close();
    }

    @Test
    public void snappingWithAnOffsetPicksTheNearestPage() {
        YELHorizontalScrollbar scrollbar = new YELHorizontalScrollbar(app);
        scrollbar.setAutoSnap(100, 300, page -> { });
        // Page 1 starts at 100 + 300.
        scrollbar.onScrollChanged(400, 0, 0, 0);
        assertEquals(1, scrollbar.getPage());
    }

    @Test
    public void videosAreSharedAndEmailedAsContentUris() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String video = new File(Environment.getExternalStorageDirectory(), "clip.mp4").getPath();
        YELShare.ShareVideo(activity, "Look", video);
        YELShare.ShareVideoByEmail(activity, "Look", video);
        for (int i = 0; i < 2; i++) {
            // Each share call starts an activity for a result whose EXTRA_INTENT holds the share;
            // the loop takes them in call order.
            Intent share = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
            ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // The video must go out as a content URI, not a file path.
            assertEquals("content", streams.get(0).getScheme());
        }
    }
}
