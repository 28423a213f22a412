/*
 * Stores Account records in the Account SQLite table through the database helper the application
 * object supplies. insertOrUpdate looks the account up by id with getAccountById and then calls
 * insert or update. Each of these methods opens its own database handle and closes it in a finally
 * block before returning. Errors are caught and handed to OnError, which does nothing here, so
 * callers see only a missing row or a null result.
 */
package com.zalratra.smartmoneyreminder.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.contract.AccountContract;
import com.zalratra.smartmoneyreminder.interfaces.AccountResponse;
import com.zalratra.smartmoneyreminder.model.Account;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

public class AccountFactory extends AccountContract implements AccountResponse
{
    private YELUtilsSQLite mSQLTransaction;
    private Context context;

    public AccountFactory(Context context)
    {
        this.context = context;
        // Assumes the application context is a SmartMoneyReminderApplication; any other
        // Application type makes construction throw ClassCastException.
        this.mSQLTransaction = ((SmartMoneyReminderApplication)context.getApplicationContext()).getSqlite(context);
    }

    public void insertOrUpdate(Account account)
    {
        // getAccountById also returns null when its query fails, so a read error leads to an
        // insert attempt.
        Account mAccount = getAccountById(account.id);
        if(mAccount == null)
            insert(account);
        else
            update(account);
    }

    public void insert(Account account)
    {
        SQLiteDatabase mDatabase = mSQLTransaction.getWritableDatabase();
        // the serialization field is not a table column
        ContentValues initialValues = YELUtilsSQLite.constructContentValues(Account.class, account);
        if(initialValues.containsKey("serialVersionUID"))
            initialValues.remove("serialVersionUID");
        try
        {
            // SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, and
            // the result is discarded, so such a failure never reaches OnError.
            mDatabase.insert("Account", null, initialValues);
        }catch(Exception ex)
        {
            OnError(ex.getMessage());
        } finally
        {
            if(mDatabase != null) mDatabase.close();
        }
    }

    public void update(Account account)
    {
        String where = "id = ?";
        // The row is matched on account.id and every field, id included, is rewritten; an id with
        // no row leaves the table unchanged.
        String[] selectionArgs = {account.id};
        SQLiteDatabase mDatabase = mSQLTransaction.getWritableDatabase();
        ContentValues initialValues = YELUtilsSQLite.constructContentValues(Account.class,account);
        if(initialValues.containsKey("serialVersionUID"))
            initialValues.remove("serialVersionUID");

        try
        {
            mDatabase.update("Account", initialValues, where, selectionArgs);
        }catch(Exception ex)
        {
            OnError(ex.getMessage());
        } finally
        {
            if(mDatabase != null) mDatabase.close();
        }
    }

    public Account getAccountById(String id)
    {
        String query = " SELECT";
        query += " *";
        query += " FROM Account";
        query += " WHERE";
        query += " id = ?";

        Account result = null;
        SQLiteDatabase mDatabase = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try
        {
            String[] projection = YELUtilsSQLite.createProjection(Account.class);
            cursor = mDatabase.rawQuery(query, new String[]{id});
            // Only the first matching row is converted; with no match, result stays null.
            if(cursor.moveToFirst())
                result = (Account)YELUtilsSQLite.processResult(Account.class, cursor, projection);
        }catch(Exception ex)
        {
            OnError(ex.getMessage());
        }finally
        {
            if(cursor != null) cursor.close();
            if(mDatabase != null) mDatabase.close();
        }

        return result;
    }

    /**
     * Empty, so every error routed here from the methods above is discarded.
     */
    @Override
    public void OnError(String errorMessage) {

    }
}
