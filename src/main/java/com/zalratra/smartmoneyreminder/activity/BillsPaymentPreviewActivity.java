/*
 * Shows the payments recorded against one reminder, found by the reminder id extra, and lets the
 * user change or delete each one. initialize binds an empty list to the adapter and starts
 * refresh. refresh loads the reminder and its payments in the background, fills that same list in
 * place and redraws the header. Update goes through the mark-as-paid dialog, and remove asks first
 * and then deletes in the background; both set isUpdated and call refresh again. performExit,
 * reached from the up button and from back, turns isUpdated into RESULT_OK so the caller knows to
 * reload.
 */
package com.zalratra.smartmoneyreminder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.classes.CBillsPayment;
import com.zalratra.smartmoneyreminder.classes.CMarkAsPaid;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.model.Payment;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELListViewAdapter;
import com.zalratra.yellibbaselibrary.YELMenu;

import java.util.ArrayList;

/**
 * Lists the payments of one reminder under a header with the reminder's amounts. A row can be
 * updated or removed; RESULT_OK is returned when anything changed.
 */
public class BillsPaymentPreviewActivity extends SmartMoneyReminderActivity {
    /**
     * Key of the string extra that holds the id of the reminder whose payments are listed;
     * initialize reads it once.
     */
    public static final String EXTRA_REMINDER_ID = "reminderID";
    /**
     * Request code for callers that start this screen for a result; this class does not read it.
     */
    public static final int REQ_CODE = 1;

