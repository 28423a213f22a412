/*
 * Stores, changes and queries reminders in the Reminder table of the app's SQLite database. Every
 * method that reads reminders joins each row to its Category row for description and color, and
 * adds a correlated subquery that sums the matching Payment amounts into totalPaid. Each method
 * opens a database from the shared helper, runs one statement, and turns rows into Reminder
 * objects through the YELUtilsSQLite reflection helpers. The cursor and database are closed in
 * finally. Combined operations such as insertOrUpdate, upgrade and
 * removeByRecurrenceIDForNoPayments call the single-statement methods in turn, so each step opens
 * and closes the database on its own. Caught exceptions go to OnError, and the method then returns
 * its starting value.
 */
package com.zalratra.smartmoneyreminder.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.contract.ReminderContract;
import com.zalratra.smartmoneyreminder.interfaces.ReminderResponse;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Each call is independent: an instance keeps only the database helper, so methods can be called
 * in any order on the same instance.
 */
public class ReminderFactory extends ReminderContract implements ReminderResponse{

        private Context context;
        /**
         * Helper shared by every method. Each method asks it for a readable or writable database
         * and closes that database in its own finally block, so no method leaves a database open
         * for the next one.
         */
        private YELUtilsSQLite mSQLTransaction;

    /**
     * The application context must be a SmartMoneyReminderApplication, because the cast would
     * otherwise throw. The helper is fetched once here and reused by every later call.
     */
    public ReminderFactory(Context context){
            this.context = context;
            mSQLTransaction = ((SmartMoneyReminderApplication)context.getApplicationContext()).getSqlite(context);

    }

    /**
     * Sums the payments made against every reminder in one recurrence series. The query returns
     * one row per reminder with that recurrenceId, each holding that reminder's payment total, and
     * the loop adds those rows. For example, three reminders with payments of 50, 0 and 25 give
     * 75. A series with no reminders returns 0.
     */
    public double getTotalAmountPaidByRecurrenceId(String recurrenceID){
        double totalPaid = 0;

        // Correlated subquery: it refers to the outer alias reminder, so it only works when
        // embedded in a query that names Reminder AS reminder. IFNULL turns a reminder with no
        // payments into 0 instead of NULL.
        String sqlPaid = " SELECT";
        sqlPaid = sqlPaid + " IFNULL(SUM(payment.amount),0)";
        sqlPaid = sqlPaid + " FROM Payment AS payment";
        sqlPaid = sqlPaid + " WHERE payment.reminderId = reminder.id";

        String mSQL =   " SELECT";
        mSQL =  mSQL + " ("+sqlPaid+") AS totalPaid";
        mSQL =  mSQL + " FROM Reminder AS reminder";
        mSQL =  mSQL + " WHERE reminder.recurrenceId = ? ";

        SQLiteDatabase lDatabase =  mSQLTransaction.getReadableDatabase();
        Cursor lCursor=null;
        try {
            lCursor = lDatabase.rawQuery(mSQL, new String[]{ String.valueOf(recurrenceID) });
            // The loop is needed because the outer query yields one row per reminder, not a single
            // grand total.
            if( lCursor.moveToFirst() ) {
                do {
                    totalPaid = totalPaid + lCursor.getDouble(lCursor.getColumnIndex("totalPaid"));
                } while( lCursor.moveToNext() );
            }
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            // The cursor is closed before its database. Both checks run even when rawQuery threw,
            // which is why the cursor starts as null.
            if( lCursor != null )
                lCursor.close();

            if( lDatabase != null )
                lDatabase.close();
        }

        return  totalPaid;

    }

    /**
     * Sums the amount column of Reminder rows of one type, which is the amount owed, not the
     * payments made. The month is zero-based, as Calendar uses. A month in 0..11 limits the sum to
     * that month of the current year; any other value sums the whole current year.
     */
    public double getTotalAmountByTypeAndMonth(String type, int month){

        double totalPaid = 0.0;
        String mSQL =   " SELECT";
        mSQL =  mSQL + " SUM(amount) AS totalPaid";
        mSQL =  mSQL + " FROM Reminder";
        mSQL =  mSQL + " WHERE type = ? ";

        Calendar cal = Calendar.getInstance();

        int Year;
        int Month;

        // Converts the zero-based month to the one-based value strftime('%m') yields. For example,
        // month 4 becomes 5, so only reminders due in the fifth month of the current year match.
        if (month>=0 && month<=11) {
            Year = cal.get(Calendar.YEAR);
            Month = (month+1);

            mSQL = mSQL + " AND CAST(strftime('%Y',dueDateTime) as INTEGER) = "+Year+" ";
            mSQL = mSQL + " AND CAST(strftime('%m',dueDateTime) as INTEGER) = "+Month+" ";
        }else{
            Year = cal.get(Calendar.YEAR);
            mSQL = mSQL + " AND CAST(strftime('%Y',dueDateTime) as INTEGER) = "+Year+" ";
        }

        SQLiteDatabase lDatabase =  mSQLTransaction.getReadableDatabase();
        Cursor lCursor=null;
        try {
            // Only type is bound as a parameter. Year and month are written into the SQL text as
            // integers, so the single placeholder matches the single argument.
            lCursor = lDatabase.rawQuery(mSQL, new String[]{ String.valueOf(type) });
            if( lCursor.moveToFirst() ) {
                do {
                    totalPaid = totalPaid + lCursor.getDouble(lCursor.getColumnIndex("totalPaid"));
                } while( lCursor.moveToNext() );
            }
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if( lCursor != null )
                lCursor.close();
            if( lDatabase != null )
                lDatabase.close();
        }

        return  totalPaid;

    }

    /**
     * Deletes the reminders in a recurrence series that have no payments and keeps those with any
     * payment. For example, in a series of three where one has 20 paid, the other two are removed.
     * It reads the series through getRemindersByRecurrenceId, so only reminders whose category
     * exists are seen, and each deletion opens and closes the database separately.
     */
    public void removeByRecurrenceIDForNoPayments (String recurrenceID){

        ArrayList<Reminder> reminders=getRemindersByRecurrenceId (recurrenceID);
        for(int i=0;i<reminders.size();i++){
            // totalPaid comes from the payment subquery, which is 0 when there are no payments. A
            // reminder therefore counts as unpaid only when its payments sum to zero or less.
            if(reminders.get(i).totalPaid <= 0){
                removeByReminderId(reminders.get(i).id);
            }
        }

    }

