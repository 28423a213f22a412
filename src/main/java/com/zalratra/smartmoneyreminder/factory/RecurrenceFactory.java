/*
 * Stores and reads Recurrence rows in the "Recurrence" table through a database helper taken from
 * the application object at construction. Each method opens its own database from that helper and
 * closes it in a finally block, so no open connection is shared between calls. Writes turn a
 * Recurrence into column values with YELUtilsSQLite and drop the serialVersionUID key first.
 * insertOrUpdate runs an existence query and then picks update or insert, and upgrade applies that
 * to every element of a list. Caught exceptions go to OnError, whose body is empty, so callers
 * only see default results.
 */
package com.zalratra.smartmoneyreminder.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.contract.RecurrenceContract;
import com.zalratra.smartmoneyreminder.interfaces.RecurrenceResponse;
import com.zalratra.smartmoneyreminder.model.Recurrence;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.util.ArrayList;

/**
 * <h1>Recurrence Database Handler including CRUD operation</h1>
 * This factory help create new Recurrence,Update and delete.
 */

public class RecurrenceFactory extends RecurrenceContract implements RecurrenceResponse {

    /**
     * Kept from construction; no method here reads it.
     */
    private Context context;
    /**
     * Source of every database handle used here; each method asks it for a database and closes
     * that database before returning.
     */
    private YELUtilsSQLite mSQLTransaction;

    public RecurrenceFactory(Context pContext) {
        this.context = pContext;
        // The cast requires the app's Application object to be a SmartMoneyReminderApplication,
        // otherwise construction throws ClassCastException.
        mSQLTransaction = ((SmartMoneyReminderApplication) pContext.getApplicationContext()).getSqlite(pContext);
    }

    /**
     * Empty body: errors caught in the methods below end here, leaving null, false or an unchanged
     * table as the visible outcome.
     */
    @Override
    public void OnError(String errorMessage) {
    }

    /**
     * This method used to remove Recurrence by ID
     */
    public void removeByRecurrenceID(String identity) {
        SQLiteDatabase db = mSQLTransaction.getWritableDatabase();
        try {
            // Deletes every row whose id matches; an id with no row deletes nothing and raises no
            // error.
            db.delete("Recurrence", "id = ?", new String[]{identity});
        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * This method used to insert Recurrence to database
     */
    public void insert(Recurrence pRecurrence) {
        SQLiteDatabase db = mSQLTransaction.getWritableDatabase();
        ContentValues newRecurrence = YELUtilsSQLite.constructContentValues(Recurrence.class, pRecurrence);

        // The helper builds values from the class's fields, which can include the serialVersionUID
        // constant; removing it keeps that constant from being written as a column.
        if (newRecurrence.containsKey("serialVersionUID"))
            newRecurrence.remove("serialVersionUID");

        try {
            // SQLiteDatabase.insert reports failure, such as a constraint violation, by returning
            // -1 rather than throwing, and that return value is not checked here.
            db.insert("Recurrence", null, newRecurrence);
        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (db != null)
                db.close();
        }

    }

    /**
     * This method used to update Recurrence
     */
    public void update(Recurrence recurrence) {
        String selection = "id = ?";
        // The model's id picks the row to overwrite; if no row has it, zero rows change and
        // nothing is inserted, which is the case insertOrUpdate covers.
        String[] selectionArgs = {recurrence.id};

        SQLiteDatabase db = mSQLTransaction.getWritableDatabase();
        ContentValues newRecurrence = YELUtilsSQLite.constructContentValues(Recurrence.class, recurrence);

        if (newRecurrence.containsKey("serialVersionUID"))
            newRecurrence.remove("serialVersionUID");

        try {
            db.update("Recurrence", newRecurrence, selection, selectionArgs);
        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * This method used to Insert if Recurrence not exists or update by Recurrence ID
     */
    public void insertOrUpdate(Recurrence pRecurrence) {
        // The existence check and the write each open and close the database separately, not
        // inside one transaction.
        if (isExists(pRecurrence.id))
            update(pRecurrence);
        else
            insert(pRecurrence);
    }

    /**
     * This method will return true if Recurrence is already recorded in the database
     */
    public boolean isExists(String pRecurrenceId) {
        String selection = "id = ?";
        String[] selectionArgs = {pRecurrenceId};

        SQLiteDatabase db = mSQLTransaction.getWritableDatabase();

        int mCount = 0;
        Cursor cursor = null;
        try {
            cursor = db.query("Recurrence", null, selection, selectionArgs, null, null, null);
            // Any count above zero means the id exists; if the query throws, the count stays 0, so
            // insertOrUpdate would then take the insert path.
            mCount = cursor.getCount();
        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();

            if (db != null)
                db.close();
        }

        return mCount > 0;
    }

    /**
     * This method used to return Recurrence by ID
     *
     * @return Recurrence
     */
    public Recurrence getRecurrenceById(String pRecurrenceID) {
        Recurrence recurrence = null;
        String[] selectionArgs = {pRecurrenceID};
        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;
        String[] projection = null;

        try {
            projection = YELUtilsSQLite.createProjection(Recurrence.class);
            // The projection built from the Recurrence fields tells processResult which cursor
            // columns to copy into the new object.
            cursor = db.rawQuery("select * from Recurrence where id = ?", selectionArgs);
            // Only the first matching row is mapped; the method returns null when nothing matches
            // or the query fails.
            if (cursor.moveToFirst()) {
                //Process Result
                recurrence = (Recurrence) YELUtilsSQLite.processResult(Recurrence.class, cursor, projection);
            }
        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();

            if (db != null)
                db.close();
        }
        return recurrence;
    }

    /**
     * This method used to debug the Recurrence list
     */
    public void displayAllRecurrence() {
        // Leading spaces keep the pieces apart once joined: " SELECT id, reminderDate  FROM
        // Recurrence".
        String query = " SELECT";
        query += " id, reminderDate ";
        query += " FROM Recurrence";

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    String msg = "";
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        msg += cursor.getString(i) + ", ";
                    }
                    // Logs one line per row at error level under the tag "msg", each value
                    // followed by ", ", so a row reads like "value1, value2, ".
                    Log.e("msg", msg);
                }
                while (cursor.moveToNext());
            }

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();

            if (db != null)
                db.close();
        }
    }

    /**
     * Returns true only when the loop ends without an exception; database errors are already
     * swallowed inside insertOrUpdate, so false comes from a null list or null element, and rows
     * written before that point stay written.
     */
    public boolean upgrade(ArrayList<Recurrence> recurrenceArrayList) {
        boolean isSuccess = false;

        try {
            for (int i = 0; i < recurrenceArrayList.size(); i++) {
                insertOrUpdate(recurrenceArrayList.get(i));
            }
            isSuccess = true;
        } catch (Exception e) {
        }
        return isSuccess;
    }
}
