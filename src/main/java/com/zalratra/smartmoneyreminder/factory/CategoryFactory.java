/*
 * Keeps payable and receivable categories in the Category SQLite table and attaches each one's
 * paid total from the application's payment data access. init seeds both category types once,
 * reading the current rows through getCategories and writing through insert; insertOrUpdate and
 * upgrade choose between update and insert with isExists. Every method opens its own database
 * handle from the application-supplied helper and closes it in a finally block, so calls can be
 * made in any order. Errors are caught and passed to OnError, which does nothing, so failures
 * surface only as empty lists, null, false or a skipped write.
 */
package com.zalratra.smartmoneyreminder.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.contract.CategoryContract;
import com.zalratra.smartmoneyreminder.interfaces.CategoryResponse;
import com.zalratra.smartmoneyreminder.model.Category;
import com.zalratra.yellibbaselibrary.YELTools;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.util.ArrayList;

public class CategoryFactory extends CategoryContract implements CategoryResponse
{
    /**
     * Database helper obtained from the application object; each method below opens a fresh handle
     * from it and closes it before returning.
     */
    private YELUtilsSQLite mSQLTransaction;
    private Context context;
    /**
     * Cached application object, used both for the helper and for the payment data access that
     * fills totalPaid.
     */
    private SmartMoneyReminderApplication app;

    public CategoryFactory(Context context)
    {
        this.context = context;
        // The cast assumes the application class is SmartMoneyReminderApplication; otherwise
        // construction throws ClassCastException.
        this.app = (SmartMoneyReminderApplication) context.getApplicationContext();
        this.mSQLTransaction = app.getSqlite(context);
    }

    /**
     * Builds an unsaved Category for seeding; totalPaid is not set here.
     */
    private Category toCategory(String id, String type, String description, String color)
    {
        Category category = new Category();
        category.id = id;
        category.description = description;
        category.color = color;
        category.type = type;
        return category;
    }