    String reminderID;
    /**
     * The last loaded reminder; it is null until the first refresh succeeds, and showHeader and
     * isPayable read it, so they run only after a load.
     */
    Reminder reminder;
    /**
     * Backing list of the adapter; refresh replaces its contents rather than the list object, so
     * the adapter keeps pointing at the same list.
     */
    ArrayList<Payment> mPayments;
    YELListViewAdapter adapter;
    /**
     * Set after any update or delete and cleared only in initialize, so a single change during the
     * visit gives RESULT_OK on exit.
     */
    boolean isUpdated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bills_payment_preview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.str_payments_title));

        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                performExit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back goes through performExit instead of the default finish, so the result is set before the
     * activity closes.
     */
    @Override
    public void onBackPressed() {
        performExit();
    }

    private void performExit() {
        // Without a change no result is set, so the caller gets the default RESULT_CANCELED.
        if (isUpdated) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Reloads the reminder and its payments in the background, then redraws header and list.
     */
    private void refresh() {
        YELAsyncTasks.executeSimpleAsyncTask(this,
                getResources().getString(R.string.str_Checking),
                getResources().getString(R.string.str_Checking_for_payments), new YELAsyncTasks.OnSimpleAysncTask() {
                    // Held on the task object so the background step can hand both results to
                    // onPostExecute, which runs on the UI thread.
                    Reminder loaded;
                    ArrayList<Payment> payments;

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        // An exception in either query becomes the returned message; onPostExecute
                        // treats any non-null return as an error and leaves the old data on
                        // screen.
                        try {
                            loaded = getReminderDataAccess().getReminderById(reminderID);
                            payments = getPaymentDataAccess().getPaymentsByReminderId(reminderID);
                        } catch (Exception ex) {
                            return String.valueOf(ex.getMessage());
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(String error) {
                        // The list and header are touched only here, on the UI thread, after both
                        // queries have succeeded.
                        if (error == null) {
                            reminder = loaded;
                            mPayments.clear();
                            mPayments.addAll(payments);
                            adapter.notifyDataSetChanged();
                            showHeader();
                        } else {
                            YELDialogs.ShowDialog(BillsPaymentPreviewActivity.this, "Oops!", error, null);
                        }
                    }
                });
    }

    /**
     * Compares the stored type with the Payables resource text; any other value, including null,
     * is treated as receivable, so the header says received.
     */
    private boolean isPayable() {
        return getResources().getString(R.string.AccountType_Payables).equals(reminder.type);
    }

    private void showHeader() {
        TextView tvPreviewPayTo = (TextView) findViewById(R.id.tvPreviewPayTo);
        TextView tvPreviewDueDate = (TextView) findViewById(R.id.tvPreviewDueDate);
        TextView tvPreviewAmount = (TextView) findViewById(R.id.tvPreviewAmount);
        TextView tvPreviewTotalPaid = (TextView) findViewById(R.id.tvPreviewTotalPaid);
        TextView tvPreviewBalance = (TextView) findViewById(R.id.tvPreviewBalance);
        LinearLayout llNoPayment = (LinearLayout) findViewById(R.id.llNoPayment);

        String typeDesc = isPayable() ? getResources().getString(R.string.str_paid) : getResources().getString(R.string.str_received);

        tvPreviewPayTo.setText(reminder.payTo);
        tvPreviewDueDate.setText(String.format(getResources().getString(R.string.str_payments_due_on), CTools.dateToString(reminder.dueDateTime)));
        tvPreviewAmount.setText(String.format(getResources().getString(R.string.str_payments_amount), doubleToCurrency(reminder.amount)));
        tvPreviewTotalPaid.setText(String.format(getResources().getString(R.string.str_payments_total), typeDesc, doubleToCurrency(reminder.totalPaid)));
        // Balance is the amount minus the total paid; for example 120.00 due with 45.00 paid shows
        // 75.00, and an overpayment shows a negative figure.
        tvPreviewBalance.setText(String.format(getResources().getString(R.string.str_payments_balance), doubleToCurrency(reminder.amount - reminder.totalPaid)));

        llNoPayment.setVisibility(mPayments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void performUpdatePayment(Payment payment) {
        CMarkAsPaid markAsPaid = new CMarkAsPaid(this, payment, true);
        markAsPaid.show(new CMarkAsPaid.OnMarkAsPaid() {
            @Override
            public void paid(Payment payment) {
                // Only the confirm path counts as a change; cancel leaves the list and the result
                // as they were.
                isUpdated = true;
                refresh();
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Asks before deleting; on yes the payment is removed, a log entry is written and the list is
     * reloaded.
     */
    private void performRemovePayment(final Payment payment) {
        // The leading blank lines set the payment's amount and date apart from the warning text in
        // the dialog body.
        String message = "\n\nPaid " + doubleToCurrency(payment.amount) + " on " + CTools.dateToString(payment.datePaid);
        YELDialogs.showYesNoDialog(this,
                getResources().getString(R.string.str_warning),
                getResources().getString(R.string.str_remove_this_payment) + message,
                new YELDialogs.OnYesNoDialogResponse() {
                    @Override
                    public void onYes(DialogInterface dialog, int which) {
                        YELAsyncTasks.executeSimpleAsyncTask(
                                BillsPaymentPreviewActivity.this,
                                getResources().getString(R.string.str_Processing),
                                getResources().getString(R.string.str_Processing_Request),
                                new YELAsyncTasks.OnSimpleAysncTask() {
                                    @Override
                                    public void onPreExecute() {}

                                    @Override
                                    public String onDoInBackground(String... params) {
                                        // The delete and the log entry run off the UI thread; this
                                        // step returns no error text, so onPostExecute always
                                        // treats it as done.
                                        getPaymentDataAccess().removeByPaymentId(payment.id);
                                        getUpdateDataAccess().insert("Payment for " + payment.payTo + " " + doubleToCurrency(payment.amount) + " was removed.");
                                        return null;
                                    }

                                    @Override
                                    public void onPostExecute(String s) {
                                        // Marked as changed and reloaded so the header totals and
                                        // the list show the deletion.
                                        isUpdated = true;
                                        refresh();
                                    }
                                });
                    }

                    @Override
                    public void onNo(DialogInterface dialog, int which) {}
                });
    }

    private void showMenu(final Payment payment) {
        final ArrayList<YELMenu.YELMenuItem> items = new ArrayList<>();
        items.add(new YELMenu.YELMenuItem(getResources().getString(R.string.str_Update), R.mipmap.ic_edit_black_48dp, Integer.toHexString(getResources().getColor(R.color.colorAccent))));
        items.add(new YELMenu.YELMenuItem(getResources().getString(R.string.str_Remove), R.mipmap.ic_delete_black_48dp, Integer.toHexString(getResources().getColor(R.color.colorAccent))));

        YELMenu.showMenuWithIcons(this, null, items, new YELMenu.OnShowSelection() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is matched by the item's text rather than by its index, so each
                // action stays tied to its label if the items are reordered.
                if (items.get(which).text.equals(getResources().getString(R.string.str_Update))) {
                    performUpdatePayment(payment);
                } else if (items.get(which).text.equals(getResources().getString(R.string.str_Remove))) {
                    performRemovePayment(payment);
                }
            }
        });
    }

    private void initialize() {
        isUpdated = false;

        Intent intent = getIntent();
        reminderID = intent.getStringExtra(EXTRA_REMINDER_ID);

        mPayments = new ArrayList<>();
        // OnGetView fills one row from the payment at its position, using a row layout that also
        // has header, footer and picture parts.
        adapter = new YELListViewAdapter(this, R.layout.item_bills_payment, mPayments,
                new YELListViewAdapter.OnSFUtilsListViewAdapter() {
                    @Override
                    public void OnGetView(int position, View v, ArrayList items) {
                        Payment payment = (Payment) items.get(position);

                        TextView tvDescription = (TextView) v.findViewById(R.id.tvDescription);
                        TextView tvAmount = (TextView) v.findViewById(R.id.tvAmount);
                        TextView tvSubDescription = (TextView) v.findViewById(R.id.tvSubDescription);
                        TextView tvThirdDescription = (TextView) v.findViewById(R.id.tvThirdDescription);
                        TextView tvDayDisplay = (TextView) v.findViewById(R.id.tvDayDisplay);
                        TextView tvMonthDisplay = (TextView) v.findViewById(R.id.tvMonthDisplay);
                        TextView tvNotes = (TextView) v.findViewById(R.id.tvNotes);
                        LinearLayout llHeader = (LinearLayout) v.findViewById(R.id.llHeader);
                        LinearLayout llFooter = (LinearLayout) v.findViewById(R.id.llFooter);
                        LinearLayout llItem = (LinearLayout) v.findViewById(R.id.llItem);
                        LinearLayout llSpacer = (LinearLayout) v.findViewById(R.id.llSpacer);
                        LinearLayout llDayBackground = (LinearLayout) v.findViewById(R.id.llDayBackground);
                        ImageView ivPicture = (ImageView) v.findViewById(R.id.ivPicture);

                        // Every row is a payment; the row layout's header, footer and picture
                        // parts are not used here.
                        llHeader.setVisibility(View.GONE);
                        llFooter.setVisibility(View.GONE);
                        llSpacer.setVisibility(View.GONE);
                        ivPicture.setVisibility(View.GONE);
                        tvThirdDescription.setVisibility(View.GONE);
                        llItem.setVisibility(View.VISIBLE);

                        // The date paid is the row's main line and also drives the day badge
                        // below: day number, short month name and background colour.
                        tvDescription.setText(CTools.dateToString(payment.datePaid));
                        tvAmount.setText(doubleToCurrency(payment.amount));
                        CBillsPayment.showSubDescription(tvSubDescription, payment);
                        tvSubDescription.setVisibility(View.VISIBLE);

                        // Notes appear only for a non-empty comment; otherwise the notes view is
                        // hidden so no empty line is left.
                        if (payment.comment != null && !payment.comment.isEmpty()) {
                            tvNotes.setText(payment.comment);
                            tvNotes.setVisibility(View.VISIBLE);
                        } else {
                            tvNotes.setVisibility(View.GONE);
                        }

                        llDayBackground.setBackgroundColor(CBillsPayment.getColor(v, payment.datePaid));
                        tvDayDisplay.setText(CTools.getDayString(payment.datePaid));
                        tvMonthDisplay.setText(CTools.getMonthShortString(payment.datePaid));
                    }
                });

        ListView lvPayments = (ListView) findViewById(R.id.lvPayments);
        lvPayments.setAdapter(adapter);
        lvPayments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mPayments directly, because the adapter shows that list
                // with no extra rows.
                showMenu(mPayments.get(position));
            }
        });

        // The first load starts only after the adapter and list are wired, so its result has
        // somewhere to go.
        refresh();
    }
}
