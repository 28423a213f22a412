/*
 * Lists the files of one server backup and downloads them into the app folder, then rebuilds local
 * data from them. initialize reads the backup id and label from the intent, setupDisplay binds the
 * list view to mRestoreFile, and getRestoreFiles posts the backup id and parses the reply into
 * RestoreFile entries. The restore menu action runs performRestore, which asks for confirmation
 * and calls executeRestore to start one download for each file not yet restored. Each download
 * updates its entry's progress and hasBeenRestored flags. Once every entry is restored and the
 * user confirms, the app folder is pruned to the backup's file names, the downloaded .dbx file is
 * transferred into the .db file, SQLite is reset, reminders are refreshed and a history entry is
 * written. mRestoreFile is the shared state read by the adapter, the progress checks and the close
 * logic.
 */
package com.zalratra.smartmoneyreminder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.classes.CNotificationService;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.contants.CSRequest;
import com.zalratra.smartmoneyreminder.model.RestoreFile;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDataUploader;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELFileDownloader;
import com.zalratra.yellibbaselibrary.YELListViewAdapter;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestoreActivity extends SmartMoneyReminderActivity {
    /**
     * Intent extras naming the backup to restore; the label is used only in the history entry
     * written after a restore.
     */
    public final static String EXTRAS_BACKUP_ID = "backupId";
    public final static int REQ_CODE = 9;
    public final static String EXTRAS_BACKUP_LABEL = "backupLabel";
    // region Private objects

    Menu mMenu;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and never
     * reassigned after setupDisplay.
     */
    ArrayList<RestoreFile> mRestoreFile;
    YELListViewAdapter adapter;
    String backupId, backupLabel;
    // endregion

    // region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Called last, after the toolbar is set up, because it fills the list and starts the
        // server query.
        initialize();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_restore, menu);
        mMenu = menu;
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Home goes through confirmClose and the restore item starts performRestore;
        // super.onOptionsItemSelected is still called for every item.
        switch(id){
            case android.R.id.home:
                confirmClose();
                break;
            case R.id.ic_action_restore:
                performRestore();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    // endregion

    // region Private methods
    private void confirmClose(){
        // Closing is refused while any download is partway through. On an empty list,
        // hasEverythingBeenRestored returns true, so the activity closes with RESULT_OK.
        if (isProgressing()){
            Toast.makeText(this, getResources().getString(R.string.str_restore_is_running), Toast.LENGTH_SHORT).show();
            return;
        }
        if (hasEverythingBeenRestored()){
            setResult(RESULT_OK);
        }
        finish();
    }
    private void showProgressBar(){
        CTools.showProgressBar(mMenu);
    }
    private void hideProgressBar(){
        // The restore action's id goes to CTools.hideProgressBar along with the stored menu.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ids.add(R.id.ic_action_restore);
        CTools.hideProgressBar(ids, mMenu);
    }
    private void setupDisplay(){
        // A fresh empty list; the server results are copied into it later by initialize's
        // callback.
        mRestoreFile = new ArrayList<RestoreFile>();
        adapter = new YELListViewAdapter(this, R.layout.item_upload, mRestoreFile, new YELListViewAdapter.OnSFUtilsListViewAdapter() {
            @Override
            public void OnGetView(int position, View row, ArrayList mDataset) {
                // Each row is bound from the RestoreFile at its position: the name, the download
                // progress, the size and the done-tick colour.
                RestoreFile file = (RestoreFile) mDataset.get(position);
                TextView tvFilename = (TextView) row.findViewById(R.id.tvFilename);
                ProgressBar pbStatus = (ProgressBar) row.findViewById(R.id.pbStatus);
                ImageView ivImage = (ImageView) row.findViewById(R.id.ivImage);
                ImageView ivDone = (ImageView) row.findViewById(R.id.ivDone);
                TextView tvSize = (TextView) row.findViewById(R.id.tvSize);

                tvFilename.setText(file.name);
                pbStatus.setProgress(file.progress);
                // The size is in bytes and is shown in KB to two decimals; for example, 1536
                // becomes "1.50 KB". String.format uses the default locale, so the decimal mark
                // can be a comma.
                tvSize.setText(String.format("%.2f", file.size / 1024.0) + " KB");
                if (file.hasBeenRestored){
                    ivDone.setColorFilter(Color.BLUE);
                }
                else{
                    ivDone.setColorFilter(Color.LTGRAY);
                }

                // Names containing ".cpy" load a thumbnail from the file's URL; every other name
                // shows a generic file icon through a drawable resource URI.
                if (file.name.contains(".cpy")){
                    getImageLoader().displayImage(file.fileUrl, ivImage);
                }
                else {
                    String uri = "drawable://" + R.drawable.ic_file_grey600_36dp;
                    getImageLoader().displayImage(uri, ivImage);
                }
            }
        });
        ListView lvFileLists = (ListView) findViewById(R.id.lvFileLists);
        lvFileLists.setAdapter(adapter);
    }
    /**
     * Fetches the file list for backupId and reports it through tag. When offline, a dialog is
     * shown and tag.onError runs only after the user presses OK.
     */
    private void getRestoreFiles(final OnGetRestoreFiles tag){
        if (getConfig().isNetworkAvailable() == false){

            YELDialogs.ShowDialog(this, "Oops!", getResources().getString(R.string.str_Internet_Connection_is_require), new YELDialogs.OnDialogResponse() {
                @Override
                public void onOK(DialogInterface dialog) {
                    tag.onError();
                }
            });
            return;
        }

        YELAsyncTasks.executeSimpleAsyncTask(
                this,
                getResources().getString(R.string.str_contacting_server),
                getResources().getString(R.string.str_contacting_support),
                new YELAsyncTasks.OnSimpleAysncTask() {
                    List<String> result;
                    ArrayList<RestoreFile> restoreFiles;
                    @Override
                    public void onPreExecute() {
                        // A fresh list is made for each run, so repeated queries do not pile up
                        // entries.
                        showProgressBar();
                        restoreFiles = new ArrayList<RestoreFile>();
                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        try{
                            String charset = "UTF-8";
                            final String requestURL = CSRequest.REQUEST_QUERY_FILES;

                            YELDataUploader multipart = new YELDataUploader(requestURL, charset, new YELDataUploader.OnUpload() {
                                @Override
                                public void onProgress(int percentage) {

                                }
                            });
                            multipart.addFormField("keyId", CTools.dateToString(new Date(), "MMMM dd, yyyy EEEE"));
                            multipart.addFormField("backupId", backupId);
                            result = multipart.finish();
                        }
                        catch(Exception ex){
                            // Any exception's message becomes err and takes the dialog path in
                            // onPostExecute.
                            return String.valueOf(ex.getMessage());
                        }
                        return null;
                    }
                    @Override
                    public void onPostExecute(String err) {
                        // The progress indicator is hidden before any branch, so it ends on
                        // success and failure alike.
                        hideProgressBar();
                        if (err == null){
                            // A null or empty response reaches onDone with the empty list, which
                            // leaves the screen with no files.
                            if (result != null && !result.isEmpty()){
                                String dta = result.get(0).trim();
                                JSONArray json = null;
                                try{
                                    // Only the first trimmed line is parsed. If it is not a JSON
                                    // array, the raw text is shown as the message and json stays
                                    // null, so nothing is added.
                                    json = new JSONArray(dta);
                                }
                                catch (Exception e){
                                    YELDialogs.ShowDialog(RestoreActivity.this, "Oops!", dta, new YELDialogs.OnDialogResponse() {
                                        @Override
                                        public void onOK(DialogInterface dialog) {
                                            tag.onError();
                                        }
                                    });
                                }

                                if (json != null){

                                    try{
                                        try{
                                            // Each element is re-parsed as an object, which must
                                            // have the string fields id, accountsId, fileUrl and
                                            // created, the last in SQLite datetime form, plus a
                                            // long size; a missing field throws.
                                            for (int i = 0; i < json.length(); i++){
                                                JSONObject obj = new JSONObject(json.get(i).toString());
                                                String id = obj.getString("id");
                                                String accountsId = obj.getString("accountsId");
                                                String fileUrl = obj.getString("fileUrl");
                                                Date dateCreated = YELUtilsSQLite.SQLiteDateTimeToDate(obj.getString("created"));
                                                long fileSize = obj.getLong("size");
                                                RestoreFile file = new RestoreFile(id, accountsId, fileUrl, dateCreated, fileSize);
                                                restoreFiles.add(file);
                                            }
                                        }
                                        finally {
                                            // The finally clause passes restoreFiles to onDone
                                            // even when an element throws, so the entries parsed
                                            // before the failure are still shown; the catch then
                                            // also shows the error and calls onError after OK.
                                            tag.onDone(restoreFiles);
                                        }
                                    }
                                    catch (Exception ex){
                                        YELDialogs.ShowDialog(RestoreActivity.this, "Oops!", ex.getMessage().toString(), new YELDialogs.OnDialogResponse() {
                                            @Override
                                            public void onOK(DialogInterface dialog) {
                                                tag.onError();
                                            }
                                        });
                                    }

                                }
                            }
                            else{
                                tag.onDone(restoreFiles);
                            }
                        }
                        else{
                            YELDialogs.ShowDialog(RestoreActivity.this, "Oops!", err, new YELDialogs.OnDialogResponse() {
                                @Override
                                public void onOK(DialogInterface dialog) {
                                    tag.onError();
                                }
                            });

                        }
                    }
                }
        );


    }
    /**
     * True when some file has started downloading but is not finished. For example, progress 40
     * with hasBeenRestored false returns true; progress 100 with hasBeenRestored true does not. An
     * empty list gives false.
     */
    private boolean isProgressing() {
        boolean result = false;
        for (int i = 0; i < mRestoreFile.size(); i++){
            if (mRestoreFile.get(i).progress > 0 && mRestoreFile.get(i).hasBeenRestored == false){
                result = true;
                break;
            }

        }
        return result;
    }
    /**
     * Returns true as soon as no entry is unrestored, which includes an empty list.
     */
    private boolean hasEverythingBeenRestored(){
        boolean result = true;
        for (int i = 0; i < mRestoreFile.size(); i++){
            if (mRestoreFile.get(i).hasBeenRestored == false){
                result = false;
                break;
            }
        }
        return result;
    }
    /**
     * Exact name match against the backup's files; the post-restore cleanup deletes any app-folder
     * entry for which this returns false.
     */
    private boolean isRestoreFile(String name){
        for (int i = 0; i < mRestoreFile.size(); i++) {
            if (mRestoreFile.get(i).name.equals(name)) {
                return true;
            }
        }
        return false;
    }
    private void refresh(){
        // refresh display load
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }
    /**
     * Starts one download per entry not yet restored, each saved under the entry's name in the app
     * folder. tag receives one onDone or onError call per file, not one call for the whole batch.
     */
    private void executeRestore(final OnExecuteRestore tag){

        // starts the restoration process
        for (int i = 0; i < mRestoreFile.size(); i++){
            if (mRestoreFile.get(i).hasBeenRestored){
                continue;
            }

            // perform actual execution
            final int position = i;

            YELFileDownloader downloader = new YELFileDownloader();
            final File target = new File(getAppFolderFile(), mRestoreFile.get(i).name);
            downloader.download(mRestoreFile.get(i).fileUrl, target, new YELFileDownloader.OnDownload() {
                @Override
                public void onPreExecute() {
                    // Progress is the value isProgressing reads, so it is reset at the start of
                    // each download.
                    mRestoreFile.get(position).progress = 0;
                }

                @Override
                public void onProgress(int percentage) {
                    mRestoreFile.get(position).progress = percentage;
                }

                @Override
                public void onDone() {
                    // A download counts as restored only if the target file exists afterwards;
                    // otherwise progress goes back to 0 and the error "File not found." is
                    // reported.
                    if (target.exists()){
                        mRestoreFile.get(position).hasBeenRestored = true;
                        tag.onDone();
                    }
                    else{
                        mRestoreFile.get(position).progress = 0;
                        tag.onError("File not found.");
                    }
                }

                @Override
                public void onError(String err) {
                    // Resetting progress to 0 with hasBeenRestored still false means isProgressing
                    // ignores this file and a later restore tap downloads it again.
                    mRestoreFile.get(position).progress = 0;
                    tag.onError(err);
                }
            });
        }

    }
    /**
     * Refuses to start while a download is running, shows an information dialog when nothing is
     * left to restore, and otherwise asks yes or no first.
     */
    private void performRestore(){
        if (isProgressing()){
            Toast.makeText(this, getResources().getString(R.string.str_restore_is_running), Toast.LENGTH_SHORT).show();
            return;
        }
        if (hasEverythingBeenRestored()){
            YELDialogs.ShowDialog(
                    this,
                    getResources().getString(R.string.str_Information),
                    getResources().getString(R.string.str_already_have_restored),
                    null
                    );
            return;
        }
        YELDialogs.showYesNoDialog(this
            ,getResources().getString(R.string.str_warning)
            , getResources().getString(R.string.str_about_to_restore_data_from_backup)
            , new YELDialogs.OnYesNoDialogResponse() {
                @Override
                public void onYes(DialogInterface dialog, int which) {
                    showProgressBar();
                    executeRestore(new OnExecuteRestore() {
                        @Override
                        public void onDone() {
                            // Runs once per finished file. With three files, the first two only
                            // refresh the list, and the third, once hasEverythingBeenRestored is
                            // true, hides the progress bar and shows the success dialog.
                            refresh();
                            if (hasEverythingBeenRestored()){
                                hideProgressBar();
                                YELDialogs.ShowDialog(
                                        RestoreActivity.this,
                                        getResources().getString(R.string.str_successful),
                                        getResources().getString(R.string.str_already_have_restored),
                                        new YELDialogs.OnDialogResponse() {
                                            @Override
                                            public void onOK(DialogInterface dialog) {
                                                // Modify the sqlite File
                                                try {
                                                    // cleans app folder of what the backup does not hold, now that all of it is here
                                                    File sd = getAppFolderFile();
                                                    // Deletes every app-folder entry whose name is not
                                                    // one of the backup's files, so the folder holds
                                                    // only what was restored.
                                                    if  (sd.isDirectory())
                                                    {
                                                        String[] children = sd.list();
                                                        for (int i = 0; i < children.length; i++)
                                                        {
                                                            if (!isRestoreFile(children[i]))
                                                                new File(sd, children[i]).delete();
                                                        }
                                                    }
                                                    // The downloaded .dbx file is transferred into the
                                                    // .db file; the finally clause deletes the .dbx file
                                                    // even if the transfer throws.
                                                    File f1 = new File(getAppFolderFile(), "zalratra.dbx");
                                                    File f2 = new File(getAppFolderFile(), "zalratra.db");
                                                    if (f1.exists()) {
                                                        try {
                                                            CTools.databaseTransfer(f1, f2);
                                                        } finally {
                                                            f1.delete();
                                                        }
                                                    }
                                                } finally {
                                                    try {
                                                        // The nested finally blocks run the SQLite reset,
                                                        // the reminder refresh and the history insert even
                                                        // if an earlier step throws; the exception still
                                                        // propagates afterwards.
                                                        resetSqlite();
                                                    }
                                                    finally {
                                                        // refresh all notifications
                                                        CNotificationService service = new CNotificationService(RestoreActivity.this);
                                                        // Runs after resetSqlite, so the reminders are
                                                        // rebuilt once the database has been reset.
                                                        service.refreshAllReminders();

                                                        // put transaction history
                                                        getUpdateDataAccess().insert("Restored backup " + backupLabel);
                                                    }
                                                }
                                            }
                                        }
                                );
                            }
                        }

                        @Override
                        public void onError(String err) {
                            // Each failed file hides the progress bar and toasts its own message.
                            hideProgressBar();
                            Toast.makeText(RestoreActivity.this, err, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onNo(DialogInterface dialog, int which) { }
            }
        );
    }
    private void initialize(){
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent.
        backupId = intent.getStringExtra(EXTRAS_BACKUP_ID);
        backupLabel = intent.getStringExtra(EXTRAS_BACKUP_LABEL);
        setupDisplay();
        getRestoreFiles(new OnGetRestoreFiles() {
            @Override
            public void onDone(ArrayList<RestoreFile> data) {
                // clear and addAll keep the same list instance the adapter holds, so
                // notifyDataSetChanged shows the new entries.
                mRestoreFile.clear();
                mRestoreFile.addAll(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {

            }
        });
    }
    // endregion

    // region Private interface
    private interface OnExecuteRestore{
        /**
         * Called once for each finished download.
         */
        void onDone();
        void onError(String err);
    }
    /**
     * The result of the server listing: the parsed files, or an error after the user dismisses the
     * dialog.
     */
    private interface OnGetRestoreFiles{
        void onDone(ArrayList<RestoreFile> files);
        void onError();
    }
    // endregion
}