    /**
     * Seeds default categories for the payable and receivable account types, each only when that
     * type has no rows yet, so calling it again after a successful first run inserts nothing. The
     * check is per type: if one type's rows are all removed, calling init restores just that
     * type's set.
     */
    public void init()
    {
        String type = context.getResources().getString(R.string.AccountType_Payables);
        // getCategories also fetches a paid total for every row; only the size is used here.
        ArrayList<Category> list = getCategories(type);
        // A size check is enough because getCategories never returns null.
        if(list.size() == 0)
        {
            // Twenty-four named payable categories follow, each with a fresh unique id, a
            // description read from string resources and a fixed hex colour.
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Accommodation), "#F22E17"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Child_support), "#8C3DF8"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Credit_cards), "#80FF00"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Donations), "#FF00FF"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Entertainment), "#8000FF"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Food), "#F34160"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Groceries), "#F53FF1"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Household), "#FFFF80"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Insurance), "#3C62F9"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Investments), "#39C6FB"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Medicare), "#38FCC1"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Personal_Care), "#37FD5A"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Pets), "#A9FD37"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Self_Improvement), "#E9FD37"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Tax), "#FCBC38"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Transportation), "#FD8237"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Sports_Recreation), "#FD4637"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Utilities), "#E41B39"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Vacation), "#0089A0"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Mortgage), "#F156E1"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Rentals), "#F3BC29"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Loan), "#1891BE"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Income), "#A9FD37"));
            insert(toCategory(YELTools.GenerateUniqueUID(), type,context.getResources().getString(R.string.str_class_databases_Interests), "#B916E9"));
            // Unlike the generated ids, the catch-all uses the fixed id "-1" and a literal
            // description that is not read from resources; the receivable catch-all below uses
            // "-2", so the two never collide.
            insert(toCategory("-1", type, "Others", "#1ff21f"));
        }

        String typeReceivables = context.getResources().getString(R.string.AccountType_Receivable);
        ArrayList<Category> listReceivables = getCategories(typeReceivables);
        if(listReceivables.size() == 0)
        {
            // Seven named receivable categories, built the same way as the payable set above.
            insert(toCategory(YELTools.GenerateUniqueUID(), typeReceivables,context.getResources().getString(R.string.str_class_databases_receivable_Salary), "#F22E17"));
            insert(toCategory(YELTools.GenerateUniqueUID(), typeReceivables,context.getResources().getString(R.string.str_class_databases_receivable_Income), "#8C3DF8"));
            insert(toCategory(YELTools.GenerateUniqueUID(), typeReceivables,context.getResources().getString(R.string.str_class_databases_receivable_Business), "#80FF00"));
            insert(toCategory(YELTools.GenerateUniqueUID(), typeReceivables,context.getResources().getString(R.string.str_class_databases_receivable_Loan), "#8000FF"));
            insert(toCategory(YELTools.GenerateUniqueUID(), typeReceivables,context.getResources().getString(R.string.str_class_databases_receivable_Interest), "#F34160"));
            insert(toCategory(YELTools.GenerateUniqueUID(), typeReceivables,context.getResources().getString(R.string.str_class_databases_receivable_Tax_Return), "#F53FF1"));
            insert(toCategory(YELTools.GenerateUniqueUID(), typeReceivables,context.getResources().getString(R.string.str_class_databases_receivable_Refunds), "#FFFF80"));
            insert(toCategory("-2", typeReceivables, "Others", "#1ff21f"));
        }
    }

    /**
     * Deletes the row with this id; only the Category table is touched, and an unknown id deletes
     * nothing without raising an error.
     */
    public void removeByCategoryId(String id)
    {
        SQLiteDatabase mDatabase = mSQLTransaction.getWritableDatabase();
        try {
            mDatabase.delete("Category", "id = ?", new String[]{id});
        }catch(Exception ex)
        {
            OnError(ex.getMessage());
        }finally
        {
            if(mDatabase != null) mDatabase.close();
        }
    }

    /**
     * Returns the category with this id, or null when no row matches or the query fails before a
     * row is read.
     */
    public Category getCategoryById(String id)
    {
        String query = " SELECT";
        query += " *";
        query += " FROM Category";
        query += " WHERE";
        query += " id = ?";


        Cursor cursor = null;
        Category category = null;
        SQLiteDatabase mDatabase = mSQLTransaction.getReadableDatabase();
        try
        {
            cursor = mDatabase.rawQuery(query, new String[]{id});
            if(cursor.moveToFirst())
            {
                category = new Category();
                category.id = cursor.getString(cursor.getColumnIndex("id"));
                category.description = cursor.getString(cursor.getColumnIndex("description"));
                category.type = cursor.getString(cursor.getColumnIndex("type"));
                category.color = cursor.getString(cursor.getColumnIndex("color"));
                // The paid total comes from a separate payment lookup on the application's data
                // access, not from this query.
                category.totalPaid = app.getPaymentDataAccess(context.getApplicationContext()).getTotalPaymentByCategoryId(category.id);
            }
        }catch(Exception ex)
        {
            OnError(ex.getMessage());
        }finally
        {
            if(cursor != null) cursor.close();
            if(mDatabase != null) mDatabase.close();
        }

        return category;
    }

    /**
     * Lists categories sorted by description; a null type skips the WHERE clause and returns every
     * type, otherwise rows must match the type exactly. On an error it returns the rows read so
     * far, possibly an empty list, and never null.
     */
    public ArrayList<Category> getCategories(String type)
    {
        String query = " SELECT";
        query += " *";
        query += " FROM Category";
        String[] selectionArgs = null;
        if(type != null)
        {
            query += " WHERE";
            query += " type = ?";
            selectionArgs = new String[]{type};
        }
        // Plain ASC uses SQLite's default binary collation, so "Others" sorts among the other
        // descriptions rather than last, and uppercase letters come before lowercase ones.
        query += " ORDER BY description ASC";


        ArrayList<Category> categoryArrayList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase mDatabase = mSQLTransaction.getReadableDatabase();
        try
        {
            cursor = mDatabase.rawQuery(query, selectionArgs);
            if(cursor.moveToFirst())
            {
                do
                {
                    Category category = new Category();
                    category.id = cursor.getString(cursor.getColumnIndex("id"));
                    category.description = cursor.getString(cursor.getColumnIndex("description"));
                    category.type = cursor.getString(cursor.getColumnIndex("type"));
                    category.color = cursor.getString(cursor.getColumnIndex("color"));
                    // One extra payment lookup per row, so listing 25 categories makes 25 further
                    // calls.
                    category.totalPaid = app.getPaymentDataAccess(context.getApplicationContext()).getTotalPaymentByCategoryId(category.id);
                    categoryArrayList.add(category);

                }while(cursor.moveToNext());
            }
        }catch(Exception ex)
        {
            OnError(ex.getMessage());
        }finally
        {
            if(cursor != null) cursor.close();
            if(mDatabase != null) mDatabase.close();
        }

        return categoryArrayList;
    }

    /**
     * Returns the same rows in the same order as getCategories. month does not filter which
     * categories appear; it only selects the period passed to getTotalPaymentByCategoryAndMonthId,
     * so a category with no payments that month is still listed, with whatever total that method
     * returns for it.
     */
    public ArrayList<Category> getCategoriesByMonth(String type, int month)
    {
        String query = " SELECT";
        query += " *";
        query += " FROM Category";
        String[] selectionArgs = null;
        if(type != null)
        {
            query += " WHERE";
            query += " type = ?";
            selectionArgs = new String[]{type};
        }
        query += " ORDER BY description ASC";


        ArrayList<Category> categoryArrayList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase mDatabase = mSQLTransaction.getReadableDatabase();
        try
        {
            cursor = mDatabase.rawQuery(query, selectionArgs);
            if(cursor.moveToFirst())
            {
                do
                {
                    Category category = new Category();
                    category.id = cursor.getString(cursor.getColumnIndex("id"));
                    category.description = cursor.getString(cursor.getColumnIndex("description"));
                    category.type = cursor.getString(cursor.getColumnIndex("type"));
                    category.color = cursor.getString(cursor.getColumnIndex("color"));
                    category.totalPaid = app.getPaymentDataAccess(context.getApplicationContext()).getTotalPaymentByCategoryAndMonthId(category.id, month);
                    categoryArrayList.add(category);

                }while(cursor.moveToNext());
            }
        }catch(Exception ex)
        {
            OnError(ex.getMessage());
        }finally
        {
            if(cursor != null) cursor.close();
            if(mDatabase != null) mDatabase.close();
        }

        return categoryArrayList;
    }


    /**
     * Writes a new row from the Category's fields. SQLiteDatabase.insert returns -1 on a
     * constraint failure instead of throwing, and that value is discarded, so such failures do not
     * even reach OnError.
     */
    public void insert(Category category)
    {
        // Opened before the try block, so a failure to open the database propagates to the caller
        // instead of reaching OnError.
        SQLiteDatabase mDatabase = mSQLTransaction.getWritableDatabase();
        // the serialization field is not a table column
        ContentValues initialValues = YELUtilsSQLite.constructContentValues(Category.class, category);
        if(initialValues.containsKey("serialVersionUID"))
            initialValues.remove("serialVersionUID");
        try
        {
            mDatabase.insert("Category", null, initialValues);
        }catch(Exception ex)
        {
            OnError(ex.getMessage());
        } finally
        {
            if(mDatabase != null) mDatabase.close();
        }
    }

    /**
     * Overwrites every column of the row whose id equals category.id; if no row matches, nothing
     * is written and no error is raised.
     */
    public void update(Category category)
    {
        String where = "id = ?";
        String[] selectionArgs = {category.id};
        SQLiteDatabase mDatabase = mSQLTransaction.getWritableDatabase();
        ContentValues initialValues = YELUtilsSQLite.constructContentValues(Category.class,category);
        if(initialValues.containsKey("serialVersionUID"))
            initialValues.remove("serialVersionUID");

        try
        {
            mDatabase.update("Category", initialValues, where, selectionArgs);
        }catch(Exception ex)
        {
            OnError(ex.getMessage());
        } finally
        {
            if(mDatabase != null) mDatabase.close();
        }
    }

    /**
     * Routes on an id check made in a separate database session; isExists returns false on a query
     * error, so an error there leads to an insert attempt.
     */
    public void insertOrUpdate(Category category)
    {
        if(isExists(category.id))
            update(category);
        else
            insert(category);
    }

    /**
     * Reports whether any Category row has this id, by counting the matching rows.
     */
    public boolean isExists(String categoryID)
    {
        boolean isExists = false;
        String selection = "id = ?";
        String[] selectionArgs = {categoryID};
        Cursor mCursor = null;
        SQLiteDatabase mDatabase = mSQLTransaction.getWritableDatabase();

        try
        {
            mCursor = mDatabase.query("Category", null, selection, selectionArgs, null, null, null);
            // Tests for a count above zero rather than exactly one, so duplicate ids still count
            // as present.
            isExists = mCursor.getCount() > 0;
        }catch(Exception ex)
        {
            OnError(ex.getMessage());
        }finally
        {
            if(mCursor != null) mCursor.close();
            if(mDatabase != null) mDatabase.close();
        }

        return isExists;
    }

    /**
     * Deletes all Category rows; a later init call then reseeds both default sets.
     */
    public void empty()
    {
        SQLiteDatabase mDatabase = mSQLTransaction.getWritableDatabase();
        try {
            mDatabase.delete("Category", null, null);
        }catch(Exception ex)
        {
            OnError(ex.getMessage());
        }finally
        {
            if(mDatabase != null) mDatabase.close();
        }
    }

    /**
     * Applies insertOrUpdate to each item in list order and returns true once all are processed.
     * Because insert, update and isExists catch their own query errors, a failed write still
     * yields true. false comes only from exceptions escaping them, such as a null list or a
     * database that cannot be opened, and items processed before that point stay written.
     */
    public boolean upgrade(ArrayList<Category> list)
    {
        boolean isResult;
        try
        {
            for (int i = 0; i < list.size(); i++)
                insertOrUpdate(list.get(i));
            isResult = true;
        } catch (Exception ex) {
            isResult = false;
        }
        return isResult;
    }

    /**
     * Empty, so every error routed here from the methods above is discarded.
     */
    @Override
    public void OnError(String errorMessage) {

    }
}