    /**
     * Deletes every reminder in the series whether or not it has payments. Payment rows are not
     * touched by this statement.
     */
    public void removeByRecurrenceID(String recurrenceID) {

        SQLiteDatabase lDatabase = mSQLTransaction.getWritableDatabase();
        try {
            lDatabase.delete("Reminder", "recurrenceId = ?", new String[]{ String.valueOf(recurrenceID) });

        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if (lDatabase != null)
                lDatabase.close();
        }

    }

    /**
     * Deletes the single reminder with this id. If no row matches, nothing changes and no error is
     * raised.
     */
    public void removeByReminderId(String reminderID) {

        SQLiteDatabase lDatabase = mSQLTransaction.getWritableDatabase();
        try {
            lDatabase.delete("Reminder", "id = ?", new String[]{ String.valueOf(reminderID) });

        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if (lDatabase != null)
                    lDatabase.close();
        }

    }

    /**
     * Adds a new Reminder row built from the object's fields. It does not check for an existing
     * id; insertOrUpdate does that check.
     */
    public void insert(Reminder reminder) {

        SQLiteDatabase lDatabase = mSQLTransaction.getWritableDatabase();
        // The values are built by reflection from Reminder's fields. Any field with no matching
        // column has to be removed before the insert, or SQLite rejects the statement.
        ContentValues upsertValues = YELUtilsSQLite.constructContentValues(Reminder.class,reminder);

        if (upsertValues.containsKey("serialVersionUID"))
            upsertValues.remove("serialVersionUID");

        // notificationID is never written by insert or update. New rows get whatever value the
        // table supplies for it, and updates leave the stored value unchanged.
        // getReminderByNotificationID therefore reads a value this class never sets.
        upsertValues.remove("notificationID");

        try {
            lDatabase.insert("Reminder", null, upsertValues);
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if (lDatabase != null)
                lDatabase.close();
        }
    }

    /**
     * Overwrites every column except notificationID on the row whose id equals reminder.id. If no
     * row has that id, zero rows change and nothing is inserted.
     */
    public void update(Reminder reminder){

        String selection = "id = ?";
        String[] selectionArgs = { reminder.id };

        SQLiteDatabase lDatabase = mSQLTransaction.getWritableDatabase();
        ContentValues upsertValues = YELUtilsSQLite.constructContentValues(Reminder.class,reminder);

        if (upsertValues.containsKey("serialVersionUID"))
            upsertValues.remove("serialVersionUID");

        upsertValues.remove("notificationID");

        try {
            lDatabase.update("Reminder", upsertValues, selection, selectionArgs);
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if (lDatabase != null)
                lDatabase.close();
        }

    }

    /**
     * Chooses between update and insert by a separate existence check. The check and the write run
     * as two database sessions, each opened and closed on its own.
     */
    public void insertOrUpdate(Reminder reminder) {


        if(isExists(reminder.id)){
            update(reminder);
        } else {
            insert(reminder);
        }

    }

    /**
     * Reports whether any Reminder row has this id. It fetches all matching rows and counts them,
     * so duplicate ids also give true. An error leaves the count at 0, so the answer is false.
     */
    public boolean isExists(String id) {

        String selection = "id = ?";
        String[] selectionArgs = { id };

        int recordExists = 0;
        SQLiteDatabase lDatabase = mSQLTransaction.getWritableDatabase();
        Cursor lCursor = null;
        try{
            // All columns are requested (null projection), but only the row count is read.
            lCursor = lDatabase.query("Reminder", null, selection, selectionArgs, null, null, null);
            recordExists = lCursor.getCount();
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {

            if (lCursor != null)
                lCursor.close();
            if (lDatabase != null)
                lDatabase.close();
        }

        return recordExists > 0;

    }

    /**
     * Lists every reminder in one category, paid or not, each with its category description, color
     * and payment total. Rows come back in the order SQLite chooses, because there is no ORDER BY.
     */
    public ArrayList<Reminder> getRemindersByCategoryId(String categoryId){

        String sqlPaid = " SELECT";
                sqlPaid = sqlPaid + " IFNULL(SUM(payment.amount),0)";
                sqlPaid = sqlPaid + " FROM Payment AS payment";
                sqlPaid = sqlPaid + " WHERE payment.reminderId = reminder.id";

        String mSQL =   " SELECT";
        mSQL =  mSQL + " reminder.*,";
        mSQL =  mSQL + " category.description AS categoryDescription,";
        mSQL =  mSQL + " category.color AS categoryColor,";
        mSQL =  mSQL + " ("+sqlPaid+") as totalPaid";
        mSQL =  mSQL + " FROM Reminder AS reminder";
        // INNER JOIN leaves out reminders whose categoryId matches no Category row, so such
        // reminders never appear in any list built this way.
        mSQL =  mSQL + " INNER JOIN Category AS category";
        mSQL =  mSQL + " ON reminder.categoryId = category.id";
        mSQL =  mSQL + " WHERE reminder.categoryId = ? ";

        ArrayList<Reminder> reminders = new  ArrayList<Reminder>();

        SQLiteDatabase lDatabase = mSQLTransaction.getReadableDatabase();
        Cursor lCursor=null;
        try {
            // The projection lists the Reminder fields that processResult reads from each cursor
            // row. The extra aliases categoryDescription, categoryColor and totalPaid must match
            // field names for those values to be filled in.
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            lCursor = lDatabase.rawQuery(mSQL, new String[]{ String.valueOf(categoryId) });
            if( lCursor.moveToFirst() ) {
                do {
                    // Each row becomes a new Reminder object. The first error stops the loop, and
                    // the rows already mapped are still returned.
                    Reminder reminder = (Reminder) YELUtilsSQLite.processResult(Reminder.class, lCursor, projection);
                    reminders.add(reminder);

                } while( lCursor.moveToNext() );
            }
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if( lCursor != null )
                lCursor.close();
            if( lDatabase != null )
                lDatabase.close();
        }

        return  reminders;

    }


    /**
     * True when a series holds more than one reminder. LIMIT 5 keeps the cursor small, because the
     * answer only needs to know whether there are at least two rows. For example, 1 row gives
     * false and 3 rows give true. An error leaves the count at 0 and gives false.
     */
    public boolean isReminderHasRecurrences (String recurrenceID){


        String mSQL =   " SELECT";
        mSQL =  mSQL + " *";
        mSQL =  mSQL + " FROM Reminder";
        mSQL =  mSQL + " WHERE recurrenceId = ? ";
        mSQL =  mSQL + " LIMIT 5";
        mSQL =  mSQL + " OFFSET " + 0;

        ArrayList<Reminder> reminders = new  ArrayList<Reminder>();
        int recordCount =0;
        boolean result = false;

        SQLiteDatabase lDatabase = mSQLTransaction.getReadableDatabase();
        Cursor lCursor=null;
        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            lCursor = lDatabase.rawQuery(mSQL, new String[]{ String.valueOf(recurrenceID) });
            recordCount=lCursor.getCount();
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if( lCursor != null )
                lCursor.close();
            if( lDatabase != null )
                lDatabase.close();
        }

        // A single reminder with this recurrenceId is the reminder itself, so a count of 1 is
        // treated the same as none.
        if(recordCount<=1){
            result = false;
        }else{
            result = true;
        }



        return  result;

    }
    /**
     * Returns every reminder in the series together with its payment total, including fully paid
     * ones, because there is no totalPaid filter. removeByRecurrenceIDForNoPayments relies on that
     * totalPaid value.
     */
    public ArrayList<Reminder> getRemindersByRecurrenceId(String recurrenceID){

        String sqlPaid = " SELECT";
        sqlPaid = sqlPaid + " IFNULL(SUM(payment.amount),0)";
        sqlPaid = sqlPaid + " FROM Payment AS payment";
        sqlPaid = sqlPaid + " WHERE payment.reminderId = reminder.id";

        String mSQL =   " SELECT";
        mSQL =  mSQL + " reminder.*,";
        mSQL =  mSQL + " category.description AS categoryDescription,";
        mSQL =  mSQL + " category.color AS categoryColor,";
        mSQL =  mSQL + " ("+sqlPaid+") as totalPaid";
        mSQL =  mSQL + " FROM Reminder AS reminder";
        mSQL =  mSQL + " INNER JOIN Category AS category";
        mSQL =  mSQL + " ON reminder.categoryId = category.id";
        mSQL =  mSQL + " WHERE reminder.recurrenceId = ? ";

        ArrayList<Reminder> reminders = new  ArrayList<Reminder>();

        SQLiteDatabase lDatabase = mSQLTransaction.getReadableDatabase();
        Cursor lCursor=null;
        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            lCursor = lDatabase.rawQuery(mSQL, new String[]{ String.valueOf(recurrenceID) });
            if( lCursor.moveToFirst() ) {
                do {
                    Reminder reminder = (Reminder) YELUtilsSQLite.processResult(Reminder.class, lCursor, projection);
                    reminders.add(reminder);

                } while( lCursor.moveToNext() );
            }
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if( lCursor != null )
                lCursor.close();
            if( lDatabase != null )
                lDatabase.close();
        }

