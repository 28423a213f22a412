/*
 * Runs the payment dialog in three stages. show loads the reminder on a background task, and
 * showDialog fills the form from that reminder and from the payment being edited. OK builds a
 * Payment, which save writes on a second background task together with a log line. The payment
 * field drives the branches: null means a new payment with a fresh id and the reminder's due date;
 * otherwise the edited payment keeps its id, reminder id and due date. isPartial decides whether
 * the amount can be changed and which title a new payment gets.
 */
package com.zalratra.smartmoneyreminder.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.model.Payment;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELCurrency;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELTools;

import java.util.Date;

/**
 * Payment dialog for one reminder, as BillsPayActivity's form: records a new payment, or edits an
 * existing one. When isPartial is false the amount cannot be changed: a new payment pays the
 * remaining balance. The context must be an Activity, since the calculator needs one.
 */
public class CMarkAsPaid {
    /**
     * paid gets the saved payment once the write has returned; cancel follows Cancel, or the OK of
     * an error dialog.
     */
    public interface OnMarkAsPaid {
        /**
         * Receives the Payment built when OK was tapped, after its insert or update and log line
         * were written.
         */
        void paid(Payment payment);
        void cancel();
    }

    private Context context;
    /**
     * Taken from the application context; gives the data access objects and currency formatting
     * used in save.
     */
    private SmartMoneyReminderApplication app;
    /**
     * The reminder loaded by show: the given id for a new payment, or the edited payment's
     * reminderId.
     */
    private String reminderId;
    /**
     * The payment being edited; null when a new payment is recorded.
     */
    private Payment payment;
    /**
     * When true, the amount field opens the calculator, and a new payment gets the partial-payment
     * title.
     */
    private boolean isPartial;

    /**
     * For recording a new payment against this reminder.
     */
    public CMarkAsPaid(Context context, String reminderId, boolean isPartial) {
        this.context = context;
        this.app = (SmartMoneyReminderApplication) context.getApplicationContext();
        this.reminderId = reminderId;
        this.payment = null;
        this.isPartial = isPartial;
    }

    /**
     * For editing a stored payment; the payment must be non-null, since its reminderId is read
     * here.
     */
    public CMarkAsPaid(Context context, Payment payment, boolean isPartial) {
        this.context = context;
        this.app = (SmartMoneyReminderApplication) context.getApplicationContext();
        this.reminderId = payment.reminderId;
        this.payment = payment;
        this.isPartial = isPartial;
    }

