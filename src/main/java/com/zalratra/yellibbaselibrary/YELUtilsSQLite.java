/*
 * Wraps an Android SQLiteOpenHelper so a database is declared either as a list of Table
 * descriptions or as one raw CREATE statement, and adds reflection helpers that move plain objects
 * into and out of rows. Each constructor stores its settings and then opens a writable database,
 * which lets the helper run onCreate or onUpgrade against those settings. Table, Field and
 * FieldProperty describe columns, and GenerateCreateTable turns one Table into CREATE TABLE IF NOT
 * EXISTS text. constructContentValues, createProjection and processResult map object fields to
 * columns by name, using the date formatters below for Date fields.
 */
package com.zalratra.yellibbaselibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class YELUtilsSQLite extends SQLiteOpenHelper {

    /**
     * Handle opened by the constructor and replaced by the one passed to onCreate; DropTable runs
     * its SQL through it.
     */
    SQLiteDatabase mSQLiteDatabase;
    /**
     * When null, onCreate runs mCreateStatement instead of generating one statement per table.
     */
    ArrayList<Table> mTables;
    Context mContext;
    String mDatabaseName;
    int mVersion;
    /**
     * Only read by onCreate when mTables is null; the table-list constructor leaves it empty.
     */
    String mCreateStatement;
    OnUpgradeResponse mOnUpgradeResponse;

    public YELUtilsSQLite(Context pContext, String pDatabaseName,
                          ArrayList<Table> pTables, int pVersion, OnUpgradeResponse pOnUpgradeResponse) {
        super(pContext, pDatabaseName, null, pVersion);
        mContext = pContext;
        mDatabaseName = pDatabaseName;
        this.mVersion = pVersion;
        mTables = pTables;
        mOnUpgradeResponse = pOnUpgradeResponse;

        mCreateStatement = "";

        // Must come after every field assignment: opening the database can call onCreate or
        // onUpgrade right here, and both read mTables and mCreateStatement.
        mSQLiteDatabase = this.getWritableDatabase();

    }

    public YELUtilsSQLite(Context pContext, String pDatabaseName,
                          String pCreateStatement, int pVersion, OnUpgradeResponse pOnUpgradeResponse) {
        super(pContext, pDatabaseName, null, pVersion);
        mContext = pContext;
        mDatabaseName = pDatabaseName;
        this.mVersion = pVersion;
        mTables = null;
        mOnUpgradeResponse = pOnUpgradeResponse;

        mCreateStatement = pCreateStatement;

        mSQLiteDatabase = this.getWritableDatabase();

    }

    /**
     * Runs once for a new database file, and again from onUpgrade; each table is created in its
     * own try, so one bad table is logged and the rest are still created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        mSQLiteDatabase = db;

        if (mTables != null) {
            for (int lFor = 0; lFor < mTables.size(); lFor++) {
                try {
                    db.execSQL(GenerateCreateTable(lFor));

                    Log.d("SFUtilsSQLite", "DB table created:" + mTables.get(lFor).getTableName());

                } catch (SQLiteException ex) {
                    Log.e(ex.getClass().getName().toString(), ex.getMessage().toString());
                }
            }
        }
        else {
            // Unlike the table loop, a failure here is not caught and propagates out of the open
            // call.
            db.execSQL(mCreateStatement);
        }
    }

    /**
     * Reruns creation instead of migrating: CREATE TABLE IF NOT EXISTS leaves existing tables and
     * their rows unchanged and adds only tables that are missing, after which the optional
     * callback handles any other change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
        if (mOnUpgradeResponse != null) mOnUpgradeResponse.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Column list for one table; the list is public and setFields replaces it rather than copying
     * it.
     */
    public static class Table {

        public ArrayList<Field> mFields;
        public String mTableName;

        public Table(String pTableName) {
            mFields = new ArrayList<Field>();
            mTableName = pTableName;
        }

        public void setFields(ArrayList<Field> pFields) {
            mFields = pFields;
        }

        public void add(Field pField) {
            mFields.add(pField);
        }

        public Field get(int pIndex) {
            return mFields.get(pIndex);
        }

        public void remove(int pIndex) {
            mFields.remove(pIndex);
        }

        public int size() {
            return mFields.size();
        }

        public String getTableName() {
            return mTableName;
        }

        public void setTableName(String pTableName) {
            mTableName = pTableName;
        }
    }

    public enum FieldType {
        CHAR, TEXT, NUMERIC,
        INTEGER, TINYINT, SMALLINT, BIGINT,
        REAL, BLOB, DATETIME, DATE, BOOLEAN
    }

    /**
     * A size above zero only affects CHAR columns, which become CHAR(size) in GenerateCreateTable.
     */
    public static class Field {

        String mFieldName;
        FieldType mFieldType;
        int mFieldSize;
        FieldProperty mFieldProperty;

        public Field(String pFieldName, FieldType pFieldType,
                     FieldProperty pFieldProperty) {
            mFieldName = pFieldName;
            mFieldType = pFieldType;
            mFieldSize = 0;
            mFieldProperty = pFieldProperty;
        }

        public Field(String pFieldName, FieldType pFieldType, int pFieldSize,
                     FieldProperty pFieldProperty) {
            mFieldName = pFieldName;
            mFieldType = pFieldType;
            mFieldSize = pFieldSize;
            mFieldProperty = pFieldProperty;
        }

        /**
         * Maps the enum to the type keyword written into CREATE TABLE; every current FieldType
         * constant has its own case, so the STRING fallback only applies to a constant that lacks
         * one.
         */
        public String getFieldType() {

            String lFieldType = "STRING";

            switch (mFieldType) {
                case CHAR:
                    lFieldType = "CHAR";
                    break;
                case TEXT:
                    lFieldType = "TEXT";
                    break;
                case NUMERIC:
                    lFieldType = "NUMERIC";
                    break;
                case INTEGER:
                    lFieldType = "INTEGER";
                    break;
                case REAL:
                    lFieldType = "REAL";
                    break;
                case BLOB:
                    lFieldType = "BLOB";
                    break;
                case DATETIME:
                    lFieldType = "DATETIME";
                    break;
                case BOOLEAN:
                    lFieldType = "BOOLEAN";
                    break;
                case DATE:
                    lFieldType = "DATE";
                    break;
                case TINYINT:
                    lFieldType = "TINYINT";
                    break;
                case SMALLINT:
                    lFieldType = "SMALLINT";
                    break;
                case BIGINT:
                    lFieldType = "BIGINT";
                    break;
                default:
                    lFieldType = "STRING";
                    break;

            }

            return lFieldType;
        }

        /**
         * These three read from the FieldProperty given to the constructor, so a Field built with
         * a null property throws here.
         */
        public boolean isNull() {
            return mFieldProperty.mIsNull;
        }

        public boolean isAutoIncrement() {
            return mFieldProperty.mIsAutoIncrement;
        }

        public boolean isPrimaryKey() {
            return mFieldProperty.mIsPrimaryKey;
        }
    }

    public static class FieldProperty {

        public boolean mIsNull;
        public boolean mIsAutoIncrement;
        public boolean mIsPrimaryKey;

        public FieldProperty(boolean pIsNull, boolean pIsAutoIncrement,
                             boolean pIsPrimaryKey) {
            mIsNull = pIsNull;
            mIsAutoIncrement = pIsAutoIncrement;
            mIsPrimaryKey = pIsPrimaryKey;
        }

        /**
         * All flags off: a nullable, non-key column with no autoincrement.
         */
        public FieldProperty() {
            mIsNull = false;
            mIsAutoIncrement = false;
            mIsPrimaryKey = false;
        }
    }

    public interface OnUpgradeResponse {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    /**
     * Appends to the table at pIndex, so it needs a list from the table-list constructor and a
     * valid index; mTables is null under the create-statement constructor.
     */
    private void AddField(int pIndex, String pFieldName, FieldType pFieldType,
                          FieldProperty pFieldProperty) {
        mTables.get(pIndex).add(new Field(pFieldName, pFieldType, pFieldProperty));
    }

    private void AddField(int pIndex, String pFieldName, FieldType pFieldType,
                          int pFieldSize, FieldProperty pFieldProperty) {
        mTables.get(pIndex).add(
                new Field(pFieldName, pFieldType, pFieldSize, pFieldProperty));
    }

    /**
     * Builds insert or update values from every declared field of tClass, keyed by field name;
     * fields of types not checked below are left out.
     */
    public static ContentValues constructContentValues(Class tClass,
                                                       Object item) {
        ContentValues insertValues = new ContentValues();

        // A field that reflection cannot read throws IllegalAccessException, which is printed and
        // that field skipped while the loop continues.
        for (java.lang.reflect.Field field : tClass.getDeclaredFields()) {
            try {
                Object value = field.get(item);

                // Class.toString gives a bare name such as int for primitives but prefixes class
                // for reference types, hence equals for primitives and contains for the wrapper
                // and Date names.
                String typeName = field.getType().toString();

                // Transient fields are never written to the ContentValues.
                if((field.getModifiers() & java.lang.reflect.Modifier.TRANSIENT) != java.lang.reflect.Modifier.TRANSIENT){
                    // not transient

                    if (typeName.contains(String.class.getName())) {
                        // Field.get boxes primitive values, so casting to the wrapper works for an
                        // int field as well as an Integer one.
                        insertValues.put(field.getName(), (String) value);
                    } else if (typeName.equals(double.class.getName())
                            || typeName.contains(Double.class.getName())) {
                        insertValues.put(field.getName(), (Double) value);
                    } else if (typeName.equals(int.class.getName())
                            || typeName.contains(Integer.class.getName())) {
                        insertValues.put(field.getName(), (Integer) value);
                    } else if (typeName.equals(boolean.class.getName())
                            || typeName.contains(Boolean.class.getName())) {
                        insertValues.put(field.getName(), (Boolean) value);
                    } else if (typeName.equals(long.class.getName())
                            || typeName.contains(Long.class.getName())) {
                        insertValues.put(field.getName(), (Long) value);
                    } else if (typeName.equals(float.class.getName())
                            || typeName.contains(Float.class.getName())) {
                        insertValues.put(field.getName(), (Float) value);
                    }
                    else if (typeName.equals(Date.class.getName()) || typeName.contains(Date.class.getName()))
                    {
                        // Dates are stored as "yyyy-MM-dd HH:mm:ss" text in the default time zone,
                        // the same pattern SQLiteDateTimeToDate parses; a null date is stored as NULL.
                        insertValues.put(field.getName(),value == null ? null : DateToSQLiteDateTimeString((Date)value));
                    }

                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

        return insertValues;
    }

    /**
     * Builds a new tClass through its no-argument constructor and fills it from the cursor's
     * current row, so the caller must have moved the cursor onto a row first.
     */
    public static Object processResult(Class tClass, Cursor cursor, String[] projection) {

        try {

            // If instantiation fails, the exception is printed and the method returns null rather
            // than a partly filled object.
            Object obj = tClass.newInstance();

            for (String projName : projection) {

                java.lang.reflect.Field jField = null;
                try {
                    // getField finds only public fields; a projection name with no public field
                    // throws NoSuchFieldException, which is printed and that name skipped.
                    jField = tClass.getField(projName);

                    String typeName = jField.getType().toString();
                    // Returns -1 for a column absent from the cursor, which leaves that field at
                    // its default.
                    int col_index = cursor.getColumnIndex(projName);
                    // Numbers and booleans are set boxed, which fills both primitive and wrapper
                    // fields.

                    if (col_index >= 0) {

                        if (typeName.contains(String.class.getName()))
                        {
                            jField.set(obj,cursor.getString(col_index));
                        }
                        else if(typeName.equals(double.class.getName())
                                || typeName.contains(Double.class.getName()))
                        {
                            jField.set(obj, cursor.getDouble(col_index));
                        }
                        else if(typeName.equals(int.class.getName())
                                || typeName.contains(Integer.class.getName()))
                        {
                            jField.set(obj, cursor.getInt(col_index));
                        }
                        else if(typeName.equals(boolean.class.getName())
                                || typeName.contains(Boolean.class.getName()))
                        {
                            // Booleans are read as integers: a stored 1 gives true and any other
                            // number, such as 0 or 2, gives false.
                            jField.set(obj, cursor.getInt(col_index) == 1);
                        }
                        else if(typeName.equals(long.class.getName())
                                || typeName.contains(Long.class.getName()))
                        {
                            jField.set(obj, cursor.getLong(col_index));
                        }
                        else if(typeName.equals(float.class.getName())
                                || typeName.contains(Float.class.getName()))
                        {
                            jField.set(obj, cursor.getFloat(col_index));
                        }
                        else if(typeName.equals(Date.class.getName()) || typeName.contains(Date.class.getName()))
                        {
                            // A NULL column yields null here and the field gets the current time;
                            // an unparseable string also ends up as the current time through
                            // SQLiteDateTimeToDate.
                            String tmp = cursor.getString(col_index);

                            if (tmp != null)
                            {
                                Date dt = SQLiteDateTimeToDate(tmp);
                                jField.set(obj, dt);
                            }
                            else
                            {
                                jField.set(obj,new Date());
                            }
                        }
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
            return obj;

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists every declared field name, including private and transient ones, in the order
     * getDeclaredFields returns; processResult silently skips those that are not public.
     */
    public static String[] createProjection( Class tClass )
    {
        String[] projections = new String[tClass.getDeclaredFields().length];
        java.lang.reflect.Field[] f = tClass.getDeclaredFields();
        int index = 0;
        for( java.lang.reflect.Field fdl: f )
        {
            String name = fdl.getName().toString();
            projections[index++] = name;
        }
        return projections;

    }
    /**
     * Digits are not pattern letters in SimpleDateFormat, so 00:00:00 is printed literally: any
     * time of day becomes the date followed by midnight, and SQLiteDateTimeToDate reads it back as
     * midnight.
     */
    public static String DateToSQLiteDateString(Date pDate)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        return simpleDateFormat.format(pDate);
    }
    /**
     * Formats in the default time zone, so reading it back in another zone shifts the instant.
     */
    public static String DateToSQLiteDateTimeString(Date pDate)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(pDate);
    }

    /**
     * Expects the full date-and-time pattern; input such as a date with no time part fails to
     * parse and, like any other parse failure, yields the current time instead of an exception.
     */
    public static Date SQLiteDateTimeToDate(String pSQLiteDateTime)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date retVal = null;
        try{
            retVal = simpleDateFormat.parse(pSQLiteDateTime);
        }catch (ParseException ex){
            retVal = new Date();
        }
        return retVal;

    }

    /**
     * The table name is joined into the SQL unquoted, so it has to be a valid identifier; SQLite
     * errors are logged rather than thrown.
     */
    public void DropTable (String pTableName)
    {
        try {

            String sql_delete = "DROP TABLE IF EXISTS " + pTableName ;

            if (mSQLiteDatabase != null) mSQLiteDatabase.execSQL(sql_delete);

            Log.d("SFUtilsSQLite", "DB table dropped:" + pTableName);

        } catch (SQLiteException ex) {
            Log.e(ex.getClass().getName().toString(), ex.getMessage().toString());
        }

    }

    public boolean isTableExisting (SQLiteDatabase db, String tableName)
    {
        try {
            // Matches on tbl_name, which indexes and triggers also carry for their table; DISTINCT
            // collapses those into one row, so any count above zero means the table exists.
            Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                    new String[]{String.valueOf(tableName)});

            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    // The cursor is closed on both branches before returning; an SQLiteException
                    // is logged and reported as false.
                    cursor.close();return true;
                }
                cursor.close();
            }
        } catch (SQLiteException ex) {
            Log.e(ex.getClass().getName().toString(), ex.getMessage().toString());
        }

        return false;
    }

    /**
     * Example: a table user with an INTEGER primary key id marked autoincrement and a CHAR field
     * name of size 20 yields roughly CREATE TABLE IF NOT EXISTS user (id INTEGER NOT NULL PRIMARY
     * KEY autoincrement, name CHAR(20));.
     */
    private String GenerateCreateTable(int pIndex) {

        String sql_create = "CREATE TABLE IF NOT EXISTS ";
        sql_create += mTables.get(pIndex).getTableName() + " (";

        for (int lFor = 0; lFor < mTables.get(pIndex).size(); lFor++) {

            String lFieldName = mTables.get(pIndex).get(lFor).mFieldName;
            String lFieldType = mTables.get(pIndex).get(lFor).getFieldType();
            int lFieldSize = mTables.get(pIndex).get(lFor).mFieldSize;
            FieldProperty mFieldProperty = mTables.get(pIndex).get(lFor).mFieldProperty;

            String lsPrimary = "";
            if (mTables.get(pIndex).get(lFor).isPrimaryKey()) {
                lsPrimary = " PRIMARY KEY ";
            }

            String lsNull = "";
            // NOT NULL is decided by isPrimaryKey, so every primary-key column gets it; the
            // mIsNull flag is not consulted here.
            if (mTables.get(pIndex).get(lFor).isPrimaryKey()) {
                lsNull = " NOT NULL ";
            }

            String lsAutoIncrement = "";
            if (mTables.get(pIndex).get(lFor).isAutoIncrement()) {
                lsAutoIncrement = " autoincrement ";
            }

            String lsFieldSize = "";
            if (lFieldSize > 0) {
                lsFieldSize = " " + String.valueOf(lFieldSize) + " ";
            }

            // CHAR overrides the mapped keyword: with a size it becomes CHAR(size), and without
            // one it becomes TEXT.
            if (mTables.get(pIndex).get(lFor).mFieldType == FieldType.CHAR) {
                if (lFieldSize > 0) {
                    lFieldType = String.format(" CHAR(%s) ", lFieldSize);
                } else {
                    lFieldType = " TEXT ";
                }

            }

            // Each column ends with a comma and space; the trim below removes the trailing space
            // so the substring can drop the final comma.
            sql_create += lFieldName + " " + lFieldType + lsNull + lsPrimary
                    + lsAutoIncrement + ", ";
        }

        // drop the trailing comma
        sql_create = sql_create.trim().substring(0,
                sql_create.trim().length() - 1);

        sql_create += ");";

        return sql_create;
    }

}
