/*
 * Table and column names for the Payment table: due date, paid date, comment, amount and a column
 * holding a reminder id.
 */
package com.zalratra.smartmoneyreminder.contract;

public class PaymentContract {
    public static final String TABLE_NAME = "Payment";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DUE_DATE = "dueDate";
    public static final String COLUMN_DATE_PAID = "datePaid";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_AMOUNT = "amount";
    public static final String COLUMN_REMINDER_ID = "reminderId";
}
