package com.zalratra.smartmoneyreminder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.manager.BillsAlertEntryPage1Manager;
import com.zalratra.smartmoneyreminder.manager.BillsAlertEntryPage2Manager;
import com.zalratra.smartmoneyreminder.manager.BillsAlertEntryPage3Manager;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDialogs;

import java.util.ArrayList;
import java.util.Date;

/**
 * Adds or edits a reminder on three pages: details (page 1), recurrence (page 2) and the preview of
 * the occurrences (page 3). The pages edit the application's shared Reminder and Recurrence, and
 * Save writes them; RESULT_OK tells the caller that something was saved.
 */
public class BillsAlertEntryActivity extends SmartMoneyReminderActivity {
    public static final int REQ_CODE = 0;
    public static final String EXTRA_REMINDER_ID = "reminderID";
    public static final String EXTRA_DEFAULT_DATE = "defaultDate";
    public static final String EXTRA_IS_SERIES = "isSeries";

    private static BillsAlertEntryActivity instance;

    /**
     * True when the reminders come from the recurrence (a new entry or a whole series); page 1
     * then hides its own date field.
     */
    public boolean isSeries;

    String reminderID;
    boolean isEdit;
    int pageCount;
    ViewPager vpEntry;
    ProgressBar pbWait;
    Button btnBack;
    Button btnNext;
    Button btnSave;
    BillsAlertEntryPage1Manager page1;
    BillsAlertEntryPage2Manager page2;
    BillsAlertEntryPage3Manager page3;

    /**
     * The pages read isSeries through this while they are created, so it is set before the pager.
     */
    public static BillsAlertEntryActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        Intent intent = getIntent();
        reminderID = intent.getStringExtra(EXTRA_REMINDER_ID);
        isEdit = reminderID != null;
        isSeries = !isEdit || intent.getBooleanExtra(EXTRA_IS_SERIES, false);
        // A single occurrence is edited on page 1 only; the recurrence pages would not be saved.
        pageCount = (isEdit && !isSeries) ? 1 : 3;

        // The shared reminder survives a configuration change, so it is only loaded the first time.
        if (savedInstanceState == null) {
            loadReminder(intent.getStringExtra(EXTRA_DEFAULT_DATE));
        }

        setContentView(R.layout.activity_bills_alert_entry);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(isEdit ? getResources().getString(R.string.str_entry_title_edit) : getResources().getString(R.string.str_entry_title_new));

