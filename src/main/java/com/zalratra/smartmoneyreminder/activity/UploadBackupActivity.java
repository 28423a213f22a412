/*
 * Lists the files in the app folder and uploads them to a server as one named backup. Pressing the
 * backup action runs performBackup. On the first try it asks for a label, has createBackup post a
 * backup record and parse the reply into a Backup, then passes that record to performUpload and
 * uploadFiles. A later try reuses the stored mBackup. uploadFiles sends each pending file in turn,
 * writing progress and done flags into mFiles, the list the adapter draws. isBackupRunning blocks
 * a second run and closing the screen, and didBackupHappened decides whether closing reports
 * RESULT_OK.
 */
package com.zalratra.smartmoneyreminder.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.classes.CBackupLabel;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.contants.CSRequest;
import com.zalratra.smartmoneyreminder.model.Account;
import com.zalratra.smartmoneyreminder.model.Backup;
import com.zalratra.smartmoneyreminder.model.Files;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDataUploader;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELListViewAdapter;
import com.zalratra.yellibbaselibrary.YELTools;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadBackupActivity extends SmartMoneyReminderActivity {

    public static final int REQ_CODE = 8;

    /**
     * Carries the files found on the background thread back to initialize, which copies them into
     * mFiles on the UI thread.
     */
    private interface OnSetupDisplay {
        void OnDone(ArrayList<Files> files);
    }

    /**
     * onDone fires when no pending file is left without an "OK" reply; onError fires only after
     * the user dismisses the error dialog.
     */
    private interface OnUpload {
        void onDone();

        void onError();
    }

    /**
     * onDone receives the record parsed from the server reply; onError fires only after an error
     * dialog is dismissed, never on the early validation returns.
     */
    private interface OnCreateBackup {
        void onDone(Backup backup);

        void onError();
    }

    /**
     * The adapter and the upload task share this instance. The background loop writes progress and
     * hasBeenBackup into its entries, so it is refilled in place and never replaced.
     */
    ArrayList<Files> mFiles;

    /**
     * Record from the last successful createBackup; performBackup reuses it whenever label is
     * non-empty.
     */
    Backup mBackup;

    /**
     * Set in onCreateOptionsMenu; the progress bar helpers work on it, so it is null until the
     * menu has been created.
     */
    Menu mMenu;

    /**
     * Empty means no backup record exists yet in this session, so the next backup press asks for a
     * label.
     */
    String label;

    /**
     * True from uploadFiles' onPreExecute until its onPostExecute; while set, performBackup and
     * confirmClose refuse with a toast.
     */
    boolean isBackupRunning;

    /**
     * Set only when the user dismisses the success dialog; confirmClose then returns RESULT_OK to
     * the caller.
     */
    boolean didBackupHappened;

    YELListViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_backup);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Runs after the toolbar is in place; it builds the list and starts the file scan.
        initialize();

    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu_upload, menu);

        // Kept so the backup action can be swapped for a progress indicator while work runs.
        mMenu = menu;

        return true;

    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int id = item.getItemId();


        switch (id) {

            // Up navigation goes through confirmClose, so the screen cannot be left while files
            // are uploading.
            case android.R.id.home:
                confirmClose();
                break;

            case R.id.ic_action_backup:
                performBackup();
                break;

        }

        // Every item, including handled ones, still falls through to the superclass.
        return super.onOptionsItemSelected(item);

    }


    /**
     * Shows a toast while an upload runs; otherwise finishes, setting RESULT_OK only if a backup
     * finished in this session.
     */
    private void confirmClose() {

        if (isBackupRunning) {

            Toast.makeText(
                    this,
                    getResources().getString(R.string.str_backup_is_running),
                    Toast.LENGTH_SHORT).show();

        } else {

            if (didBackupHappened) {
                setResult(RESULT_OK);
            }
            finish();
        }

    }


    /**
     * Sums the size of every listed file. For example, files of 1024 and 2048 bytes give 3072, and
     * an empty list gives 0.
     */
    private long getTotalSize() {

        long totalSize = 0;

        for (int i = 0; i < mFiles.size(); i++) {

            totalSize += mFiles.get(i).size;

        }

        return totalSize;

    }


    /**
     * Checks three preconditions in order on the UI thread: a non-empty label, at least one file,
     * and a network connection. Each failure shows a dialog and returns without calling either
     * callback. Otherwise it posts the create request on a background thread and turns the JSON
     * array reply into a Backup.
     */
    private void createBackup(final String accountId, final String label, final OnCreateBackup onCreateBackup) {

        if (label.isEmpty()) {

            YELDialogs.ShowDialog(
                    this,
                    "Oops!",
                    getResources().getString(R.string.error_field_required),
                    null);

            return;

        }

        if (mFiles.isEmpty()) {

            YELDialogs.ShowDialog(
                    this,
                    "Oops!",
                    getResources().getString(R.string.str_no_files_to_backup),
                    null);

            return;

        }


        if (!getConfig().isNetworkAvailable()) {

            YELDialogs.ShowDialog(
                    this,
                    "Oops!",
                    getResources().getString(R.string.str_Internet_Connection_is_require),
                    null);

            return;

        }

        // Unlike uploadFiles, this task gets a title and message, so it runs with a visible
        // progress dialog.
        YELAsyncTasks.executeSimpleAsyncTask(
                this,
                getResources().getString(R.string.str_contacting_server),
                getResources().getString(R.string.str_contacting_support),
                new YELAsyncTasks.OnSimpleAysncTask() {

                    Backup backup;

                    List<String> result;


                    @Override
                    public void onPreExecute() {

                        showProgressBar();

                        // Created on the UI thread and filled in only in onPostExecute, after the
                        // background request has finished.
                        backup = new Backup();

                    }


                    @Override
                    public String onDoInBackground(final String... params) {

                        String errMsg = null;

                        try {

                            // The account id comes from the stored default setting. A missing
                            // account produces the sign-in message, which onPostExecute recognises
                            // later.
                            final Account account = getAccountDataAccess().getAccountById(accountId);

                            if (account != null) {

                                // The progress callback is empty because this request only sends
                                // form fields.
                                YELDataUploader uploader = new YELDataUploader(CSRequest.REQUEST_CREATE_BACKUP, "UTF-8", new YELDataUploader.OnUpload() {

                                    @Override
                                    public void onProgress(final int percentage) {
                                    }

                                });

                                // keyId is today's date in the long pattern: month name, day,
                                // year, then weekday.
                                uploader.addFormField("keyId", CTools.dateToString(new Date(), "MMMM dd, yyyy EEEE"));

                                uploader.addFormField("accountsId", accountId);

                                uploader.addFormField("directory", account.url);

                                uploader.addFormField("label", label);

                                uploader.addFormField("created", YELUtilsSQLite.DateToSQLiteDateTimeString(new Date()));

                                // Reports the combined size of all listed files, including ones
                                // that may later be skipped as already done.
                                uploader.addFormField("size", String.valueOf(getTotalSize()));

                                // Stays null if anything above throws; errMsg is then set, so the
                                // null result is never read.
                                result = uploader.finish();

                            } else {

                                errMsg = getResources().getString(R.string.str_please_sign_in);

                            }

                        } catch (final Exception er) {

                            // String.valueOf turns a null message into the text "null". A null
                            // return would otherwise be read as success in onPostExecute.
                            errMsg = String.valueOf(er.getMessage());

                        }

                        return errMsg;

                    }


                    @Override
                    public void onPostExecute(final String error) {

                        hideProgressBar();


                        if (error == null) {

                            if ( result != null && !result.isEmpty()) {

                                // Only the first returned line is parsed, after trimming
                                // surrounding whitespace.
                                String response = result.get(0).trim();


                                JSONArray dataObject = null;

                                try {
                                    // A reply that is not a JSON array is shown verbatim as the
                                    // error; dataObject stays null, so the parsing block is
                                    // skipped.
                                    dataObject = new JSONArray(response);
                                } catch (final Exception e) {

                                    YELDialogs.ShowDialog(
                                            UploadBackupActivity.this,
                                            "Oops!",
                                            response,
                                            new YELDialogs.OnDialogResponse() {
                                                @Override
                                                public void onOK(final DialogInterface dialog) {
                                                    onCreateBackup.onError();
                                                }
                                            });

                                }

                                if (dataObject != null) {


                                    try {

                                        for (int i = 0; i < dataObject.length(); i++) {

                                            JSONObject jsonObject = new JSONObject(dataObject.get(0).toString());

                                            // getString throws on any absent key, which sends
                                            // control to the catch below and skips onDone.
                                            backup.id           = jsonObject.getString( "id");
                                            backup.accountsId   = jsonObject.getString( "accountsId");
                                            backup.directory    = jsonObject.getString( "directory");
                                            backup.label        = jsonObject.getString( "label");
                                            // The server's SQLite datetime text is converted back
                                            // into a Date.
                                            backup.created      = YELUtilsSQLite.SQLiteDateTimeToDate(jsonObject.getString( "created"));

                                        }

                                        // Only a fully read record is handed on; a missing field
                                        // goes to the error dialog below instead.
                                        onCreateBackup.onDone(backup);

                                    } catch (final Exception e) {

                                        YELDialogs.ShowDialog(
                                                UploadBackupActivity.this,
                                                "Oops!",
                                                e.getMessage().toString(),
                                                new YELDialogs.OnDialogResponse() {
                                                    @Override
                                                    public void onOK(final DialogInterface dialog) {
                                                        onCreateBackup.onError();
                                                    }
                                                });

                                    }

                                }

                            }else{

                                // An empty response creates no record, so nothing is uploaded.
                                YELDialogs.ShowDialog(
                                        UploadBackupActivity.this,
                                        "Oops!",
                                        getResources().getString(R.string.str_there_is_a_problem_contacting_zalratra_server),
                                        new YELDialogs.OnDialogResponse() {
                                            @Override
                                            public void onOK(final DialogInterface dialog) {
                                                onCreateBackup.onError();
                                            }
                                        });

                            }

                        } else {

                            // When the failure is the missing account, the stored default account
                            // id is cleared to an empty string.
                            if (error.equals(getResources().getString(R.string.str_please_sign_in))) {
                                getConfig().SetSettings("defaultAccountId", "");
                            }

                            YELDialogs.ShowDialog(
                                    UploadBackupActivity.this,
                                    "Oops!",
                                    error,
                                    new YELDialogs.OnDialogResponse() {
                                        @Override
                                        public void onOK(final DialogInterface dialog) {
                                            onCreateBackup.onError();
                                        }
                                    });

                        }

                    }

                });

    }


    /**
     * Returns false at the first file not yet backed up. An empty list returns true, so
     * performBackup shows the "already have backup" notice before createBackup's empty-files check
     * can run.
     */
    private boolean hasEverythingBeenBackup() {

        boolean yes = true;

        for (int i = 0; i < mFiles.size(); i++) {

            if (!mFiles.get(i).hasBeenBackup) {

                yes = false;
                return yes;

            }

        }

        return yes;

    }


    /**
     * Entry point of the backup action. It hides the keyboard, refuses while an upload runs, stops
     * when nothing is pending, and then creates a record or reuses the stored one.
     */
    private void performBackup() {

        final View v = this.getCurrentFocus();

        if (v != null) {

            CTools.hideSoftKeyboard(v);

        }


        if (isBackupRunning) {

            Toast.makeText(
                    this,
                    getResources().getString(R.string.str_backup_is_running),
                    Toast.LENGTH_SHORT).show();

            return;

        }


        if (hasEverythingBeenBackup()) {

            YELDialogs.ShowDialog(
                    this,
                    getResources().getString(R.string.str_Information),
                    getResources().getString(R.string.str_already_have_backup),
                    null);

            return;

        }


        // label is set to "" in initialize and stays so until a backup record has been created;
        // a retry after that sends the remaining files under the same record.
        if (label.isEmpty()) {

            // The label is typed into this dialog, and OnDone hands it to createBackup.
            final CBackupLabel cBackupLabel = new CBackupLabel(this);


            cBackupLabel.showDialog("Backup Label", new CBackupLabel.OnBackupLabel() {

                @Override
                public void OnDone(final String label) {

                    final View v = UploadBackupActivity.this.getCurrentFocus();

                    if (v != null) {

                        CTools.hideSoftKeyboard(v);

                    }


                    // A null default here reaches the account lookup, which yields the sign-in
                    // error when no account is found.
                    String accountId = getConfig().GetString("defaultAccountId", null);

                    createBackup(accountId, label, new OnCreateBackup() {


                        @Override
                        public void onDone(final Backup backup) {

                            // The record and label are stored only on success. A failed creation
                            // leaves label empty, so the next press asks again.
                            mBackup = backup;

                            UploadBackupActivity.this.label = label;

                            performUpload(backup);

                        }


                        // Nothing is kept on failure; the error dialog has already been shown.
                        @Override
                        public void onError() {
                        }

                    });

                }


                @Override
                public void OnCancel() {

                    final View v = UploadBackupActivity.this.getCurrentFocus();
                    if (v != null) {
                        CTools.hideSoftKeyboard(v);
                    }

                }

            });

        } else {

            // Retry path: files already marked done are skipped, so only the remaining ones go up
            // under the same record.
            performUpload(mBackup);

        }

    }


    /**
     * A null record, which the retry path can pass, shows the connection error and uploads
     * nothing.
     */
    private void performUpload(final Backup backup) {

        if (backup == null) {

            YELDialogs.ShowDialog(
                    this,
                    "Oops!",
                    getResources().getString(R.string.str_unable_to_connect_to_server),
                    null);

            return;

        }


        uploadFiles(backup, new OnUpload() {


            @Override
            public void onDone() {

                // Adds an update entry naming the backup's label.
                getUpdateDataAccess().insert("Added new backup " + backup.label);

                YELDialogs.ShowDialog(
                        UploadBackupActivity.this,
                        getResources().getString(R.string.str_successful),
                        getResources().getString(R.string.str_backup_successful),
                        new YELDialogs.OnDialogResponse() {
                            @Override
                            public void onOK(final DialogInterface dialog) {
                                // Set only after the success dialog is dismissed, so closing
                                // before that does not yet return RESULT_OK.
                                didBackupHappened = true;
                            }
                        });

            }


            // Failure keeps the entries already marked done, so a retry continues from the first
            // file that failed.
            @Override
            public void onError() {

            }

        });

    }


    /**
     * Uploads pending files one at a time. The first failure ends the loop and returns its
     * message; files uploaded before it stay marked done.
     */
    private void uploadFiles(final Backup backup, final OnUpload onUpload) {

        // No progress dialog: progress shows in the list rows instead.
        YELAsyncTasks.executeSimpleAsyncTask(this, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {

            List<String> result;


            // onProgress and the loop run off the UI thread, so the adapter notification is posted
            // to the UI thread.
            private void refresh() {

                UploadBackupActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }

                });

            }


            @Override
            public void onPreExecute() {

                showProgressBar();

                isBackupRunning = true;

            }


            @Override
            public String onDoInBackground(final String... params) {

                for (int i = 0; i < mFiles.size(); i++) {

                    // Entries marked by an earlier run are skipped.
                    if (!mFiles.get(i).hasBeenBackup) {

                        // The final copy lets the progress callback below refer to this entry.
                        final int index = i;

                        try {

                            File uploadFile = mFiles.get(i).file;

                            String filename = mFiles.get(i).name;

                            // The database file is not sent directly: a copy at its path plus "x"
                            // is made and uploaded instead.
                            if (filename.equals("zalratra.db")) {

                                uploadFile = new File(mFiles.get(i).file.getAbsolutePath() + "x");

                                CTools.databaseTransfer(mFiles.get(i).file, uploadFile); // create a duplicate for upload

                            }


                            // Resets the row to zero so a retried file starts its bar from the
                            // beginning.
                            mFiles.get(index).progress = 0;

                            YELDataUploader uploader = new YELDataUploader(
                                    CSRequest.REQUEST_UPLOAD_FILE,
                                    "UTF-8",
                                    new YELDataUploader.OnUpload() {

                                        @Override
                                        public void onProgress(final int percentage) {
                                            mFiles.get(index).progress = percentage;
                                            refresh();
                                        }

                                    }
                            );

                            uploader.addFormField("keyId", CTools.dateToString(new Date(), "MMMM dd, yyyy EEEE"));
                            uploader.addFormField("accountsId", backup.accountsId);
                            uploader.addFormField("directory", backup.directory);
                            uploader.addFormField("backupId", backup.id);
                            // Unlike createBackup's total, this field carries only this file's
                            // size.
                            uploader.addFormField("size", String.valueOf(mFiles.get(index).size));
                            uploader.addFilePart("uploaded_file", uploadFile);

                            result = uploader.finish();


                            // An empty reply gives null, which the branch below reports.
                            final String response = result.isEmpty() ? null : result.get(0).trim();

                            if (response == null) {

                                return getResources().getString(R.string.str_there_is_a_problem_contacting_zalratra_server);

                            } else if (response.equals("OK")) {

                                if (filename.equals("zalratra.db")) {

                                    // The copy is removed only after an "OK"; on any other outcome
                                    // this step is not reached.
                                    File deleteFile = new File(mFiles.get(i).file.getAbsolutePath() + "x");

                                    if (deleteFile.exists()) {
                                        deleteFile.delete();
                                    }

                                }

                                // Marking the entry turns its row indicator blue and keeps it out
                                // of later retries.
                                mFiles.get(index).hasBeenBackup = true;

                                refresh();

                            } else {

                                return response;

                            }

                        } catch (Exception e) {

                            // String.valueOf again keeps a null exception message from being read
                            // as success.
                            return String.valueOf(e.getMessage());

                        }

                    }

                }

                // Null is returned when every pending file got "OK", and also when none was
                // pending.
                return null;

            }


            @Override
            public void onPostExecute(final String error) {

                // Cleared before any dialog appears, so the user can close the screen or retry
                // straight away.
                isBackupRunning = false;

                hideProgressBar();

                if (error == null) {
                    onUpload.onDone();
                } else {
                    YELDialogs.ShowDialog(
                            UploadBackupActivity.this,
                            "Oops!",
                            error, new YELDialogs.OnDialogResponse() {

                                @Override
                                public void onOK(final DialogInterface dialog) {
                                    onUpload.onError();
                                }

                            }
                    );
                }

            }

        });

    }


    private void showProgressBar() {

        CTools.showProgressBar(mMenu);

    }


    /**
     * Passes the backup action's id along with the menu to the helper that removes the progress
     * indicator.
     */
    private void hideProgressBar() {

        ArrayList<Integer> menuItemResourceIDs = new ArrayList<>();

        menuItemResourceIDs.add(R.id.ic_action_backup);

        CTools.hideProgressBar(menuItemResourceIDs, mMenu);

    }


    /**
     * Scans the app folder on a background thread and wraps each entry in a Files object. A null
     * folder yields an empty list, and the result is delivered in onPostExecute.
     */
    private void getFiles(final OnSetupDisplay onSetupDisplay) {

        YELAsyncTasks.executeSimpleAsyncTask(
                this,
                getResources().getString(R.string.str_Processing),
                getResources().getString(R.string.str_Searching_Files),
                new YELAsyncTasks.OnSimpleAysncTask() {

                    ArrayList<Files> files;


                    @Override
                    public void onPreExecute() {

                        // Created in onPreExecute, so a fresh list is used each time the scan
                        // runs.
                        files = new ArrayList<>();

                    }


                    @Override
                    public String onDoInBackground(final String... params) {

                        File fileList = getAppFolderFile();

                        if (fileList != null) {

                            File[] filenames = fileList.listFiles();

                            for (File tmpf : filenames) {
                                Files file = new Files(tmpf);
                                files.add(file);
                            }

                        }

                        return null;

                    }


                    @Override
                    public void onPostExecute(final String error) {

                        onSetupDisplay.OnDone(files);

                    }

                });

    }


    private void setupDisplay() {

        mFiles = new ArrayList<Files>();

        adapter = new YELListViewAdapter(this, R.layout.item_upload, mFiles, new YELListViewAdapter.OnSFUtilsListViewAdapter() {

            @Override
            public void OnGetView(final int pos, final View listItem, final ArrayList arrayList) {

                Files files = (Files) arrayList.get(pos);

                TextView tvFilename = (TextView) listItem.findViewById(R.id.tvFilename);

                ProgressBar pbStatus = (ProgressBar) listItem.findViewById(R.id.pbStatus);

                ImageView ivImage = (ImageView) listItem.findViewById(R.id.ivImage);

                ImageView ivDone = (ImageView) listItem.findViewById(R.id.ivDone);

                TextView tvSize = (TextView) listItem.findViewById(R.id.tvSize);

                tvFilename.setText(files.name);

                pbStatus.setProgress(files.progress);

                // Bytes are shown in kilobytes with two decimals in the default locale; for
                // example, 1536 bytes shows as "1.50 KB".
                tvSize.setText(String.format("%.2f", files.size / 1024.0) + " KB");


                // Blue marks a file already uploaded in this session; light grey marks a pending
                // one.
                if (files.hasBeenBackup) {
                    ivDone.setColorFilter(Color.BLUE);
                } else {
                    ivDone.setColorFilter(Color.LTGRAY);
                }

                // Paths containing ".cpy" are shown as images loaded from the file itself; every
                // other file gets a generic icon.
                if (files.file.getAbsolutePath().contains(".cpy")) {

                    getImageLoader().displayImage(YELTools.toFilename(files.file.getAbsolutePath()), ivImage);

                } else {

                    String imageUri = "drawable://" + R.drawable.ic_file_grey600_36dp;

                    getImageLoader().displayImage(imageUri, ivImage);

                }

            }

        });


        ListView lvFileLists = (ListView) findViewById(R.id.lvFileLists);

        lvFileLists.setAdapter(adapter);

    }


    /**
     * Resets the session flags and label. setupDisplay must run before getFiles because the scan's
     * callback writes into mFiles and the adapter.
     */
    private void initialize() {

        isBackupRunning = false;

        didBackupHappened = false;

        label = "";

        setupDisplay();

        getFiles(new OnSetupDisplay() {


            @Override
            public void OnDone(final ArrayList<Files> files) {

                // Clearing and refilling in place keeps the list reference the adapter was built
                // with.
                mFiles.clear();

                mFiles.addAll(files);

                adapter.notifyDataSetChanged();

            }


        });

    }

}