        return  reminders;

    }

    /**
     * Looks up one reminder by id, with its category fields and payment total.
     */
    public Reminder getReminderById(String reminderId){

        String sqlPaid = " SELECT";
            sqlPaid = sqlPaid + " IFNULL(SUM(payment.amount),0)";
            sqlPaid = sqlPaid + " FROM Payment AS payment";
            sqlPaid = sqlPaid + " WHERE payment.reminderId = reminder.id";

        String mSQL =   " SELECT";
        mSQL =  mSQL + " reminder.*,";
        mSQL =  mSQL + " category.description AS categoryDescription,";
        mSQL =  mSQL + " category.color AS categoryColor,";
        mSQL =  mSQL + " ("+sqlPaid+") as totalPaid";
        mSQL =  mSQL + " FROM Reminder AS reminder";
        mSQL =  mSQL + " INNER JOIN Category AS category";
        mSQL =  mSQL + " ON reminder.categoryId = category.id";
        mSQL =  mSQL + " WHERE reminder.id = ? ";

        // When no row matches, or on error, the caller gets this empty Reminder rather than null,
        // so callers must check its fields to tell "not found" from a real row.
        Reminder reminder = new Reminder();

        SQLiteDatabase lDatabase = mSQLTransaction.getReadableDatabase();
        Cursor lCursor=null;
        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            lCursor = lDatabase.rawQuery(mSQL, new String[]{ String.valueOf(reminderId) });
            if( lCursor.moveToFirst() ) {
                reminder = (Reminder) YELUtilsSQLite.processResult(Reminder.class, lCursor, projection);
            }
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if( lCursor != null )
                lCursor.close();
            if( lDatabase != null )
                lDatabase.close();

        }

        return  reminder;
    }

    /**
     * Same lookup as getReminderById, keyed on notificationID. Only the first matching row is used
     * if several share the value. Without a match, an empty Reminder is returned.
     */
    public Reminder getReminderByNotificationID(String notificationID){

        String sqlPaid = " SELECT";
            sqlPaid = sqlPaid + " IFNULL(SUM(payment.amount),0)";
            sqlPaid = sqlPaid + " FROM Payment AS payment";
            sqlPaid = sqlPaid + " WHERE payment.reminderId = reminder.id";

        String mSQL =   " SELECT";
        mSQL =  mSQL + " reminder.*,";
        mSQL =  mSQL + " category.description AS categoryDescription,";
        mSQL =  mSQL + " category.color AS categoryColor,";
        mSQL =  mSQL + " ("+sqlPaid+") as totalPaid";
        mSQL =  mSQL + " FROM Reminder AS reminder";
        mSQL =  mSQL + " INNER JOIN Category AS category";
        mSQL =  mSQL + " ON reminder.categoryId = category.id";
        mSQL =  mSQL + " WHERE reminder.notificationID = ? ";

        Reminder reminder = new Reminder();

        SQLiteDatabase lDatabase = mSQLTransaction.getReadableDatabase();
        Cursor lCursor=null;
        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            lCursor = lDatabase.rawQuery(mSQL, new String[]{ String.valueOf(notificationID) });
            if( lCursor.moveToFirst() ) {
                reminder = (Reminder) YELUtilsSQLite.processResult(Reminder.class, lCursor, projection);
            }
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if( lCursor != null )
                lCursor.close();
            if( lDatabase != null )
                lDatabase.close();

        }

        return  reminder;
    }

    /**
     * Lists the unpaid reminders due in the calendar month of date, optionally narrowed by type
     * and category, earliest due first. The query uses only type, categoryID and the year and
     * month of date.
     */
    public ArrayList<Reminder> getRemindersForThisMonth(String type, Date date, int filter, int display, String categoryID){
        String sqlPaid = " SELECT";
        sqlPaid = sqlPaid + " IFNULL(SUM(payment.amount),0)";
        sqlPaid = sqlPaid + " FROM Payment AS payment";
        sqlPaid = sqlPaid + " WHERE payment.reminderId = reminder.id";

        String mSQL =   " SELECT";
        mSQL =  mSQL + " reminder.*,";
        mSQL =  mSQL + " category.description AS categoryDescription,";
        mSQL =  mSQL + " category.color AS categoryColor,";
        mSQL =  mSQL + " ("+sqlPaid+") as totalPaid";
        mSQL =  mSQL + " FROM Reminder AS reminder";
        mSQL =  mSQL + " INNER JOIN Category AS category";
        mSQL =  mSQL + " ON reminder.categoryId = category.id";
        mSQL =  mSQL + " WHERE";
        // Keeps only reminders whose summed payments are below the amount owed. A reminder paid in
        // full, or overpaid, drops out of the list.
        mSQL =  mSQL + " totalPaid < amount";

        ArrayList<String> args = new ArrayList<String>();

        if(type!=null && !type.isEmpty()) {
            mSQL = mSQL + " AND reminder.type = ?";
            args.add(type);
        }

        if(categoryID!=null && !categoryID.isEmpty()) {
            mSQL = mSQL + " AND reminder.categoryId = ?";
            args.add(categoryID);
        }

            Calendar cal = Calendar.getInstance();
            // date must be non-null, because setTime runs outside the try block.
            cal.setTime(date);

            int Year;
            int Month;

            Year = cal.get(Calendar.YEAR);
            // Calendar months are zero-based, so 1 is added. A date in the twelfth month gives
            // Month 12, matching strftime('%m') = '12' cast to 12.
            Month = (cal.get(Calendar.MONTH)+1);

            mSQL = mSQL + " AND CAST(strftime('%Y',reminder.dueDateTime) as INTEGER) = "+Year+" ";
            mSQL = mSQL +"AND CAST(strftime('%m',reminder.dueDateTime) as INTEGER) = "+Month+" ";


        mSQL = mSQL + " ORDER BY reminder.dueDateTime ASC, reminder.payTo ASC";

        ArrayList<Reminder> reminders = new  ArrayList<Reminder>();

        SQLiteDatabase lDatabase = mSQLTransaction.getReadableDatabase();
        Cursor lCursor=null;
        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            // Arguments are added in the same order as their placeholders, type first and then
            // category. Skipping either filter skips its argument too, so the two stay aligned.
            lCursor = lDatabase.rawQuery(mSQL, args.toArray(new String[0]));
            if( lCursor.moveToFirst() ) {
                do {
                    Reminder reminder = (Reminder) YELUtilsSQLite.processResult(Reminder.class, lCursor, projection);
                    reminders.add(reminder);

                } while( lCursor.moveToNext() );
            }
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if( lCursor != null )
                lCursor.close();
            if( lDatabase != null )
                lDatabase.close();
        }

        return  reminders;

    }

    /**
     * Unpaid reminders of an optional type whose due date falls between from and to. Both ends are
     * inclusive because both sides are reduced with Date(). A null bound leaves that side open,
     * and both null returns every unpaid reminder.
     */
    public ArrayList<Reminder> getRemindersBetweenDates(String type, Date from, Date to){

        String sqlPaid = " SELECT";
        sqlPaid = sqlPaid + " IFNULL(SUM(payment.amount),0)";
        sqlPaid = sqlPaid + " FROM Payment AS payment";
        sqlPaid = sqlPaid + " WHERE payment.reminderId = reminder.id";

        String mSQL =   " SELECT";
        mSQL =  mSQL + " reminder.*,";
        mSQL =  mSQL + " category.description AS categoryDescription,";
        mSQL =  mSQL + " category.color AS categoryColor,";
        mSQL =  mSQL + " ("+sqlPaid+") as totalPaid";
        mSQL =  mSQL + " FROM Reminder AS reminder";
        mSQL =  mSQL + " INNER JOIN Category AS category";
        mSQL =  mSQL + " ON reminder.categoryId = category.id";
        mSQL =  mSQL + " WHERE";
        mSQL =  mSQL + " totalPaid < amount";

        ArrayList<String> args = new ArrayList<String>();

        if(type!=null && !type.isEmpty()) {
            mSQL = mSQL + " AND reminder.type = ?";
            args.add(type);
        }

        // The bounds are converted to SQLite date strings and written into the SQL text. Only type
        // uses a bound parameter.
        if(from != null){
            String fromDate = YELUtilsSQLite.DateToSQLiteDateString(from);
            mSQL = mSQL + " AND Date(reminder.dueDateTime) >= Date('"+fromDate+"') ";
        }

        if(to != null){
            String toDate = YELUtilsSQLite.DateToSQLiteDateString(to);
            mSQL = mSQL + " AND Date(reminder.dueDateTime) <= Date('"+toDate+"') ";
        }

        mSQL = mSQL + " ORDER BY reminder.dueDateTime ASC, reminder.payTo ASC";

        ArrayList<Reminder> reminders = new  ArrayList<Reminder>();

        SQLiteDatabase lDatabase = mSQLTransaction.getReadableDatabase();
        Cursor lCursor=null;
        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            lCursor = lDatabase.rawQuery(mSQL, args.toArray(new String[0]));
            if( lCursor.moveToFirst() ) {
                do {
                    Reminder reminder = (Reminder) YELUtilsSQLite.processResult(Reminder.class, lCursor, projection);
                    reminders.add(reminder);

                } while( lCursor.moveToNext() );
            }
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if( lCursor != null )
                lCursor.close();
            if( lDatabase != null )
                lDatabase.close();
        }

        return  reminders;

    }

    /**
     * One page of unpaid reminders, optionally of one type, ordered by due date and then payee so
     * that paging is stable.
     */
    public ArrayList<Reminder> getReminders(String type, int limit, int offSet){
        String sqlPaid = " SELECT";
        sqlPaid = sqlPaid + " IFNULL(SUM(payment.amount),0)";
        sqlPaid = sqlPaid + " FROM Payment AS payment";
        sqlPaid = sqlPaid + " WHERE payment.reminderId = reminder.id";

        String mSQL =   " SELECT";
        mSQL =  mSQL + " reminder.*,";
        mSQL =  mSQL + " category.description AS categoryDescription,";
        mSQL =  mSQL + " category.color AS categoryColor,";
        mSQL =  mSQL + " ("+sqlPaid+") as totalPaid";//totalPaid is used on the Reminder class
        mSQL =  mSQL + " FROM Reminder AS reminder";
        mSQL =  mSQL + " INNER JOIN Category AS category";
        mSQL =  mSQL + " ON reminder.categoryId = category.id";
        mSQL =  mSQL + " WHERE";
        mSQL =  mSQL + " totalPaid < amount";

        ArrayList<String> args = new ArrayList<String>();

        if(type!=null && !type.isEmpty()) {
            mSQL = mSQL + " AND reminder.type = ?";
            args.add(type);
        }

            mSQL =  mSQL + " ORDER BY reminder.dueDateTime ASC, reminder.payTo ASC";

        // LIMIT and OFFSET must follow ORDER BY. For example, limit 20 with offset 40 returns rows
        // 41 to 60, which is the third page of twenty.
        mSQL =  mSQL + " LIMIT "+limit;
        mSQL =  mSQL + " OFFSET " + offSet;

        ArrayList<Reminder> reminders = new  ArrayList<Reminder>();

        SQLiteDatabase lDatabase = mSQLTransaction.getReadableDatabase();
        Cursor lCursor=null;
        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            lCursor = lDatabase.rawQuery(mSQL, args.toArray(new String[0]));
            if( lCursor.moveToFirst() ) {
                do {
                    Reminder reminder = (Reminder) YELUtilsSQLite.processResult(Reminder.class, lCursor, projection);
                    reminders.add(reminder);

                } while( lCursor.moveToNext() );
            }
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if( lCursor != null )
                lCursor.close();
            if( lDatabase != null )
                lDatabase.close();
        }

        return  reminders;
    }

    /**
     * Passing display -1 means that when date is non-null, no date condition is added at all, and
     * only the unpaid, type and category filters apply.
     */
    public ArrayList<Reminder> getReminders(String type, Date date, int filter, String categoryID, int limit, int offSet){
        //without a display mode; with a null date, filter picks overdue, this month or next month
        return getReminders(type, date, filter, -1, categoryID,  limit, offSet);
    }

    /**
     * One page of unpaid reminders, with an optional type and category, and a date window chosen
     * in one of two ways. With a non-null date, display picks that day, that week or that month.
     * With a null date, filter picks relative to now. Any other display or filter value adds no
     * date condition.
     */
    public ArrayList<Reminder> getReminders(String type, Date date, int filter, int display, String categoryID,int limit, int offSet){
        String sqlPaid = " SELECT";
        sqlPaid = sqlPaid + " IFNULL(SUM(payment.amount),0)";
        sqlPaid = sqlPaid + " FROM Payment AS payment";
        sqlPaid = sqlPaid + " WHERE payment.reminderId = reminder.id";

        String mSQL =   " SELECT";
        mSQL =  mSQL + " reminder.*,";
        mSQL =  mSQL + " category.description AS categoryDescription,";
        mSQL =  mSQL + " category.color AS categoryColor,";
        mSQL =  mSQL + " ("+sqlPaid+") as totalPaid";
        mSQL =  mSQL + " FROM Reminder AS reminder";
        mSQL =  mSQL + " INNER JOIN Category AS category";
        mSQL =  mSQL + " ON reminder.categoryId = category.id";
        mSQL =  mSQL + " WHERE";
        mSQL =  mSQL + " totalPaid < amount";

        ArrayList<String> args = new ArrayList<String>();

        if(type!=null && !type.isEmpty()) {
            mSQL = mSQL + " AND reminder.type = ?";
            args.add(type);
        }

        if(categoryID!=null && !categoryID.isEmpty()) {
            mSQL = mSQL + " AND reminder.categoryId = ?";
            args.add(categoryID);
        }

        Calendar cal = Calendar.getInstance();

        int Year;
        int Month;
        int Day;


        // The date branch ignores filter and the null-date branch ignores display, so exactly one
        // of the two selects the window.
        if(date!=null) {
            cal.setTime(date);

            // Clears the time of day so the week bounds taken from cal in case 1 fall at midnight.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            Year = cal.get(Calendar.YEAR);
            Month = (cal.get(Calendar.MONTH) + 1);
            Day = (cal.get(Calendar.DAY_OF_MONTH));

            if (display>=0) {
                switch (display) {
                    // Display 0: reminders due on the same day, month and year as date.
                    case 0:
                        mSQL = mSQL + " AND CAST(strftime('%d',reminder.dueDateTime) as INTEGER) = " + Day + " ";
                        mSQL = mSQL + "AND CAST(strftime('%Y',reminder.dueDateTime) as INTEGER) = " + Year + " ";
                        mSQL = mSQL + "AND CAST(strftime('%m',reminder.dueDateTime) as INTEGER) = " + Month + " ";
                        break;
                    // Display 1: a week from the locale's first day of the week through the six
                    // days after it, both inclusive. With a Sunday start, a Wednesday gives the
                    // Sunday three days earlier through the Saturday three days later; with a
                    // Monday start, the week runs Monday through Sunday.
                    case 1:
                        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
                        Date firstDayOfWeek = cal.getTime();

                        cal.add(Calendar.DATE, 6);
                        Date lastDayOfWeek = cal.getTime();

                                                String fromDate = YELUtilsSQLite.DateToSQLiteDateString(firstDayOfWeek);
                        String toDate = YELUtilsSQLite.DateToSQLiteDateString(lastDayOfWeek);
                        mSQL = mSQL + " AND Date(reminder.dueDateTime) >= Date('" + fromDate + "') ";
                        mSQL = mSQL + "AND Date(reminder.dueDateTime) <= Date('" + toDate + "') ";
                        break;
                    // Display 2: reminders due in the same month and year as date.
                    case 2:

                            mSQL = mSQL + " AND CAST(strftime('%Y',reminder.dueDateTime) as INTEGER) = " + Year + " ";
                            mSQL = mSQL + "AND CAST(strftime('%m',reminder.dueDateTime) as INTEGER) = " + Month + " ";
                        break;
                }
            }
        }else{

            // Without a date, the window is measured from the device's current time.
            cal.setTime(new Date());

            switch (filter){
                // Filter 1: due today or earlier, today on the device's clock.
                case 1 :
                    mSQL = mSQL + " AND DATE(reminder.dueDateTime) <= DATE(?) ";
                    args.add(YELUtilsSQLite.DateToSQLiteDateString(new Date()));
                    break;
                case 2 :
                    Year = cal.get(Calendar.YEAR);
                    Month = (cal.get(Calendar.MONTH) + 1);

                    mSQL = mSQL + " AND CAST(strftime('%Y',reminder.dueDateTime) as INTEGER) = " + Year + " ";
                    mSQL = mSQL + "AND CAST(strftime('%m',reminder.dueDateTime) as INTEGER) = " + Month + " ";
                    break;
                // Filter 3: next month. Calendar.add rolls the year, so a current month of 12
                // gives Year + 1 and Month 1.
                case 3 :
                    cal.add(Calendar.MONTH, 1);

                    Year = cal.get(Calendar.YEAR);
                    Month = (cal.get(Calendar.MONTH) + 1);

                    mSQL = mSQL + " AND CAST(strftime('%Y',reminder.dueDateTime) as INTEGER) = " + Year + " ";
                    mSQL = mSQL + "AND CAST(strftime('%m',reminder.dueDateTime) as INTEGER) = " + Month + " ";
                    break;
            }

        }

        // Pagination is appended last so it applies to the already filtered and sorted rows.
        mSQL =  mSQL + " ORDER BY reminder.dueDateTime ASC, reminder.payTo ASC";

        mSQL =  mSQL + " LIMIT "+limit;
        mSQL =  mSQL + " OFFSET " + offSet;

        ArrayList<Reminder> reminders = new  ArrayList<Reminder>();

        SQLiteDatabase lDatabase = mSQLTransaction.getReadableDatabase();
        Cursor lCursor=null;
        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            lCursor = lDatabase.rawQuery(mSQL, args.toArray(new String[0]));
            if( lCursor.moveToFirst() ) {
                do {
                    Reminder reminder = (Reminder) YELUtilsSQLite.processResult(Reminder.class, lCursor, projection);
                    reminders.add(reminder);

                } while( lCursor.moveToNext() );
            }
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if( lCursor != null )
                lCursor.close();
            if( lDatabase != null )
                lDatabase.close();
        }

        return  reminders;
    }

    /**
     * Writes every Reminder row to the log under tag "msg", first the column names and then one
     * line of values per row. There is no catch block, so an error propagates to the caller after
     * the finally block closes the cursor and database.
     */
    public void list(){

        String mSQL =   " SELECT";
        mSQL = mSQL + " *";
        mSQL = mSQL + " FROM Reminder";

        SQLiteDatabase lDatabase =  mSQLTransaction.getReadableDatabase();
        Cursor lCursor=null;
        try {
            lCursor = lDatabase.rawQuery(mSQL,null );
            if( lCursor.moveToFirst() ) {
                String values = "";
                for (int i = 0; i < lCursor.getColumnCount(); i++) {
                    values = values + lCursor.getColumnName(i) + ", ";
                }
                // The header is logged only when at least one row exists.
                Log.e("msg", values);
                do {
                    values = "";
                    for (int i = 0; i < lCursor.getColumnCount(); i++) {
                        values = values + lCursor.getString(i) + ", ";
                    }
                    Log.e("msg", values);

                } while( lCursor.moveToNext() );
            }
        }finally {
            if( lCursor != null )
                lCursor.close();
            lDatabase.close();
        }


    }

    /**
     * Like getRemindersBetweenDates, with the extra condition that the reminder is active.
     */
    public ArrayList<Reminder> getActiveRemindersBetweenDates(String type, Date from, Date to){

        String sqlPaid = " SELECT";
        sqlPaid = sqlPaid + " IFNULL(SUM(payment.amount),0)";
        sqlPaid = sqlPaid + " FROM Payment AS payment";
        sqlPaid = sqlPaid + " WHERE payment.reminderId = reminder.id";

        String mSQL =   " SELECT";
        mSQL =  mSQL + " reminder.*,";
        mSQL =  mSQL + " category.description AS categoryDescription,";
        mSQL =  mSQL + " category.color AS categoryColor,";
        mSQL =  mSQL + " ("+sqlPaid+") as totalPaid";
        mSQL =  mSQL + " FROM Reminder AS reminder";
        mSQL =  mSQL + " INNER JOIN Category AS category";
        mSQL =  mSQL + " ON reminder.categoryId = category.id";
        mSQL =  mSQL + " WHERE";
        mSQL =  mSQL + " totalPaid < amount";

        ArrayList<String> args = new ArrayList<String>();

        if(type!=null && !type.isEmpty()) {
            mSQL = mSQL + " AND reminder.type = ?";
            args.add(type);
        }

        if(from != null){
            String fromDate = YELUtilsSQLite.DateToSQLiteDateString(from);
            mSQL = mSQL + " AND Date(reminder.dueDateTime) >= Date('"+fromDate+"') ";
        }

        if(to != null){
            String toDate = YELUtilsSQLite.DateToSQLiteDateString(to);
            mSQL = mSQL + " AND Date(reminder.dueDateTime) <= Date('"+toDate+"') ";
        }

        // active is compared as a number, so any positive value counts as active and 0 or a
        // negative value does not.
        mSQL = mSQL + " AND reminder.active > 0";

        mSQL = mSQL + " ORDER BY reminder.dueDateTime ASC, reminder.payTo ASC";

        ArrayList<Reminder> reminders = new  ArrayList<Reminder>();

        SQLiteDatabase lDatabase = mSQLTransaction.getReadableDatabase();
        Cursor lCursor=null;
        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            lCursor = lDatabase.rawQuery(mSQL, args.toArray(new String[0]));
            if( lCursor.moveToFirst() ) {
                do {
                    Reminder reminder = (Reminder) YELUtilsSQLite.processResult(Reminder.class, lCursor, projection);
                    reminders.add(reminder);

                } while( lCursor.moveToNext() );
            }
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if( lCursor != null )
                lCursor.close();
            if( lDatabase != null )
                lDatabase.close();
        }

        return  reminders;

    }

    /**
     * Unpaid, active reminders of an optional type that are due today or earlier, earliest first.
     */
    public ArrayList<Reminder> getOverdueAndTodaysDue(String type){

        Date today = new Date();

        String sqlPaid = " SELECT";
        sqlPaid = sqlPaid + " IFNULL(SUM(payment.amount),0)";
        sqlPaid = sqlPaid + " FROM Payment AS payment";
        sqlPaid = sqlPaid + " WHERE payment.reminderId = reminder.id";

        String mSQL =   " SELECT";
        mSQL =  mSQL + " reminder.*,";
        mSQL =  mSQL + " category.description AS categoryDescription,";
        mSQL =  mSQL + " category.color AS categoryColor,";
        mSQL =  mSQL + " ("+sqlPaid+") as totalPaid";
        mSQL =  mSQL + " FROM Reminder AS reminder";
        mSQL =  mSQL + " INNER JOIN Category AS category";
        mSQL =  mSQL + " ON reminder.categoryId = category.id";
        mSQL =  mSQL + " WHERE";
        mSQL =  mSQL + " totalPaid < amount";

        ArrayList<String> args = new ArrayList<String>();

        if(type!=null && !type.isEmpty()) {
            mSQL = mSQL + " AND reminder.type = ?";
            args.add(type);
        }

        // Today is taken from the device clock and formatted by DateToSQLiteDateString.
        String date = YELUtilsSQLite.DateToSQLiteDateString(today);
        mSQL = mSQL + " AND Date(reminder.dueDateTime) <= Date('"+date+"') ";

        mSQL = mSQL + " AND reminder.active > 0";

        // Ordered by due date only, so reminders due on the same day come back in SQLite's order.
        mSQL = mSQL + " ORDER BY reminder.dueDateTime ASC";

        ArrayList<Reminder> reminders = new  ArrayList<Reminder>();

        SQLiteDatabase lDatabase = mSQLTransaction.getReadableDatabase();
        Cursor lCursor=null;
        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            lCursor = lDatabase.rawQuery(mSQL, args.toArray(new String[0]));
            if( lCursor.moveToFirst() ) {
                do {
                    Reminder reminder = (Reminder) YELUtilsSQLite.processResult(Reminder.class, lCursor, projection);
                    reminders.add(reminder);

                } while( lCursor.moveToNext() );
            }
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if( lCursor != null )
                lCursor.close();
            if( lDatabase != null )
                lDatabase.close();
        }

        return  reminders;

    }

    /**
     * Unpaid, active reminders whose reminderDate falls on today's date and has not yet passed, so
     * earlier reminders from today are left out. They come back in the order they will fire.
     */
    public ArrayList<Reminder> getActiveRemindersToday(String type){

        Date today = new Date();

        String sqlPaid = " SELECT";
        sqlPaid = sqlPaid + " IFNULL(SUM(payment.amount),0)";
        sqlPaid = sqlPaid + " FROM Payment AS payment";
        sqlPaid = sqlPaid + " WHERE payment.reminderId = reminder.id";

        String mSQL =   " SELECT";
        mSQL =  mSQL + " reminder.*,";
        mSQL =  mSQL + " category.description AS categoryDescription,";
        mSQL =  mSQL + " category.color AS categoryColor,";
        mSQL =  mSQL + " ("+sqlPaid+") as totalPaid";
        mSQL =  mSQL + " FROM Reminder AS reminder";
        mSQL =  mSQL + " INNER JOIN Category AS category";
        mSQL =  mSQL + " ON reminder.categoryId = category.id";
        mSQL =  mSQL + " WHERE";
        mSQL =  mSQL + " totalPaid < amount";

        ArrayList<String> args = new ArrayList<String>();

        if(type!=null && !type.isEmpty()) {
            mSQL = mSQL + " AND reminder.type = ?";
            args.add(type);
        }

        String date = YELUtilsSQLite.DateToSQLiteDateString(today);
        // Two conditions on reminderDate: the first keeps today's date only, and the second drops
        // times earlier than now. The second is a text comparison against the formatted current
        // date-time.
        mSQL = mSQL + " AND Date(reminder.reminderDate) = Date('"+date+"') ";
        String dateTime = YELUtilsSQLite.DateToSQLiteDateTimeString(today);
        mSQL = mSQL + " AND reminder.reminderDate >= '"+dateTime+"' ";
        mSQL = mSQL + " AND reminder.active > 0";

        // Sorted by the time the reminder is due to fire, then by due date when two fire at the
        // same moment.
        mSQL = mSQL + " ORDER BY reminder.reminderDate ASC, reminder.dueDateTime ASC";

        ArrayList<Reminder> reminders = new  ArrayList<Reminder>();

        SQLiteDatabase lDatabase = mSQLTransaction.getReadableDatabase();
        Cursor lCursor=null;
        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            lCursor = lDatabase.rawQuery(mSQL, args.toArray(new String[0]));
            if( lCursor.moveToFirst() ) {
                do {
                    Reminder reminder = (Reminder) YELUtilsSQLite.processResult(Reminder.class, lCursor, projection);
                    reminders.add(reminder);

                } while( lCursor.moveToNext() );
            }
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if( lCursor != null )
                lCursor.close();
            if( lDatabase != null )
                lDatabase.close();
        }

        return  reminders;

    }

    /**
     * Sums the amount owed by reminders of one type, for one month (0..11) of the current year or,
     * with any other month value, for the whole year. It builds the same query as
     * getTotalAmountByTypeAndMonth using the alias r.
     */
    public double getTotalAmountByTypeMonth(String type, int month){

        double totalPayment = 0.0;

        String sql =   " SELECT";
        sql = sql + " SUM(r.amount) AS totalPaid";
        sql = sql + " FROM Reminder AS r";
        sql = sql + " WHERE";
        sql = sql + " r.type = ? ";

        Calendar cal = Calendar.getInstance();

        int Year;
        int Month;

        if (month>=0 && month<=11) {
            Year = cal.get(Calendar.YEAR);
            Month = (month+1);

            sql = sql + " AND CAST(strftime('%Y',r.dueDateTime) as INTEGER) = "+Year+" ";
            sql = sql + " AND CAST(strftime('%m',r.dueDateTime) as INTEGER) = "+Month+" ";
        }else{
            Year = cal.get(Calendar.YEAR);
            sql = sql + " AND CAST(strftime('%Y',r.dueDateTime) as INTEGER) = "+Year+" ";
        }

        SQLiteDatabase lDatabase =  mSQLTransaction.getReadableDatabase();
        Cursor lCursor=null;
        try {
            lCursor = lDatabase.rawQuery(sql, new String[]{ String.valueOf(type) });
            if( lCursor.moveToFirst() ) {
                do {
                    totalPayment = totalPayment + lCursor.getDouble(lCursor.getColumnIndex("totalPaid"));
                } while( lCursor.moveToNext() );
            }
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if( lCursor != null )
                lCursor.close();
            if( lDatabase != null )
                lDatabase.close();
        }

        return  totalPayment;
    }

    /**
     * Per-month totals of amounts owed by reminders of one type in the current year. The result
     * has twelve entries, index 0 for the first month, each with "month" text from
     * CTools.getMonthString and "totalPaid". A month value in 0..11 restricts the query to that
     * month, so only that entry can be non-zero.
     */
    public ArrayList<HashMap<String, Object>> getMonthlyDues(String type, int month) {

        ArrayList<HashMap<String, Object>> dues = new  ArrayList<HashMap<String, Object>>();

        String sql =   " SELECT";
        // strftime('%m') yields a two-digit month text, such as '03'. The rows are grouped by it,
        // so each row is one month's sum.
        sql = sql + " IFNULL(SUM(amount),0) AS totalPaid, strftime('%m',dueDateTime) as month";
        sql = sql + " FROM Reminder";
        sql = sql + " WHERE";
        sql = sql + " type = ? ";

        Calendar cal = Calendar.getInstance();

        int Year;
        int Month;

        if (month>=0 && month<=11) {
            Year = cal.get(Calendar.YEAR);
            Month = (month+1);

            sql = sql + " AND CAST(strftime('%Y',dueDateTime) as INTEGER) = "+Year+" ";
            sql = sql + " AND CAST(strftime('%m',dueDateTime) as INTEGER) = "+Month+" ";
        }else{
            Year = cal.get(Calendar.YEAR);
            sql = sql + " AND CAST(strftime('%Y',dueDateTime) as INTEGER) = "+Year+" ";
        }

        sql = sql + " GROUP BY strftime('%m',dueDateTime)";

        SQLiteDatabase lDatabase =  mSQLTransaction.getReadableDatabase();
        Cursor lCursor=null;
        try {
            lCursor = lDatabase.rawQuery(sql, new String[]{ String.valueOf(type) });
            if( lCursor.moveToFirst() ) {

                // The twelve default entries are created only when the query returned at least one
                // row. A type with no reminders this year gives an empty list, not twelve zeros.
                for(int i=0;i<12;i++){
                    HashMap<String, Object> map = new HashMap<String, Object> ();
                    Calendar mon = Calendar.getInstance();
                    // Each entry takes its month label from a Calendar set to day 1 of month i,
                    // so a short month does not roll over into the next one.
                    mon.set(Calendar.DAY_OF_MONTH, 1);
                    mon.set(Calendar.MONTH,  i);
                    map.put("month", CTools.getMonthString(mon.getTime()));
                    map.put("totalPaid", 0.0);
                    dues.add(map);
                }

                do {
                    // getInt turns '03' into 3. Subtracting 1 maps it to index 2, the third entry.
                    int mon = lCursor.getInt(lCursor.getColumnIndex("month"));
                    double totalPaid = lCursor.getDouble(lCursor.getColumnIndex("totalPaid"));
                    dues.get(mon-1).put("totalPaid",totalPaid);
                } while( lCursor.moveToNext() );
            }
        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if( lCursor != null )
                lCursor.close();
            if( lDatabase != null )
                lDatabase.close();
        }

        return  dues;
    }

    /**
     * Writes each reminder with insertOrUpdate, in list order. Errors inside isExists, insert and
     * update are already passed to OnError, so result is false only when something outside them
     * throws, such as a null list.
     */
    public boolean upgrade(ArrayList<Reminder> reminders){

        boolean result = false;

        try {

            for(int i=0; i<reminders.size();i++){
                insertOrUpdate(reminders.get(i));
            }

            // Reached only after every reminder has been processed. Reminders written before an
            // exception stay written, because there is no transaction around the loop.
            result = true;

        }catch (Exception ex){

        }

        return result;

    }

    /**
     * Logs notificationID, id, recurrenceId and notificationTitle for every reminder under tag
     * "msg", one line per row. Errors go to OnError.
     */
    public void displayAllReminders(){

        String sql =   " SELECT";
        sql = sql + " notificationID, id, recurrenceId, notificationTitle";
        sql = sql + " FROM Reminder";

        SQLiteDatabase lDatabase =  mSQLTransaction.getReadableDatabase();
        Cursor lCursor=null;
        try {
            lCursor = lDatabase.rawQuery(sql,null);
            if (lCursor.moveToFirst()) {
                do {
                    String st="";
                    for (int i=0;i<lCursor.getColumnCount();i++){
                        st=st+lCursor.getString(i)+", ";
                    }
                    Log.e("msg",st);
                } while (lCursor.moveToNext());
            }


        }catch (Exception ex){
            OnError (ex.getMessage());
        }finally {
            if( lCursor != null )
                lCursor.close();
            if( lDatabase != null )
                lDatabase.close();
        }

    }

    /**
     * Every caught exception message in this class ends up here. This override does nothing with
     * it, so a failed call simply returns its starting value: 0, an empty list, an empty Reminder
     * or false.
     */
    @Override
    public void OnError(String errorMessage) {}
}