        initialize();
    }

    @Override
    public void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setTheProgressBarVisibility(boolean visible) {
        pbWait.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * New: a fresh reminder and recurrence, with the default date as due date and recurrence dates.
     * Edit: the stored reminder and its recurrence.
     */
    private void loadReminder(String defaultDate) {
        if (!isEdit) {
            resetReminder();
            resetRecurrence();
            if (defaultDate != null && !defaultDate.isEmpty()) {
                Date date = CTools.stringToDate(defaultDate);
                getReminder().dueDateTime = date;
                getRecurrence().reminderDate = date;
                getRecurrence().recurrenceRangeStartDate = date;
                getRecurrence().recurrenceRangeEndByDate = date;
            }
        } else {
            Reminder reminder = getReminderDataAccess().getReminderById(reminderID);
            setReminder(reminder);
            // A missing recurrence row gives null, and the application then hands out a new one.
            setRecurrence(getRecurrenceDataAccess().getRecurrenceById(reminder.recurrenceId));
        }
    }

    private class EntryPagerAdapter extends FragmentPagerAdapter {

        public EntryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new BillsAlertEntryPage1Manager();
                case 1:
                    return new BillsAlertEntryPage2Manager();
                default:
                    return new BillsAlertEntryPage3Manager();
            }
        }

        /**
         * After a configuration change the pager hands back the restored fragments instead of
         * calling getItem, so the page references are taken here.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    page1 = (BillsAlertEntryPage1Manager) fragment;
                    break;
                case 1:
                    page2 = (BillsAlertEntryPage2Manager) fragment;
                    break;
                case 2:
                    page3 = (BillsAlertEntryPage3Manager) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    private void refreshButtons() {
        int page = vpEntry.getCurrentItem();
        btnBack.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
        btnNext.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
        btnBack.setEnabled(page > 0);
        btnNext.setEnabled(page < pageCount - 1);
    }

    private void initialize() {
        pbWait = (ProgressBar) findViewById(R.id.pbWait);
        pbWait.setVisibility(View.GONE);

        vpEntry = (ViewPager) findViewById(R.id.vpEntry);
        // All pages stay attached, so Save can read pages 1 and 2 from any page.
        vpEntry.setOffscreenPageLimit(2);
        vpEntry.setAdapter(new EntryPagerAdapter(getSupportFragmentManager()));
        vpEntry.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                View vw = getCurrentFocus();
                if (vw != null) CTools.hideSoftKeyboard(vw);
                refreshButtons();
            }
        });

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpEntry.setCurrentItem(vpEntry.getCurrentItem() - 1);
            }
        });

        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpEntry.setCurrentItem(vpEntry.getCurrentItem() + 1);
            }
        });

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View vw = getCurrentFocus();
                if (vw != null) CTools.hideSoftKeyboard(vw);
                performSave();
            }
        });

        refreshButtons();
    }

    /**
     * The pages write their views back only when swapped away, so both are read here first. A
     * single occurrence is updated as it is; otherwise page 3 builds the occurrences to write.
     */
    private void performSave() {
        try {
            page1.refreshValues();
            if (pageCount > 1) page2.refreshValues();
        } catch (Exception ex) {
            YELDialogs.ShowDialog(this, "Oops!", ex.getMessage(), null);
            return;
        }

        if (isEdit && !isSeries) {
            // The alert moment follows the edited due date, time and notice days.
            getReminder().reminderDate = new BillsAlertEntryPage3Manager.NotificationReminders(getReminder().dueDateTime, getReminder()).reminderDate;
            saveReminders(null);
            return;
        }

        setTheProgressBarVisibility(true);
        page3.createReminder(new BillsAlertEntryPage3Manager.OnCreateReminderResponse() {
            @Override
            public void onFinished(int numberOfReminders, double totalAmountOfReminders, ArrayList<BillsAlertEntryPage3Manager.NotificationReminders> data) {
                setTheProgressBarVisibility(false);
                saveReminders(data);
            }
        });
    }

    /**
     * One reminder of the series: the entered reminder with the occurrence's id, dates and amount.
     */
    private Reminder createReminder(BillsAlertEntryPage3Manager.NotificationReminders item) {
        Reminder entry = getReminder();
        Reminder reminder = new Reminder();
        reminder.id = item.id;
        reminder.recurrenceId = getRecurrence().id;
        reminder.dueDateTime = item.dueDateTime;
        reminder.reminderDate = item.reminderDate;
        reminder.amount = item.amount;
        reminder.timeOfReminder = entry.timeOfReminder;
        reminder.type = entry.type;
        reminder.active = entry.active;
        reminder.accountID = entry.accountID;
        reminder.payTo = entry.payTo;
        reminder.notificationTitle = entry.notificationTitle;
        reminder.categoryId = entry.categoryId;
        reminder.imageUri = entry.imageUri;
        reminder.notifyReminder = entry.notifyReminder;
        reminder.comment = entry.comment;
        return reminder;
    }

    /**
     * occurrences is null for a single edit. For a series edit the unpaid reminders of the old
     * series go first; paid ones are kept, and no occurrence is written again on their dates.
     */
    private void saveReminders(final ArrayList<BillsAlertEntryPage3Manager.NotificationReminders> occurrences) {
        YELAsyncTasks.executeSimpleAsyncTask(this,
                getResources().getString(R.string.str_Processing),
                getResources().getString(R.string.str_Processing_Request),
                new YELAsyncTasks.OnSimpleAysncTask() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        try {
                            Reminder entry = getReminder();
                            if (occurrences == null) {
                                getReminderDataAccess().update(entry);
                                getUpdateDataAccess().insert("Reminder " + entry.payTo + " " + doubleToCurrency(entry.amount) + " has been updated");
                                return null;
                            }

                            ArrayList<Date> paidDates = new ArrayList<>();
                            if (isEdit) {
                                getReminderDataAccess().removeByRecurrenceIDForNoPayments(entry.recurrenceId);
                                for (Reminder paid : getReminderDataAccess().getRemindersByRecurrenceId(entry.recurrenceId))
                                    paidDates.add(CTools.removeTime(paid.dueDateTime));
                            }

                            int count = 0;
                            for (BillsAlertEntryPage3Manager.NotificationReminders item : occurrences) {
                                if (item.type == BillsAlertEntryPage3Manager.NotificationReminders.TYPE_ITEM
                                        && !paidDates.contains(CTools.removeTime(item.dueDateTime))) {
                                    getReminderDataAccess().insert(createReminder(item));
                                    count++;
                                }
                            }
                            getRecurrenceDataAccess().insertOrUpdate(getRecurrence());

                            if (isEdit)
                                getUpdateDataAccess().insert("Reminder " + entry.payTo + " " + doubleToCurrency(entry.amount) + " has been updated (" + count + " reminders)");
                            else
                                getUpdateDataAccess().insert("New reminder has been added " + entry.payTo + " " + doubleToCurrency(entry.amount) + " (" + count + " reminders)");
                        } catch (Exception ex) {
                            return String.valueOf(ex.getMessage());
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(String error) {
                        if (error == null) {
                            refreshNotificationReminders();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            YELDialogs.ShowDialog(BillsAlertEntryActivity.this, "Oops!", error, null);
                        }
                    }
                });
    }
}
