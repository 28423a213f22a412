/*
 * Lists the signed-in account's backups held on a server and lets the user upload, restore or
 * remove them. Startup runs initialize, which builds the views, may wait for a first-time
 * instructions panel to be tapped, and then either opens sign-in or calls refreshDisplay.
 * refreshDisplay fetches the list through retrieveBackup, which posts a form request, parses a
 * JSON array of backup records and refills the list the adapter shows. Removal goes from a row tap
 * through showMenu, a yes/no confirmation and removeBackup, and then reloads the list. Results
 * from the sign-in, upload and restore screens come back through onActivityResult, and needRefresh
 * carries a successful restore into the result this screen returns when it closes.
 */
package com.zalratra.smartmoneyreminder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.classes.CIntents;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.contants.CSRequest;
import com.zalratra.smartmoneyreminder.model.Backup;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDataUploader;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELListViewAdapter;
import com.zalratra.yellibbaselibrary.YELMenu;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupAndRestoreActivity extends SmartMoneyReminderActivity {
    public static final int REQ_CODE = 7;
    TextView tvInstruction;
    /**
     * Backing list for the adapter. It is created once in setupDisplay, refilled in place by
     * refreshDisplay, and indexed by row position on item click.
     */
    ArrayList<Backup> mBackups;
    YELListViewAdapter adapter;
    ProgressBar pbWait;
    /**
     * Set only when the restore screen returns OK, and read by performFinish to decide whether
     * RESULT_OK is reported.
     */
    boolean needRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_and_restore);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An account counts as signed in only when the stored id is non-null and
                // non-empty. Otherwise a toast asks the user to sign in and no screen opens.
                String accountId = getConfig().GetString("defaultAccountId", null);
                if (accountId!=null && !accountId.isEmpty())
                {
                    CIntents.showUploadBackupScreen(view.getContext());
                }else{
                    Toast.makeText(view.getContext(),getResources().getString(R.string.str_please_sign_in),Toast.LENGTH_SHORT).show();
                }
            }
        });
        initialize();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                // The home arrow goes through performFinish so the restore flag is reported the
                // same way as for Back.
                performFinish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // A cancelled sign-in closes this screen, since initScreen only sends the user there when
        // no account is signed in.
        if (requestCode == LoginActivity.REQ_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                // Sign-in succeeded, so the list can now be fetched with the stored account id.
                refreshDisplay();
            }else{finish();}
        }else if (requestCode == UploadBackupActivity.REQ_CODE)
        {
            if (resultCode==RESULT_OK)
            {
                // A finished upload reloads the list so the new backup appears.
                refreshDisplay();
            }
        }else if (requestCode == RestoreActivity.REQ_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                // A restore does not reload the list; it only marks that the caller must be told to
                // refresh when this screen closes.
                this.needRefresh = true;
            }
        }
    }
    private void showProgressBar()
    {
        pbWait.setVisibility(View.VISIBLE);
    }
    private void hideProgressBar()
    {
        pbWait.setVisibility(View.GONE);
    }
    /**
     * Callback for retrieveBackup. OnDone receives the parsed records, and onError runs after the
     * user dismisses an error dialog.
     */
    private interface OnRetrieveBackup{
        void onError();
        void OnDone(ArrayList<Backup> backups);
    }

    /**
     * Queries the server for the account's backups. Without a network it only shows a dialog and
     * calls onError once that dialog is dismissed. result and backups are fields of the task
     * object, so the request step and onPostExecute share them.
     */
    private void retrieveBackup(final String accountId, final OnRetrieveBackup onRetrieveBackup)
    {
        if (this.getConfig().isNetworkAvailable()) {
            YELAsyncTasks.executeSimpleAsyncTask(this, this.getResources().getString(R.string.str_contacting_server), this.getResources().getString(R.string.str_contacting_support), new YELAsyncTasks.OnSimpleAysncTask() {
                List<String> result;
                ArrayList<com.zalratra.smartmoneyreminder.model.Backup> backups;
                @Override
                public void onPreExecute() {
                    // The instruction text is shown while loading and hidden again only when at
                    // least one backup is parsed, so it stays visible for an empty list.
                    tvInstruction.setVisibility(View.VISIBLE);
                    showProgressBar();
                    backups = new ArrayList<>();
                }
                @Override
                public String onDoInBackground(String... data) {
                    String Error = null;
                    try {
                        YELDataUploader uploader = new YELDataUploader(CSRequest.REQUEST_QUERY_BACKUP, "UTF-8", new YELDataUploader.OnUpload() {
                            @Override
                            public void onProgress(int progress) {

                            }
                        });

                        // keyId is the current date in the pattern month name, two-digit day, year
                        // and weekday. removeBackup sends the same field.
                        uploader.addFormField("keyId", CTools.dateToString(new Date(), "MMMM dd, yyyy EEEE"));
                        uploader.addFormField("accountsId", accountId);
                        result = uploader.finish();
                    } catch (Exception ex) {
                        // String.valueOf turns a null message into the text null, so any thrown
                        // exception yields a non-null Error and takes the dialog path.
                        Error = String.valueOf(ex.getMessage());
                    }
                    return Error;
                }

                @Override
                public void onPostExecute(String Error) {
                    hideProgressBar();
                    if (Error == null) {
                        // A null or empty reply is treated as having no backups, and OnDone gets
                        // the empty list created in onPreExecute.
                        if (result != null && !result.isEmpty()) {
                            String ServerResponse = result.get(0).trim();
                            JSONArray array = null;
                            try {
                                // The first reply line must be a JSON array. Any other reply is
                                // shown verbatim in the dialog and array stays null, so no parsing
                                // follows.
                                array = new JSONArray(ServerResponse);
                            } catch (Exception ex) {
                                YELDialogs.ShowDialog(BackupAndRestoreActivity.this, "Oops!", ServerResponse, new YELDialogs.OnDialogResponse() {
                                    @Override
                                    public void onOK(DialogInterface dialog) {
                                        onRetrieveBackup.onError();
                                    }
                                });
                            }

                            if (array != null) {
                                try {
                                    try {
                                        for (int x = 0; x < array.length(); x++) {
                                            // Each element must carry id, accountsId, directory,
                                            // label, a numeric size and a created value in SQLite
                                            // date-time text. A missing or mistyped key throws and
                                            // stops the loop at that element.
                                            JSONObject object = new JSONObject(array.get(x).toString());
                                            Backup item = new Backup();
                                            item.id = object.getString("id");
                                            item.accountsId = object.getString("accountsId");
                                            item.directory = object.getString("directory");
                                            item.label = object.getString("label");
                                            item.size = object.getLong("size");
                                            item.created = YELUtilsSQLite.SQLiteDateTimeToDate(object.getString("created"));
                                            backups.add(item);
                                        }
                                    } finally {
                                        // Deliver whatever was parsed, even if parsing stopped early
                                        if (backups.size() > 0)
                                        {
                                            tvInstruction.setVisibility(View.GONE);
                                        }
                                        onRetrieveBackup.OnDone(backups);
                                    }
                                } catch (Exception ex) {
                                    // An exception from the loop passes through the finally block
                                    // first. So OnDone has already received the partial list when
                                    // this dialog appears, and onError then runs on dismissal,
                                    // which means a caller can see both callbacks for one request.
                                    YELDialogs.ShowDialog(BackupAndRestoreActivity.this, "Oops!", ex.getMessage().toString(), new YELDialogs.OnDialogResponse() {
                                        @Override
                                        public void onOK(DialogInterface dialog) {
                                            onRetrieveBackup.onError();
                                        }
                                    });
                                }
                            }
                        } else {
                            onRetrieveBackup.OnDone(backups);
                        } } else {
                        // A failed request shows its message text, and onError runs only after the
                        // user taps OK.
                        YELDialogs.ShowDialog(BackupAndRestoreActivity.this, "Oops!", Error, new YELDialogs.OnDialogResponse() {
                            @Override
                            public void onOK(DialogInterface dialog) {
                                onRetrieveBackup.onError();
                            }
                        });
                    }
                }
            });
        }else{
            YELDialogs.ShowDialog(this, "Oops!", this.getResources().getString(R.string.str_Internet_Connection_is_require), new YELDialogs.OnDialogResponse() {
                @Override
                public void onOK(DialogInterface dialog) {
                    onRetrieveBackup.onError();
                }
            });
        }
    }
    private void setupDisplay()
    {
        this.tvInstruction = (TextView)findViewById(R.id.tvInstruction);
        // Both views start hidden; retrieveBackup and removeBackup show and hide them around each
        // request.
        this.tvInstruction.setVisibility(View.GONE);
        this.pbWait = (ProgressBar)findViewById(R.id.pbWait);
        this.pbWait.setVisibility(View.GONE);
        // The adapter keeps this list instance, which is why refreshDisplay clears and refills it
        // rather than assigning a new list.
        this.mBackups = new ArrayList<>();
        this.adapter = new YELListViewAdapter(this, R.layout.item_backup, this.mBackups , new YELListViewAdapter.OnSFUtilsListViewAdapter() {
            @Override
            public void OnGetView(int position, View view, ArrayList arrayList) {
                com.zalratra.smartmoneyreminder.model.Backup item = (com.zalratra.smartmoneyreminder.model.Backup)arrayList.get(position);
                TextView tvDate = (TextView)view.findViewById(R.id.tvDate);
                TextView tvLabel = (TextView)view.findViewById(R.id.tvLabel);
                TextView tvSize = (TextView)view.findViewById(R.id.tvSize);
                // The size is divided by 1024 and shown with two decimals. For example, size 2560
                // gives 2560/1024.0 = 2.5, displayed as 2.50 KB.
                tvSize.setText(String.format("%.2f",(item.size/1024.0)) + " KB");
                tvLabel.setText(item.label);
                // The date part comes from CTools.dateToString, and the time of day is appended in
                // 12-hour form with seconds and an AM/PM marker.
                SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ss a");
                tvDate.setText(CTools.dateToString(item.created) + " " + sdf.format(item.created));
            }
        });
        ListView lvBackup = (ListView)findViewById(R.id.lvBackup);
        lvBackup.setAdapter(this.adapter);
        lvBackup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes mBackups directly, which works because the adapter
                // displays that same list.
                showMenu(mBackups.get(position));
            }
        });
        lvBackup.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
                // The rest position is read from the button's own scroll offset at each change of
                // scroll state.
                int btn_initPosY = fab.getScrollY();
                // While the finger drags the list, the button slides 300 pixels further down. Any
                // other state, such as fling or idle, animates it back to the rest position.
                // Cancelling first stops an unfinished slide from continuing on top of the new
                // one.
                if (scrollState==SCROLL_STATE_TOUCH_SCROLL)
                {
                    fab.animate().cancel();
                    fab.animate().translationYBy(300);
                }else{
                    fab.animate().cancel();
                    fab.animate().translationY(btn_initPosY);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
    }
    /**
     * Callback for removeBackup. onDone runs only when the server replies OK, and onError runs
     * after an error dialog is dismissed.
     */
    private interface OnRemoveBackup
    {
        void onError();
        void onDone();
    }
    /**
     * Asks the server to delete one backup, identified by its id and directory. It shares the
     * network check, progress bar and dialog handling of retrieveBackup.
     */
    private void removeBackup(final Backup backup, final OnRemoveBackup onRemoveBackup)
    {
        if (this.getConfig().isNetworkAvailable()) {
            YELAsyncTasks.executeSimpleAsyncTask(this, this.getResources().getString(R.string.str_contacting_server), this.getResources().getString(R.string.str_contacting_support), new YELAsyncTasks.OnSimpleAysncTask() {
                List<String> result;
                @Override
                public void onPreExecute() {
                    showProgressBar();
                }
                @Override
                public String onDoInBackground(String... data) {
                    String Error = null;
                    try {
                        YELDataUploader uploader = new YELDataUploader(CSRequest.REQUEST_REMOVE_BACKUP, "UTF-8", new YELDataUploader.OnUpload() {
                            @Override
                            public void onProgress(int progress) {

                            }
                        });

                        uploader.addFormField("keyId", CTools.dateToString(new Date(), "MMMM dd, yyyy EEEE"));
                        uploader.addFormField("backupId",backup.id);
                        uploader.addFormField("directory",backup.directory);
                        result = uploader.finish();
                        // An empty reply is turned into an error here. A null result also ends up
                        // as an error, through the caught exception. So when Error is null, result
                        // holds at least one line for onPostExecute to read.
                        if (result.isEmpty())
                        {
                            Error = getResources().getString(R.string.str_there_is_a_problem_contacting_zalratra_server);
                        }
                    } catch (Exception ex) {
                        Error = String.valueOf(ex.getMessage());
                    }
                    return Error;
                }

                @Override
                public void onPostExecute(String Error) {
                    hideProgressBar();
                    if (Error!=null)
                    {
                        YELDialogs.ShowDialog(BackupAndRestoreActivity.this, "Oops!", Error, new YELDialogs.OnDialogResponse() {
                            @Override
                            public void onOK(DialogInterface dialog) {
                                onRemoveBackup.onError();
                            }
                        });
                    }else{
                        // Success requires the first reply line to be exactly OK after trimming.
                        // Any other text is shown to the user as the error.
                        if (result.get(0).trim().equals("OK"))
                        {
                            onRemoveBackup.onDone();
                        }else{
                            YELDialogs.ShowDialog(BackupAndRestoreActivity.this, "Oops!", result.get(0).trim(), new YELDialogs.OnDialogResponse() {
                                @Override
                                public void onOK(DialogInterface dialog) {
                                    onRemoveBackup.onError();
                                }
                            });
                        }
                    }
                }
            });
        }else{
            YELDialogs.ShowDialog(this, "Oops!", this.getResources().getString(R.string.str_Internet_Connection_is_require), new YELDialogs.OnDialogResponse() {
                @Override
                public void onOK(DialogInterface dialog) {
                    onRemoveBackup.onError();
                }
            });
        }
    }
    private void performRemoveBackup(final Backup backup)
    {
        // Nothing is sent unless the user confirms; choosing No just closes the dialog.
        YELDialogs.showYesNoDialog(this, this.getResources().getString(R.string.str_warning), this.getResources().getString(R.string.str_remove_backup_from_server), new YELDialogs.OnYesNoDialogResponse() {
            @Override
            public void onYes(DialogInterface dialog, int which) {
                removeBackup(backup, new OnRemoveBackup() {
                    // removeBackup has already shown the error dialog, so nothing more is done
                    // here.
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onDone() {
                        // After a confirmed removal, the list is reloaded from the server and a
                        // log entry naming the backup's label is recorded.
                        refreshDisplay();
                        getUpdateDataAccess().insert("Removed backup " + backup.label);
                    }
                });
            }
            @Override
            public void onNo(DialogInterface dialog, int which) {

            }
        });
    }
    private void showMenu(final Backup backup)
    {
        // The menu order fixes the indexes: 0 is restore and 1 is remove.
        final ArrayList<String> data = new ArrayList<>();
        data.add(this.getResources().getString(R.string.str_restoring_backup));
        data.add(this.getResources().getString(R.string.str_remove_backup));
        YELMenu.showMenu(this, null, data, new YELMenu.OnShowSelection() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                // The choice is matched by label text rather than by index, so the two labels must
                // be different strings for remove to be reachable.
                if (data.get(index).equals(getResources().getString(R.string.str_restoring_backup)))
                {
                    CIntents.showRestoreScreen(BackupAndRestoreActivity.this,backup.id, backup.label);
                }else if (data.get(index).equals(getResources().getString(R.string.str_remove_backup)))
                {
                    performRemoveBackup(backup);
                }
            }
        });
    }
    private void refreshDisplay()
    {
        String accountId = this.getConfig().GetString("defaultAccountId", null);
        if (accountId!=null)
        {
            // On error the displayed list is left as it was. On success its contents are replaced
            // and the adapter is told to redraw.
            retrieveBackup(accountId, new OnRetrieveBackup() {
                @Override
                public void onError() {

                }

                @Override
                public void OnDone(ArrayList<Backup> backups) {
                    mBackups.clear();
                    mBackups.addAll(backups);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
    private interface OnCheckFirstTimeUsage
    {
        void OnStart();
    }
    /**
     * Shows the instruction panel and defers startup until the panel is tapped. The tap stores
     * false under defaultBackupIsFirstTime so later launches skip the panel, hides it, and
     * continues through the callback. Until then, neither a fetch nor sign-in happens.
     */
    private void checkFirstTimeUsage(final OnCheckFirstTimeUsage onCheckFirstTimeUsage)
    {
        final LinearLayout llInstructions = (LinearLayout)findViewById(R.id.llInstructions);
        llInstructions.setVisibility(View.VISIBLE);
        llInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getConfig().SetSettings("defaultBackupIsFirstTime", false);
                llInstructions.setVisibility(View.GONE);
                onCheckFirstTimeUsage.OnStart();
            }
        });
    }
    private void initScreen()
    {
        String accountId = this.getConfig().GetString("defaultAccountId", null);
        // With no account, the sign-in screen is opened and its result returns under LoginActivity.REQ_CODE.
        if (accountId==null || accountId.isEmpty())
        {
            // The stored email, which may be null, is passed on to prefill the sign-in screen.
            String emailAddress = getConfig().GetString("defaultEmailAddress", null);
            CIntents.showSignInScreen(BackupAndRestoreActivity.this, emailAddress);
            return;
        }
        refreshDisplay();
    }
    private void initialize()
    {
        // setupDisplay must run before anything touches tvInstruction, pbWait, mBackups or
        // adapter, and every branch below reaches them through initScreen.
        this.needRefresh = false;
        setupDisplay();
        // Defaults to true, so the panel appears on every launch until the user has tapped it
        // once.
        boolean isFirstTime = getConfig().GetBoolean("defaultBackupIsFirstTime",true);
        if (isFirstTime)
        {
            checkFirstTimeUsage(new OnCheckFirstTimeUsage() {
                @Override
                public void OnStart() {
                    initScreen();
                }
            });
        }else{
            initScreen();
        }
    }
    /**
     * Back and the home arrow both end here, so RESULT_OK reaches the caller only when a restore
     * came back OK.
     */
    private void performFinish()
    {
        if (needRefresh)
        {
            setResult(RESULT_OK);
        }finish();
    }
    @Override
    public void onBackPressed() {
        performFinish();
    }
}
