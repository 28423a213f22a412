/*
 * Keeps a history of update entries in the "UpdateHistory" table: insert, update, insert-or-update
 * by id, deleting old entries, fetching one entry by id and listing today's entries. Every method
 * opens a database from the helper supplied by the application object and closes it in a finally
 * block. Writes convert an Update with YELUtilsSQLite, minus the serialVersionUID key, and reads
 * map rows back through a projection built from the Update class. Caught exceptions go to the
 * empty OnError, so failures show up only as null, an empty list or an unchanged table.
 */
package com.zalratra.smartmoneyreminder.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.contract.UpdateContract;
import com.zalratra.smartmoneyreminder.interfaces.UpdateResponse;
import com.zalratra.smartmoneyreminder.model.Update;
import com.zalratra.yellibbaselibrary.YELTools;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * <h1>Update Database Handler including CRUD operation</h1>
 * This factory help create new Update,Update and delete.
 */

public class UpdateFactory extends UpdateContract implements UpdateResponse {
    private Context context;
    private YELUtilsSQLite mSQLTransaction;

    public UpdateFactory(Context pContext) {
        this.context = pContext;
        // The cast requires the app's Application object to be a SmartMoneyReminderApplication.
        mSQLTransaction = ((SmartMoneyReminderApplication) pContext.getApplicationContext()).getSqlite(pContext);
    }

    @Override
    public void OnError(String errorMessage) {

    }

    /**
     * Insert Update if not exist or update
     */
    public void insertOrUpdate(Update pUpdate) {
        // Existence is tested by loading the whole row; getUpdateById also returns null when its
        // query fails, and in that case an insert is attempted.
        Update mUpdate = getUpdateById(pUpdate.id);
        if (mUpdate == null)
            insert(pUpdate);
        else
            update(pUpdate);
    }

    /**
     * This method used to insert application update through manual insertion
     */
    public void insert(String pDescription) {
        Update updateHistory = new Update();
        // A fresh id from YELTools and the current time as creation date let callers log an entry
        // from just its text.
        updateHistory.id = YELTools.GenerateUniqueUID();
        updateHistory.description = pDescription;
        updateHistory.dateCreated = new Date();

        insert(updateHistory);
    }


    public void insert(Update pUpdate) {
        SQLiteDatabase db = mSQLTransaction.getWritableDatabase();
        ContentValues newUpdate = YELUtilsSQLite.constructContentValues(Update.class, pUpdate);

        // Drops the serialVersionUID constant that the field-based conversion can pick up, so it
        // is not written as a column.
        if (newUpdate.containsKey("serialVersionUID"))
            newUpdate.remove("serialVersionUID");

        try {
            db.insert("UpdateHistory", null, newUpdate);
        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (db != null)
                db.close();
        }
    }


    public void update(Update pUpdate) {
        String selection = "id = ?";
        // Matching is by id only; an id with no row changes nothing.
        String[] selectionArgs = {pUpdate.id};

        SQLiteDatabase db = mSQLTransaction.getWritableDatabase();
        ContentValues newUpdate = YELUtilsSQLite.constructContentValues(Update.class, pUpdate);

        if (newUpdate.containsKey("serialVersionUID"))
            newUpdate.remove("serialVersionUID");

        try {
            db.update("UpdateHistory", newUpdate, selection, selectionArgs);
        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (db != null)
                db.close();
        }
    }

    public void removeOlderThan(int days) {

        SQLiteDatabase db = mSQLTransaction.getWritableDatabase();
        try {
            // The day count is joined into the SQL text, so days = 7 produces "date('now','-7
            // day')", a 'YYYY-MM-DD' value computed by SQLite; rows whose dateCreated compares at
            // or below it under SQLite ordering are deleted.
            db.delete("UpdateHistory", "dateCreated <= date('now','-" + days + " day')", null);
        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (db != null)
                db.close();
        }

    }


    public ArrayList<Update> getTodaysUpdate() {
        Calendar mCurrentCalendar = Calendar.getInstance();
        mCurrentCalendar.setTime(new Date());

        int pYear = mCurrentCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, while strftime('%m') gives 01 to 12, so 1 is added; the
        // CAST turns text like "03" into 3 so it equals the Java value.
        int pMonth = mCurrentCalendar.get(Calendar.MONTH) + 1;
        int pDay = mCurrentCalendar.get(Calendar.DAY_OF_MONTH);


        String query = " SELECT";
        query += " *";
        query += " FROM UpdateHistory";

        // A dateCreated value that strftime cannot read as a date yields NULL, and such rows never
        // match.
        query += " WHERE CAST(strftime('%d', dateCreated) as INTEGER) = " + pDay + " ";
        query += " AND CAST(strftime('%Y', dateCreated) as INTEGER) = " + pYear + " ";
        query += " AND CAST(strftime('%m', dateCreated) as INTEGER) = " + pMonth + " ";
        // Newest entries come first in the returned list.
        query += " ORDER BY dateCreated DESC";


        ArrayList<Update> result = new ArrayList<Update>();

        Cursor cursor = null;
        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        String[] projection = null;

        try {
            projection = YELUtilsSQLite.createProjection(Update.class);
            cursor = db.rawQuery(query, null);

            // Each row becomes one Update; with no rows or on an error the result is an empty
            // list, never null.
            if (cursor.moveToFirst()) {
                do {
                    //Process Result
                    Update model = (Update) YELUtilsSQLite.processResult(Update.class, cursor, projection);
                    result.add(model);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();

            if (db != null)
                db.close();
        }
        return result;
    }

    public Update getUpdateById(String pId) {

        String query = " SELECT";
        query += " *";
        query += " FROM UpdateHistory";
        query += " WHERE";
        query += " id = ?";

        Update model = null;

        Cursor cursor = null;
        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        String[] projection = null;

        try {
            projection = YELUtilsSQLite.createProjection(Update.class);
            // The id is bound as a query argument, not joined into the SQL text.
            cursor = db.rawQuery(query, new String[]{pId});

            // Only the first matching row is mapped; null means no match or a failed query.
            if (cursor.moveToFirst()) {
                //Process Result
                model = (Update) YELUtilsSQLite.processResult(Update.class, cursor, projection);
            }

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();

            if (db != null)
                db.close();
        }
        return model;
    }

}
