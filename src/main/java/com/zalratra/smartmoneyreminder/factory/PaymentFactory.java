/*
 * Reads and writes Payment rows and computes payment totals grouped by reminder category, reminder
 * type or a single reminder. Writes map a Payment to ContentValues by reflection; list queries
 * join Payment with Reminder and map each row back through a projection of Payment. Total queries
 * build a correlated subquery that sums payments per reminder for the current year or one month of
 * it, then add up the per-reminder sums in Java. Each method opens and closes its own handle, so
 * insertOrUpdate and upgrade open several connections in sequence. Errors go to OnError, which
 * does nothing, leaving zero, false or empty results.
 */
package com.zalratra.smartmoneyreminder.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.contract.PaymentContract;
import com.zalratra.smartmoneyreminder.interfaces.PaymentResponse;
import com.zalratra.smartmoneyreminder.model.Payment;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PaymentFactory extends PaymentContract implements PaymentResponse {
    private YELUtilsSQLite mSQLTransaction;
    private Context context;

    public PaymentFactory(Context context) {
        this.context = context;
        // The helper comes from the application object, which must be a
        // SmartMoneyReminderApplication or the cast throws.
        mSQLTransaction = ((SmartMoneyReminderApplication) context.getApplicationContext()).getSqlite(context);
    }

    public void insert(Payment data) {
        SQLiteDatabase database = mSQLTransaction.getWritableDatabase();
        ContentValues values = YELUtilsSQLite.constructContentValues(Payment.class, data);

        try {
            database.insert("Payment", null, values);
        } catch (Exception ex) {
            OnError(ex.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    public void update(Payment data) {
        String selection = "id = ?";
        // Payment ids are strings and are bound directly as the selection argument.
        String[] selectionArgs = {data.id};

        SQLiteDatabase database = mSQLTransaction.getWritableDatabase();
        ContentValues values = YELUtilsSQLite.constructContentValues(Payment.class, data);

        try {
            database.update("Payment", values, selection, selectionArgs);
        } catch (Exception ex) {
            OnError(ex.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * The existence check and the write run on separate connections. If isExists fails it returns
     * false, so the payment is inserted rather than updated.
     */
    public void insertOrUpdate(Payment data) {
        if (isExists(data.id)) {
            update(data);
        } else {
            insert(data);
        }
    }

    public boolean isExists(String paymentID) {
        String selection = "id = ?";
        String[] selectionArgs = {paymentID};

        SQLiteDatabase database = mSQLTransaction.getWritableDatabase();
        int rowCount = 0;
        Cursor cursor = null;

        try {
            // A null column list selects every column; only the row count is used.
            cursor = database.query("Payment", null, selection, selectionArgs, null, null, null);
            rowCount = cursor.getCount();
        } catch (Exception ex) {
            OnError(ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.close();
            }
        }

        return rowCount > 0;
    }

    public double getTotalPaymentByCategoryId(String categoryId) {
        // 13 is outside 0 to 11, so the year branch runs and this returns the category's total for
        // the whole current year.
        return getTotalPaymentByCategoryAndMonthId(categoryId, 13);
    }

    /**
     * monthId is zero-based like Calendar.MONTH, so 0 gives Month 1 and keeps only January
     * payments. The year is always taken from the device clock.
     */
    public double getTotalPaymentByCategoryAndMonthId(String categoryId, int monthId) {
        double totalAmount = 0;

        String sqlPaid = " SELECT";
        sqlPaid += " IFNULL(SUM(payment.amount),0) AS totalPaid";
        sqlPaid += " FROM Payment AS payment";
        // r.id refers to the outer query's Reminder alias, so the subquery is evaluated once for
        // each reminder in the category.
        sqlPaid += " WHERE payment.reminderId = r.id ";

        Calendar cal = Calendar.getInstance();

        int Year;
        int Month;


        if (monthId >= 0 && monthId <= 11) {
            Year = cal.get(Calendar.YEAR);
            Month = monthId + 1;

            // strftime reads the year out of the stored date text, and the CAST makes it
            // comparable with the integer appended to the query.
            sqlPaid += " AND CAST(strftime('%Y',payment.datePaid) as INTEGER) = " + Year + " ";
            sqlPaid += " AND CAST(strftime('%m',payment.datePaid) as INTEGER) = " + Month + " ";
        } else {
            Year = cal.get(Calendar.YEAR);

            sqlPaid += " AND CAST(strftime('%Y',payment.datePaid) as INTEGER) = " + Year + " ";
        }

        String mSQL = " SELECT";
        mSQL += " (" + sqlPaid + ") AS totalPaid";

        mSQL += " FROM Reminder AS r";
        mSQL += " WHERE";
        mSQL += " r.categoryId = ? ";

        SQLiteDatabase database = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            // categoryId is bound as a parameter, while the year and month were appended as
            // numbers.
            cursor = database.rawQuery(mSQL, new String[]{String.valueOf(categoryId)});

            if (cursor.moveToFirst()) {
                do {
                    // The query yields one row per reminder, for example totals of 30 and 20 give
                    // 50. A category with no reminders returns no rows, and the result stays 0.
                    totalAmount += cursor.getDouble(cursor.getColumnIndex("totalPaid"));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            OnError(ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.close();
            }
        }
        return totalAmount;
    }

    public double getTotalPaymentByReminderId(String reminderId) {
        double totalAmount = 0;

        String mSQL = " SELECT";
        // SUM over no rows is NULL; IFNULL turns that into 0, so a reminder without payments reads
        // as 0.
        mSQL += " IFNULL(SUM(payment.amount),0) AS totalPaid";
        mSQL += " FROM Payment AS payment";
        mSQL += " WHERE payment.reminderId = ? ";

        SQLiteDatabase database = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            YELUtilsSQLite.createProjection(Reminder.class);
            cursor = database.rawQuery(mSQL, new String[]{String.valueOf(reminderId)});

            if (cursor.moveToFirst()) {
                // The aggregate always returns exactly one row, so moveToFirst only fails on
                // error.
                totalAmount = cursor.getDouble(cursor.getColumnIndex("totalPaid"));
            }

        } catch (Exception ex) {
            OnError(ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.close();
            }
        }

        return totalAmount;
    }

    public void removeByPaymentId(String paymentID) {
        SQLiteDatabase database = mSQLTransaction.getWritableDatabase();

        try {
            database.delete("Payment", "id = ?", new String[]{String.valueOf(paymentID)});

        } catch (Exception ex) {
            OnError(ex.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    public ArrayList<Payment> getPaymentsByReminderId(String reminderID) {
        String[] whereArgs = {String.valueOf(reminderID)};

        ArrayList<Payment> listData = new ArrayList<>();
        SQLiteDatabase database = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            String projection[] = YELUtilsSQLite.createProjection(Payment.class);

            String mSQL = " SELECT";
            mSQL += " p.*,";
            mSQL += " r.categoryId,";
            mSQL += " r.type,";
            mSQL += " r.dueDateTime,";
            mSQL += " r.payTo,";
            // The reminder's amount is aliased amountDue so it does not clash with the payment's
            // own amount column in p.*.
            mSQL += " r.amount AS amountDue,";
            mSQL += " r.imageUri";
            mSQL += " FROM Payment AS p";
            mSQL += " INNER JOIN Reminder AS r ON r.id = p.reminderId";
            mSQL += " WHERE p.reminderId = ? ";
            // Newest payments come first.
            mSQL += " ORDER BY p.datePaid DESC";

            cursor = database.rawQuery(mSQL, whereArgs);

            if (cursor.moveToFirst()) {
                do {
                    Payment d = (Payment) YELUtilsSQLite.processResult(Payment.class, cursor, projection);
                    listData.add(d);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            OnError(ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.close();
            }
        }

        return listData;
    }

    /**
     * Works like getTotalPaymentByCategoryAndMonthId but groups reminders by r.type. A monthId
     * outside 0 to 11 sums the whole current year.
     */
    public double getTotalAmountByTypeAndMonth(String type, int monthId) {
        double totalAmount = 0;

        String sqlPaid = " SELECT";
        sqlPaid += " IFNULL(SUM(payment.amount),0) AS totalPaid";
        sqlPaid += " FROM Payment AS payment";
        sqlPaid += " WHERE payment.reminderId = r.id ";

        Calendar cal = Calendar.getInstance();

        int Year;
        int Month;


        if (monthId >= 0 && monthId <= 11) {
            Year = cal.get(Calendar.YEAR);
            Month = monthId + 1;

            sqlPaid += " AND CAST(strftime('%Y',payment.datePaid) as INTEGER) = " + Year + " ";
            sqlPaid += " AND CAST(strftime('%m',payment.datePaid) as INTEGER) = " + Month + " ";
        } else {
            Year = cal.get(Calendar.YEAR);

            sqlPaid += " AND CAST(strftime('%Y',payment.datePaid) as INTEGER) = " + Year + " ";
        }

        String mSQL = " SELECT";
        mSQL += " (" + sqlPaid + ") AS totalPaid";

        mSQL += " FROM Reminder AS r";
        mSQL += " WHERE";
        mSQL += " r.type = ? ";

        SQLiteDatabase database = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(mSQL, new String[]{String.valueOf(type)});

            if (cursor.moveToFirst()) {
                do {
                    totalAmount += cursor.getDouble(cursor.getColumnIndex("totalPaid"));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            OnError(ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.close();
            }
        }
        return totalAmount;
    }

    /**
     * Builds the query step by step. Each optional filter that uses ? appends its value to args in
     * the same order, so rawQuery binds them correctly. Date filters are appended as literal
     * numbers or date strings.
     */
    public ArrayList<Payment> getPayments(String type, java.util.Date dateOfMonth, int paymentFilter, int paymentDisplay, String categoryID, int take, int skip) {
        ArrayList<String> args = new ArrayList<>();

        String mSQL = " SELECT";
        mSQL += " p.*,";
        mSQL += " r.categoryId,";
        mSQL += " r.type,";
        mSQL += " r.dueDateTime,";
        mSQL += " r.payTo,";
        mSQL += " r.amount AS amountDue,";
        mSQL += " r.imageUri";
        mSQL += " FROM Payment AS p";
        mSQL += " INNER JOIN Reminder AS r ON r.id = p.reminderId";

        if (type != null && !type.isEmpty()) {
            // These conditions extend the INNER JOIN's ON clause, so payments whose reminder does
            // not match are dropped just as a WHERE clause would drop them.
            mSQL += " AND r.type = ?";
            args.add(type);
        }

        if (categoryID != null && !categoryID.isEmpty()) {
            mSQL += " AND r.categoryId = ?";
            args.add(categoryID);
        }

        Calendar cal = Calendar.getInstance();

        // With no date, paymentFilter picks the range. 1 is due on or before today, 2 is due this
        // month and 3 is due next month. Any other value adds no date condition.
        if (dateOfMonth == null) {
            Date today = new Date();
            cal.setTime(today);

            switch (paymentFilter) {
                case 1:
                    mSQL += " AND DATE(r.dueDateTime) <= DATE(?) ";
                    args.add(YELUtilsSQLite.DateToSQLiteDateString(today));
                    break;
                case 2: {
                    int Year = cal.get(Calendar.YEAR);
                    // Calendar.MONTH runs 0 to 11 while strftime('%m') gives 1 to 12, hence the
                    // +1.
                    int Month = cal.get(Calendar.MONTH) + 1;

                    mSQL += " AND CAST(strftime('%Y',r.dueDateTime) as INTEGER) = " + Year + " ";
                    mSQL += "AND CAST(strftime('%m',r.dueDateTime) as INTEGER) = " + Month + " ";
                    break;
                }
                case 3: {
                    // next month
                    cal.add(Calendar.MONTH, 1);
                    // cal.add has already rolled the year forward when the current month is
                    // December, so the filter becomes January of the next year.
                    int Year = cal.get(Calendar.YEAR);
                    int Month = cal.get(Calendar.MONTH) + 1;

                    mSQL += " AND CAST(strftime('%Y',r.dueDateTime) as INTEGER) = " + Year + " ";
                    mSQL += "AND CAST(strftime('%m',r.dueDateTime) as INTEGER) = " + Month + " ";
                    break;
                }
                default:
                    break;
            }
        } else {
            cal.setTime(dateOfMonth);

            // The time is cleared so the week bounds computed below carry no time of day.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            int Year = cal.get(Calendar.YEAR);
            int Month = cal.get(Calendar.MONTH) + 1;
            int Day = cal.get(Calendar.DAY_OF_MONTH);

            // With a date, paymentDisplay picks the range. Below 0 adds no filter, 0 is that exact
            // day, 1 is that week and 2 is that month. Values above 2 also add no filter.
            if (paymentDisplay < 0) {

            } else if (paymentDisplay == 0) {
                mSQL += " AND CAST(strftime('%d',r.dueDateTime) as INTEGER) = " + Day + " ";
                mSQL += "AND CAST(strftime('%Y',r.dueDateTime) as INTEGER) = " + Year + " ";
                mSQL += "AND CAST(strftime('%m',r.dueDateTime) as INTEGER) = " + Month + " ";
            } else if (paymentDisplay == 1) {
                // The range runs from the locale's first day of the week containing dateOfMonth
                // through the six days after it, e.g. Sunday to Saturday or Monday to Sunday.
                cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
                Date begin = cal.getTime();
                cal.add(Calendar.DATE, 6);
                Date end = cal.getTime();
                // Both sides go through SQLite's Date() so the comparison ignores any time part.
                mSQL += " AND Date(r.dueDateTime) >= Date('" + YELUtilsSQLite.DateToSQLiteDateString(begin) + "') ";
                mSQL += "AND Date(r.dueDateTime) <= Date('" + YELUtilsSQLite.DateToSQLiteDateString(end) + "') ";
            } else if (paymentDisplay == 2) {
                mSQL += " AND CAST(strftime('%Y',r.dueDateTime) as INTEGER) = " + Year + " ";
                mSQL += "AND CAST(strftime('%m',r.dueDateTime) as INTEGER) = " + Month + " ";
            }
        }

        mSQL += " ORDER BY p.datePaid DESC";
        // take and skip page the results, for example take 20 and skip 40 return the third page of
        // 20.
        mSQL += " LIMIT " + take;
        mSQL += " OFFSET " + skip;

        ArrayList<Payment> listData = new ArrayList<>();
        SQLiteDatabase database = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            String projection[] = YELUtilsSQLite.createProjection(Payment.class);
            cursor = database.rawQuery(mSQL, args.toArray(new String[0]));

            if (cursor.moveToFirst()) {
                do {
                    Payment d = (Payment) YELUtilsSQLite.processResult(Payment.class, cursor, projection);
                    listData.add(d);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            OnError(ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.close();
            }
        }

        return listData;
    }

    public boolean upgrade(ArrayList<Payment> payments) {
        boolean isSuccess = false;
        try {
            // A failure inside insertOrUpdate is handled by OnError and does not reach this catch,
            // so the loop keeps going.
            for (int x = 0; x < payments.size(); x++) {
                insertOrUpdate(payments.get(x));
            }

            // isSuccess is set only after the loop completes. A null list throws
            // NullPointerException here, which is caught, and the method returns false.
            isSuccess = true;
        } catch (Exception ex) {
            // failure is reported through the return value
        }

        return isSuccess;
    }

    /**
     * Errors are ignored, which is why the methods above return their default values on failure.
     */
    @Override
    public void OnError(String errorMessage) {

    }
}