    /**
     * Loads the reminder first, so the form shows its payee, type and balance as stored now.
     */
    public void show(final OnMarkAsPaid onMarkAsPaid) {
        // The reminder is read in the background; the form opens only after it has been loaded.
        YELAsyncTasks.executeSimpleAsyncTask(context, context.getResources().getString(R.string.str_Checking),
                context.getResources().getString(R.string.str_Checking_for_payments), new YELAsyncTasks.OnSimpleAysncTask() {
                    // Written in onDoInBackground and read in onPostExecute, so the loaded
                    // reminder passes from the worker step to the UI step.
                    private Reminder reminder;

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        try {
                            // Any exception becomes its message text; String.valueOf gives "null"
                            // for a missing message, so the error branch is still taken.
                            reminder = app.getReminderDataAccess(context).getReminderById(reminderId);
                            return null;
                        } catch (Exception ex) {
                            return String.valueOf(ex.getMessage());
                        }
                    }

                    @Override
                    public void onPostExecute(String error) {
                        // getReminderById gives an empty Reminder, not null, when nothing matches.
                        if (error == null && reminder.id == null)
                            error = context.getResources().getString(R.string.str_dlg_reminder_not_found);

                        // A load error and a missing reminder both end in an error dialog followed
                        // by cancel.
                        if (error == null) {
                            showDialog(reminder, onMarkAsPaid);
                        } else {
                            YELDialogs.ShowDialog(context, "Oops!", error, new YELDialogs.OnDialogResponse() {
                                @Override
                                public void onOK(DialogInterface dialogInterface) {
                                    onMarkAsPaid.cancel();
                                }
                            });
                        }
                    }
                });
    }

    private void showDialog(final Reminder reminder, final OnMarkAsPaid onMarkAsPaid) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_mark_as_paid, null);

        TextView tvPayToDescription = (TextView) view.findViewById(R.id.tvPayToDescription);
        // The "bill to" wording is used only when the type equals the Payables account type
        // string; any other type gets the "receive from" wording.
        if (context.getResources().getString(R.string.AccountType_Payables).equals(reminder.type)) {
            tvPayToDescription.setText(context.getResources().getString(R.string.str_entry_bill_to));
        } else {
            tvPayToDescription.setText(context.getResources().getString(R.string.str_entry_receive_from));
        }
        TextView tvPayTo = (TextView) view.findViewById(R.id.tvPayTo);
        tvPayTo.setText(reminder.payTo);

        final TextView tvAmountPaid = (TextView) view.findViewById(R.id.tvAmountPaid);
        // A new payment starts from the remaining balance: amount 100 with 40 paid shows 60.00.
        double amount = payment == null ? reminder.amount - reminder.totalPaid : payment.amount;
        tvAmountPaid.setText(YELCurrency.toString(amount));
        if (isPartial) {
            tvAmountPaid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YELCalculator calculator = new YELCalculator();
                    // The calculator opens on the field's current text; onApply writes its result
                    // back, and onCancel leaves the text unchanged.
                    calculator.showCalculator(context, tvAmountPaid.getText().toString(), new YELCalculator.OnCalculator() {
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
        }

        final TextView tvDatePaid = (TextView) view.findViewById(R.id.tvDatePaid);
        // A new payment starts on today's date; an edit starts on the stored paid date. The picker
        // opens on whatever date the label currently shows, parsed back from its text.
        tvDatePaid.setText(CTools.dateToString(payment == null ? new Date() : payment.datePaid));
        tvDatePaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CTools.showDatePicker(v.getContext(), CTools.stringToDate(tvDatePaid.getText().toString()), new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date date) {
                        tvDatePaid.setText(CTools.dateToString(date));
                    }
                });
            }
        });

        final EditText etNotes = (EditText) view.findViewById(R.id.etNotes);
        if (payment != null)
            etNotes.setText(payment.comment);

        // An edit always gets the update title, whatever isPartial is; only a new payment picks
        // between the partial and full titles.
        int title = R.string.str_dlg_update_payment;
        if (payment == null)
            title = isPartial ? R.string.str_alerts_MarkPartialPayment : R.string.str_alerts_MarkAsPaid;

        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(title))
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.str_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Payee and type come from the reminder as just loaded, even when an
                        // existing payment is edited.
                        Payment pay = new Payment();
                        if (payment == null) {
                            pay.id = YELTools.GenerateUniqueUID();
                            pay.reminderId = reminder.id;
                            pay.dueDate = reminder.dueDateTime;
                        } else {
                            pay.id = payment.id;
                            pay.reminderId = payment.reminderId;
                            pay.dueDate = payment.dueDate;
                        }
                        pay.payTo = reminder.payTo;
                        pay.type = reminder.type;
                        // The text is "%.2f" in the default locale, so a ',' decimal mark is
                        // turned into '.' before parsing.
                        pay.amount = YELCurrency.toMoney(Double.parseDouble(YELCalculator.cleanNumber(tvAmountPaid.getText().toString())));
                        // The paid date is read back from the label, so it is the date the picker
                        // last wrote there or the starting date.
                        pay.datePaid = CTools.stringToDate(tvDatePaid.getText().toString());
                        pay.comment = etNotes.getText().toString();
                        // Builder buttons close the dialog after onClick, so save runs with the
                        // form already gone; a failed write ends in cancel, not a reopened form.
                        save(pay, onMarkAsPaid);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onMarkAsPaid.cancel();
                    }
                })
                .show();
    }

    /**
     * Writes the payment and its log line in the background, payment first, so a failed write
     * leaves no log line.
     */
    private void save(final Payment pay, final OnMarkAsPaid onMarkAsPaid) {
        YELAsyncTasks.executeSimpleAsyncTask(context, context.getResources().getString(R.string.str_Processing),
                context.getResources().getString(R.string.str_Processing_Request), new YELAsyncTasks.OnSimpleAysncTask() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        try {
                            // Branches on the payment field rather than on pay, so insert or
                            // update follows how the dialog was opened.
                            if (payment == null) {
                                app.getPaymentDataAccess(context).insert(pay);
                                // The log line carries the payee and the amount formatted by the
                                // application.
                                app.getUpdateDataAccess(context).insert("New payment has been added " + pay.payTo + " " + app.doubleToCurrency(pay.amount));
                            } else {
                                app.getPaymentDataAccess(context).update(pay);
                                app.getUpdateDataAccess(context).insert("Payment for " + pay.payTo + " " + app.doubleToCurrency(pay.amount) + " was updated.");
                            }
                            return null;
                        } catch (Exception ex) {
                            return String.valueOf(ex.getMessage());
                        }
                    }

                    @Override
                    public void onPostExecute(String error) {
                        // A null result means both writes returned without an exception.
                        if (error == null) {
                            onMarkAsPaid.paid(pay);
                        } else {
                            YELDialogs.ShowDialog(context, "Oops!", error, new YELDialogs.OnDialogResponse() {
                                @Override
                                public void onOK(DialogInterface dialogInterface) {
                                    onMarkAsPaid.cancel();
                                }
                            });
                        }
                    }
                });
    }
}
