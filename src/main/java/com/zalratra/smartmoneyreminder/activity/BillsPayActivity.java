/*
 * Shows a dialog-style screen for one reminder, where the user records a payment against it,
 * snoozes it, or turns its reminders off. initialize reads the reminder id and an action from the
 * launching intent. The paid action loads the reminder in the background, cancels its notification
 * and fills the form through setupEntries. The snooze action opens the snooze picker straight
 * away. Database work runs through YELAsyncTasks and reports back through the small callback
 * interfaces, and a failure shows an error dialog before the callback runs. Successful paths set
 * RESULT_OK and finish the activity.
 */
package com.zalratra.smartmoneyreminder.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.classes.CNotificationService;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.classes.YELCalculator;
import com.zalratra.smartmoneyreminder.model.Payment;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELCurrency;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELMenu;
import com.zalratra.yellibbaselibrary.YELTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BillsPayActivity extends SmartMoneyReminderActivity {


    /**
     * Intent extra key whose value selects what initialize does. Only ACTION_PAID and
     * ACTION_SNOOZE have a branch there; any other value leaves the layout unfilled.
     */
    public static final String EXTRA_ACTION = "action";
    public static final String ACTION_SNOOZE = "snooze";
    public static final String ACTION_PAID = "paid";
    public static final String ACTION_DISMISS = "dismiss";

    public static final int REQ_CODE = 4;
    /**
     * Intent extra key holding the id that getReminder passes to getReminderById.
     */
    public static final String EXTRA_REMINDER_ID = "reminderId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Let touches outside the dialog-style window pass through and be reported as ACTION_OUTSIDE
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.activity_bills_pay);

        initialize(savedInstanceState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume outside touches so the window is not dismissed
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Result of getReminder. OnDone gets the freshly loaded reminder. OnError runs only after the
     * user closes the error dialog, so callers can finish or stay put once the message has been
     * read.
     */
    private interface OnGetReminder {
        void OnDone(Reminder reminder);

        void OnError();
    }

    ;

    /**
     * Loads the reminder on a background thread and shows a "checking" progress message while it
     * runs. The result is handed back on the task's post-execute side, so callbacks may touch
     * views. An exception is turned into its message. String.valueOf makes a null message into the
     * text "null", which keeps the error non-null so the error branch is still taken.
     */
    public void getReminder(final String reminderID, final OnGetReminder onGetReminder) {
        YELAsyncTasks.executeSimpleAsyncTask(BillsPayActivity.this, getResources().getString(R.string.str_Checking), getResources().getString(R.string.str_Checking_for_payments), new YELAsyncTasks.OnSimpleAysncTask() {
            // Written in onDoInBackground and read in onPostExecute. It stays null if the lookup
            // throws.
            private Reminder reminder;

            @Override
            public void onPreExecute() {

            }

            @Override
            public String onDoInBackground(String... strings) {
                try {
                    reminder = getReminderDataAccess().getReminderById(reminderID);
                    return null;
                } catch (Exception ex) {
                    return String.valueOf(ex.getMessage());
                }
            }

            @Override
            public void onPostExecute(String error) {
                if (null == error) {
                    onGetReminder.OnDone(reminder);
                } else {
                    YELDialogs.ShowDialog(BillsPayActivity.this, "Oops!", error, new YELDialogs.OnDialogResponse() {
                        @Override
                        public void onOK(DialogInterface dialogInterface) {
                            onGetReminder.OnError();
                        }
                    });
                }
            }
        });
    }

    /**
     * Result of markAsPaid. paid receives the same Payment object that was passed in; cancel runs
     * after the user closes the error dialog.
     */
    public interface OnMarkAsPaid {
        void paid(Payment pay);

        void cancel();
    }

    ;

    /**
     * Stores the payment and then writes an activity-log entry naming the payee and formatted
     * amount, both in the background. If the payment insert throws, no log entry is written. If
     * only the log insert throws, the payment row is already stored but the caller still gets
     * cancel.
     */
    private void markAsPaid(final Payment pay, final OnMarkAsPaid onMarkAsPaid) {
        YELAsyncTasks.executeSimpleAsyncTask(BillsPayActivity.this, getResources().getString(R.string.str_Processing), getResources().getString(R.string
                .str_Processing_Request), new YELAsyncTasks.OnSimpleAysncTask() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public String onDoInBackground(String... strings) {
                try {
                    getPaymentDataAccess().insert(pay);
                    getUpdateDataAccess().insert("New payment has been added " + pay.payTo + " " + doubleToCurrency(pay.amount));
                    return null;
                } catch (Exception ex) {
                    return String.valueOf(ex.getMessage());
                }
            }

            @Override
            public void onPostExecute(String error) {
                if (null == error) {
                    onMarkAsPaid.paid(pay);
                } else {
                    YELDialogs.ShowDialog(BillsPayActivity.this, "Oops!", error, new YELDialogs.OnDialogResponse() {
                        @Override
                        public void onOK(DialogInterface dialogInterface) {
                            onMarkAsPaid.cancel();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a Payment from the form fields and the reminder, then stores it through markAsPaid.
     * The payment gets a new unique id and is linked back through reminderId. The due date is
     * copied from the reminder, so later reads can tell which due date this payment settled.
     */
    private void performPaid(final Reminder reminder) {
        Payment pay = new Payment();

        TextView tvAmountPaid = (TextView) findViewById(R.id.tvAmountPaid);
        // The field shows the amount in the locale's format ("60,00" in some), so it is cleaned as
        // the calculator's output is before it is parsed.
        pay.amount = YELCurrency.toMoney(Double.parseDouble(YELCalculator.cleanNumber(tvAmountPaid.getText().toString())));
        // Example: with amount 100 and totalPaid 40, setupEntries shows 60. If the user keeps that
        // value, pay.amount becomes 60 after toMoney.
        pay.payTo = reminder.payTo;
        pay.id = YELTools.GenerateUniqueUID();
        pay.reminderId = reminder.id;

        TextView tvDatePaid = (TextView) findViewById(R.id.tvDatePaid);
        // The date is parsed back from the text that setupEntries or the date picker wrote with
        // CTools.dateToString, so both sides must use the same format.
        pay.datePaid = CTools.stringToDate(tvDatePaid.getText().toString());
        pay.dueDate = reminder.dueDateTime;

        EditText etNotes = (EditText) findViewById(R.id.etNotes);
        pay.comment = etNotes.getText().toString();

        markAsPaid(pay, new OnMarkAsPaid() {
            @Override
            public void paid(Payment pay) {
                setResult(BillsPayActivity.RESULT_OK);
                finish();
            }

            // On failure the form stays open with its values, so the user can press Paid again.
            @Override
            public void cancel() {

            }
        });

    }

    /**
     * Saves a snoozed or dismissed reminder and logs its new reminder time, then refreshes
     * scheduled reminders. The task is started with empty title and message texts. Any exception
     * from the background work is not caught there, and onPostExecute ignores the error value.
     */
    private void updateReminder(final Reminder reminder) {
        YELAsyncTasks.executeSimpleAsyncTask(BillsPayActivity.this, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public String onDoInBackground(String... strings) {
                getReminderDataAccess().update(reminder);

                // The time is formatted as the app's default date format plus a 24-hour time, for
                // example 14:22:00 after a snooze.
                getUpdateDataAccess().insert(reminder.payTo + " (" + doubleToCurrency(reminder.amount) + ") new snooze time is on " + CTools
                        .dateToString(reminder.reminderDate, SmartMoneyReminderApplication.defaultDateFormat + " HH:mm:ss"));

                return null;
            }

            @Override
            public void onPostExecute(String error) {
                // The finally block cancels the shown notification, sets RESULT_OK and closes the
                // screen even if refreshing the schedule throws.
                try {
                    CNotificationService cNotificationService = new CNotificationService(BillsPayActivity.this);
                    cNotificationService.refreshAllReminders();
                } finally {
                    NotificationManager notificationManager = (NotificationManager) BillsPayActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(reminder.notificationID);

                    setResult(BillsPayActivity.RESULT_OK);
                    finish();
                }
            }
        });
    }


    /**
     * Shows the list of snooze choices and applies the one picked. canClose is true when the
     * activity was opened only for snoozing and has no form to return to. In that case, cancelling
     * the picker also closes the activity.
     */
    private void performSnooze(final String reminderId, final boolean canClose) {
        // 22 labels, from 5 minutes up to 2 months, with the dismiss choice last. The handler
        // below matches the chosen entry by its text, not its position, so a label added here also
        // needs a matching branch there.
        final ArrayList<String> data = new ArrayList<>();
        data.add(getResources().getString(R.string.str_act_dlg_snooze5min));
        data.add(getResources().getString(R.string.str_act_dlg_snooze10min));
        data.add(getResources().getString(R.string.str_act_dlg_snooze15min));
        data.add(getResources().getString(R.string.str_act_dlg_snooze20min));
        data.add(getResources().getString(R.string.str_act_dlg_snooze30min));
        data.add(getResources().getString(R.string.str_act_dlg_snooze1hr));
        data.add(getResources().getString(R.string.str_act_dlg_snooze2hrs));
        data.add(getResources().getString(R.string.str_act_dlg_snooze3hrs));
        data.add(getResources().getString(R.string.str_act_dlg_snooze4hrs));
        data.add(getResources().getString(R.string.str_act_dlg_snooze5hrs));
        data.add(getResources().getString(R.string.str_act_dlg_snooze6hrs));
        data.add(getResources().getString(R.string.str_act_dlg_snooze12hrs));
        data.add(getResources().getString(R.string.str_act_dlg_snooze1day));
        data.add(getResources().getString(R.string.str_act_dlg_snooze2days));
        data.add(getResources().getString(R.string.str_act_dlg_snooze3days));
        data.add(getResources().getString(R.string.str_act_dlg_snooze4days));
        data.add(getResources().getString(R.string.str_act_dlg_snooze5days));
        data.add(getResources().getString(R.string.str_act_dlg_snooze6days));
        data.add(getResources().getString(R.string.str_act_dlg_snooze7days));
        data.add(getResources().getString(R.string.str_act_dlg_snooze1month));
        data.add(getResources().getString(R.string.str_act_dlg_snooze2month));
        data.add(getResources().getString(R.string.str_act_dlg_snoozedismiss));

        // Index 0, the 5-minute choice, is selected when the popup opens.
        YELMenu.showPopupRadioButtons(this, "Snooze Reminder", data, 0, new YELMenu.OnShowPopupRadioSelection() {
            @Override
            public boolean onSelectionClick(final DialogInterface dialog, final int which) {
                return false;
            }

            @Override
            public boolean onOKClicked(DialogInterface dialogInterface, int which) {
                // The reminder is reloaded by id rather than reusing the caller's object, so the
                // update below starts from the stored values.
                getReminder(reminderId, new OnGetReminder() {
                    @Override
                    public void OnDone(Reminder reminder) {
                        // The new time is counted from now, not from the old reminder time, and
                        // seconds are zeroed. Example: now 14:07:42 with "15 min" gives 14:22:00.
                        java.util.Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date());
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);

                        // If two labels have the same text in some language, the first matching
                        // branch wins.
                        if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze5min))) {
                            cal.add(Calendar.MINUTE, 5);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze10min))) {
                            cal.add(Calendar.MINUTE, 10);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze15min))) {
                            cal.add(Calendar.MINUTE, 15);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze20min))) {
                            cal.add(Calendar.MINUTE, 20);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze30min))) {
                            cal.add(Calendar.MINUTE, 30);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze1hr))) {
                            cal.add(Calendar.HOUR_OF_DAY, 1);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze2hrs))) {
                            cal.add(Calendar.HOUR_OF_DAY, 2);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze3hrs))) {
                            cal.add(Calendar.HOUR_OF_DAY, 3);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze4hrs))) {
                            cal.add(Calendar.HOUR_OF_DAY, 4);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze5hrs))) {
                            cal.add(Calendar.HOUR_OF_DAY, 5);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze6hrs))) {
                            cal.add(Calendar.HOUR_OF_DAY, 6);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze12hrs))) {
                            cal.add(Calendar.HOUR_OF_DAY, 12);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze1day))) {
                            cal.add(Calendar.DAY_OF_MONTH, 1);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze2days))) {
                            cal.add(Calendar.DAY_OF_MONTH, 2);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze3days))) {
                            cal.add(Calendar.DAY_OF_MONTH, 3);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze4days))) {
                            cal.add(Calendar.DAY_OF_MONTH, 4);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze5days))) {
                            cal.add(Calendar.DAY_OF_MONTH, 5);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze6days))) {
                            cal.add(Calendar.DAY_OF_MONTH, 6);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze7days))) {
                            cal.add(Calendar.DAY_OF_MONTH, 7);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze1month))) {
                            // Calendar clamps month addition to the last valid day. Example: 31
                            // January plus one month gives 28 or 29 February.
                            cal.add(Calendar.MONTH, 1);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snooze2month))) {
                            cal.add(Calendar.MONTH, 2);
                        } else if (data.get(which).equals(getResources().getString(R.string.str_act_dlg_snoozedismiss))) {
                            // Dismiss turns reminders off and leaves reminderDate unchanged,
                            // because the check below skips the date when notifyReminder is 0.
                            reminder.notifyReminder = 0;
                        }
                        // A reminder that already had notifyReminder at 0 or below keeps its old
                        // date too, but it is still saved and logged.
                        if (reminder.notifyReminder > 0)
                            reminder.reminderDate = cal.getTime();
                        updateReminder(reminder);
                    }

                    @Override
                    public void OnError() {

                    }
                });

                // Returning true here and false from the selection and cancel handlers is what
                // YELMenu receives from each callback.
                return true;
            }

            @Override
            public boolean onCancelClicked(DialogInterface dialog) {
                if (canClose)
                    finish();
                return false;
            }
        });
    }

    /**
     * Fills the payment form from the reminder and wires its buttons. The snooze and paid buttons
     * go through the paths above; dismiss saves directly on the UI thread.
     */
    private void setupEntries(final Reminder reminder) {
        TextView tvPayToDescription = (TextView) findViewById(R.id.tvPayToDescription);
        // The payee caption depends on whether the reminder type text equals the payables account
        // type. Any other type gets the "receive from" caption.
        if (reminder.type.equals(getResources().getString(R.string.AccountType_Payables))) {
            tvPayToDescription.setText(getResources().getString(R.string.str_entry_bill_to));
        } else {
            tvPayToDescription.setText(getResources().getString(R.string.str_entry_receive_from));
        }
        final TextView tvPayTo = (TextView) findViewById(R.id.tvPayTo);
        tvPayTo.setText(reminder.payTo);

        final TextView tvAmountPaid = (TextView) findViewById(R.id.tvAmountPaid);
        // Shows the amount still owed: the reminder amount minus what was already paid, for
        // example 100 - 40 = 60.
        tvAmountPaid.setText(doubleToCurrency(reminder.amount - reminder.totalPaid));
        tvAmountPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YELCalculator yelCalculator = new YELCalculator();
                // The calculator opens with the field's current text and writes its result back
                // only on apply. Cancelling leaves the field unchanged.
                yelCalculator.showCalculator(BillsPayActivity.this, tvAmountPaid.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        tvAmountPaid.setText(value);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        final TextView tvDatePaid = (TextView) findViewById(R.id.tvDatePaid);
        // Defaults the payment date to today. The picker then starts from whatever date the field
        // currently shows.
        tvDatePaid.setText(CTools.dateToString(new Date()));
        tvDatePaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                CTools.showDatePicker(view.getContext(), CTools.stringToDate(tvDatePaid.getText().toString()), new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date date) {
                        tvDatePaid.setText(CTools.dateToString(date));
                    }
                });
            }
        });


        final Button btnDismiss = (Button) findViewById(R.id.btnDismiss);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The finally block still cancels the notification and closes the screen if the
                // update throws. The exception then continues past onClick.
                try {
                    reminder.notifyReminder = 0;
                    getReminderDataAccess().update(reminder);

                } finally {
                    NotificationManager notificationManager = (NotificationManager) BillsPayActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(reminder.notificationID);

                    setResult(BillsPayActivity.RESULT_OK);
                    finish();
                }
            }
        });

        final Button btnSnooze = (Button) findViewById(R.id.btnSnooze);
        btnSnooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false keeps this screen open if the user cancels the snooze picker, because the
                // form is still in use.
                performSnooze(reminder.id, false);
            }
        });


        final Button btnPaid = (Button) findViewById(R.id.btnPaid);
        btnPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performPaid(reminder);
            }
        });

    }

    private void initialize(Bundle savedInstanceState) {

        // Both extras are read once. The reminder itself is loaded later, so the screen shows
        // nothing from it until the background lookup finishes.
        Intent intent = getIntent();

        final String reminderID = intent.getStringExtra(EXTRA_REMINDER_ID);
        final String action = intent.getStringExtra(EXTRA_ACTION);

        // Collapse the notification shade so this activity is visible
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.sendBroadcast(it);

        if (action.equals(ACTION_PAID)) {

            // The notification is cancelled only after the reminder loads, because its
            // notificationID comes from the stored record. A failed lookup closes the activity
            // once the error dialog is dismissed.
            getReminder(reminderID, new OnGetReminder() {
                @Override
                public void OnDone(Reminder reminder) {
                    NotificationManager notificationManager = (NotificationManager) BillsPayActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(reminder.notificationID);
                    setupEntries(reminder);
                }

                @Override
                public void OnError() {
                    BillsPayActivity.this.finish();
                }
            });

        } else if (action.equals(ACTION_SNOOZE)) {
            // No reminder is loaded and the form is never filled here; the snooze handler loads
            // the reminder itself after a choice is made.
            performSnooze(reminderID, true);
        }
    }

    // Back is disabled; the user must pick an action
    @Override
    public void onBackPressed() {
    }
}
