/*
 * Stores and reads Notification rows in the local SQLite database through the shared
 * YELUtilsSQLite helper that the application object hands out. Insert and update turn a
 * Notification into ContentValues by reflection, while getNotifications turns each row back into a
 * Notification using a projection built from the same class. Every method opens its own database
 * handle and closes it in finally, so no connection is held between calls. Exceptions go to
 * OnError, which does nothing, so callers only see an unchanged table, false or an empty list.
 */
package com.zalratra.smartmoneyreminder.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.contract.NotificationContract;
import com.zalratra.smartmoneyreminder.interfaces.NotificationResponse;
import com.zalratra.smartmoneyreminder.model.Notification;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.util.ArrayList;

public class NotificationFactory extends NotificationContract implements NotificationResponse {
    private YELUtilsSQLite mSQLTransaction;
    private Context context;

    public NotificationFactory(Context context) {
        this.context = context;
        // The cast requires the application class to be SmartMoneyReminderApplication; any other
        // application object throws ClassCastException here, before any database work.
        mSQLTransaction = ((SmartMoneyReminderApplication) context.getApplicationContext()).getSqlite(context);
    }

    public void insert(Notification notification) {
        SQLiteDatabase database = mSQLTransaction.getWritableDatabase();
        // The values are derived from the model's fields, so any field on Notification becomes a
        // column to write.
        ContentValues values = YELUtilsSQLite.constructContentValues(Notification.class, notification);

        // serialVersionUID is a field, not a table column, so it is dropped here or the insert
        // would name a column the table does not have.
        if (values.containsKey("serialVersionUID")) {
            values.remove("serialVersionUID");
        }

        try {
            if (values.containsKey("serialVersionUID")) {
                values.remove("serialVersionUID");
            }

            database.insert("Notification", null, values);
        } catch (Exception ex) {
            OnError(ex.getMessage());
        } finally {
            // Closing after every call means each method works on a fresh handle from the helper.
            if (database != null) {
                database.close();
            }
        }
    }

    public void update(Notification notification) {
        String selection = "id = ?";
        // The numeric id is sent as a bound string argument; if no row has that id, update changes
        // nothing and reports nothing.
        String[] selectionArgs = {String.valueOf(notification.id)};

        SQLiteDatabase database = mSQLTransaction.getWritableDatabase();
        ContentValues values = YELUtilsSQLite.constructContentValues(Notification.class, notification);

        if (values.containsKey("serialVersionUID")) {
            values.remove("serialVersionUID");
        }

        try {

            if (values.containsKey("serialVersionUID")) {
                values.remove("serialVersionUID");
            }

            database.update("Notification", values, selection, selectionArgs);
        } catch (Exception ex) {
            OnError(ex.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    public void empty() {
        SQLiteDatabase database = mSQLTransaction.getWritableDatabase();

        try {
            // A null where clause deletes every row in the table.
            database.delete("Notification", null, null);
        } catch (Exception ex) {
            OnError(ex.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    public boolean removeByNotificationId(int notificationID) {
        int rowsDeleted = 0;
        SQLiteDatabase database = mSQLTransaction.getWritableDatabase();

        try {
            rowsDeleted = database.delete("Notification", "id = '" + String.valueOf(notificationID) + "'", null);

        } catch (Exception ex) {
            OnError(ex.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }

        // rowsDeleted stays 0 when the delete throws, so an error and a missing id both return
        // false.
        return rowsDeleted > 0;
    }

    public ArrayList<Notification> getNotifications() {
        String mSQL = " SELECT";
        mSQL += " *";
        mSQL += " FROM Notification";


        ArrayList<Notification> listData = new ArrayList<>();
        SQLiteDatabase database = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            // The projection lists the model's column names; processResult uses it to copy each
            // cursor column into the matching field.
            String projection[] = YELUtilsSQLite.createProjection(Notification.class);
            cursor = database.rawQuery(mSQL, null);

            // moveToFirst is false on an empty table, so the list comes back empty, never null.
            if (cursor.moveToFirst()) {
                do {
                    Notification d = (Notification) YELUtilsSQLite.processResult(Notification.class, cursor, projection);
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
     * Errors are swallowed here, which is why every method above falls back to its default result.
     */
    @Override
    public void OnError(String errorMessage) {

    }
}
