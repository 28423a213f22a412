/*
 * Keeps a list of tables registered with AddTable. CheckForUpdates compares each table's version
 * with a setting named table_<name>_ver, stored through YELTools. An empty setting leads to
 * CreateTable, and a stored version below the registered one leads to UpdateTable, which only adds
 * columns the live table lacks; both write the registered version back. onCreate and onUpgrade are
 * empty, so SQLiteOpenHelper's own version number drives no schema change. execSQL returns a raw
 * query Cursor, and CreateMap with MapValues turns its rows into a list of column-name maps.
 */
package com.zalratra.yellibbaselibrary;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YELDatabase extends SQLiteOpenHelper {

    private Context context;
    private String DatabaseName;
    private int DatabaseVersion;
    /**
     * AddTable fills this list in call order, and CheckForUpdates walks it in that same order.
     */
    private ArrayList<Table> Tables = new ArrayList<Table>();
    private YELDatabase This;

    /**
     * Passes version 1 to SQLiteOpenHelper. The overload with pDB_VERSION passes the caller's
     * number, which only reaches the empty onUpgrade.
     */
    public YELDatabase(Context context, String pDB_NAME) {
        super(context, pDB_NAME, null, 1);
        this.context = context;
        this.This = this;
        this.DatabaseName = pDB_NAME;
    }

    public YELDatabase(Context context, String pDB_NAME, int pDB_VERSION) {
        super(context, pDB_NAME, null, pDB_VERSION);
        this.context = context;
        this.This = this;
        this.DatabaseName = pDB_NAME;
    }

    /**
     * Empty: tables are created by CheckForUpdates, not when the database file is first made.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates the table only if sqlite_master has no table with that name, then stores its
     * version. Size is placed after the type in parentheses, for example VARCHAR (20).
     */
    private void CreateTable(Table ptable) {
        SQLiteDatabase db = This.getWritableDatabase();

        String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='" + ptable.TableName() + "'";
        Cursor cursor = db.rawQuery(sql, null);

        boolean ltableFound = false;

        // count(*) returns exactly one row; a count above zero means the table already exists.
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                ltableFound = true;
            } else {
                ltableFound = false;
            }
        }
        cursor.close();

        // If the table already exists, nothing is run and its version setting is not written.
        if (!ltableFound) {
            sql = "CREATE TABLE " + ptable.TableName();
            sql = sql + "( ";

            // Builds one clause per column, with no comma after the last. For example, id VARCHAR
            // size 20 primary plus amount FLOAT gives CREATE TABLE t( id VARCHAR (20) primary key,
            // amount FLOAT  ). An empty column list yields ( ), which SQLite rejects with
            // SQLException.
            for (int i = 0; i < ptable.tableColumns.size(); i++) {
                String ColumnName = "";
                String DataType = "";
                String Size = "";
                String Key = "";
                String Separator = ", ";

                ColumnName = ptable.tableColumns.get(i).ColName;
                DataType = ptable.tableColumns.get(i).DataType;
                if (ptable.tableColumns.get(i).Size > 0) {
                    Size = "(" + String.valueOf(ptable.tableColumns.get(i).Size) + ")";
                }
                if (ptable.tableColumns.get(i).primary) {
                    Key = "primary key";
                }
                if (i == ptable.tableColumns.size() - 1) {
                    Separator = "";
                }
                sql = sql + ColumnName + " " + DataType + " " + Size + " " + Key + Separator;
            }

            sql = sql + ") ";
            try {
                db.execSQL(sql);

                YELTools lClsTools = new YELTools(context);
                // The version is stored only after the CREATE statement succeeds; a failure skips
                // both this and the close.
                lClsTools.SetSettings("table_" + ptable.TableName() + "_ver", String.valueOf(ptable.Version));
                db.close();
            }
            catch (SQLException sqle){
                throw sqle;
            }
        }
    }
    /**
     * Runs only when the table exists. For each registered column missing from the table, it
     * issues ALTER TABLE ADD COLUMN, then stores the registered version. Existing columns are
     * never dropped or retyped, and a missing table leaves both schema and setting unchanged.
     */
    private void UpdateTable(Table ptable) {
        boolean noError=true;
        SQLiteDatabase db = This.getWritableDatabase();

        String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='" + ptable.TableName() + "'";
        Cursor cursor = db.rawQuery(sql, null);

        boolean ltableFound = false;

        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                ltableFound = true;
            } else {
                ltableFound = false;
            }
        }
        cursor.close();

        if (ltableFound) {
            for (int i = 0; i < ptable.tableColumns.size(); i++) {
                String ColumnName = "";
                String DataType = "";
                ColumnName = ptable.tableColumns.get(i).ColName;
                DataType = ptable.tableColumns.get(i).DataType;

                Cursor mCursor;
                int columnIndex;
                try {
                    // A LIMIT 0 query returns no rows but still reports the column names, so
                    // getColumnIndex gives -1 for an absent column.
                    mCursor = db.rawQuery("SELECT * FROM " + ptable.TableName() + " LIMIT 0", null);
                    columnIndex = mCursor.getColumnIndex(ColumnName);
                } catch (Exception e) {
                    // Returns without storing the version, so the next CheckForUpdates retries
                    // this table.
                    Toast.makeText(context, "Unable to create table " + ptable.TableName(), Toast.LENGTH_LONG).show();
                    return;
                }

                boolean foundColumn;
                if (columnIndex != -1) {
                    foundColumn=true;
                }
                else {
                    foundColumn=false;
                }

                // add the column only when the table does not have it yet
                if (!foundColumn) {
                    String Size = "";

                    if (ptable.tableColumns.get(i).Size > 0) {
                        Size = String.valueOf(ptable.tableColumns.get(i).Size);
                    }
                    if (ptable.tableColumns.get(i).primary) {
                    }
                    // Only name and type are written, for example ALTER TABLE t ADD COLUMN note
                    // TEXT; SQLite's ADD COLUMN does not accept a PRIMARY KEY column.
                    sql = "ALTER TABLE " + ptable.TableName() + " ADD COLUMN " + ColumnName + " " + DataType + " " ;
                    try {
                        db.execSQL(sql);
                    }
                    catch (SQLException sqle){
                        // A failed ALTER throws before the version is stored. Columns added
                        // earlier stay, and the next run finds and skips them.
                        throw sqle;
                    }
                }

            }
            if (noError) {
                YELTools lClsTools = new YELTools(context);
                lClsTools.SetSettings("table_" + ptable.TableName() + "_ver", String.valueOf(ptable.Version));
            }
            db.close();
        }
    }

    /**
     * Clears only the version setting and runs no SQL. The table still exists, so the next
     * CreateTable finds it and writes no version.
     */
    public void DropTable(Table ptable) {
        YELTools lClsTools = new YELTools(context);
        lClsTools.SetSettings("table_" + ptable.TableName() + "_ver", "");
    }

    /**
     * Call after every AddTable. For example, stored 2 with registered 3 runs UpdateTable, while
     * stored 3 or a registered version below the stored one does nothing. A stored value that is
     * not an integer makes parseInt throw NumberFormatException.
     */
    public void CheckForUpdates() {
        YELTools lClsTools = new YELTools(context);

        for (int i = 0; i < Tables.size(); i++) {
            String lVersion = lClsTools.GetSettings("table_" + String.valueOf(Tables.get(i).TableName()) + "_ver");
            if (lVersion.isEmpty()) {
                CreateTable(Tables.get(i));
            }
            else {
                int llVersion = Integer.parseInt(lVersion);
                if (Tables.get(i).Version > llVersion) {
                    UpdateTable(Tables.get(i));
                }
            }
        }
    }
    /**
     * Only registers the table. The column list is kept by reference, so changes made to it before
     * CheckForUpdates change the schema that gets built.
     */
    public void AddTable(String pTableName, ArrayList<TableColumns> ptableColumns, int pVersion) {
        Tables.add(new Table(pTableName, ptableColumns, pVersion));
    }
    /**
     * Runs pQuery with rawQuery on a readable database and returns the cursor, or null when
     * SQLException is thrown. The caller owns the cursor and must close it.
     */
    public Cursor execSQL(String pQuery) {
        SQLiteDatabase db=null;
        Cursor lCursor=null;
        try {
            db = this.getReadableDatabase();
            lCursor = db.rawQuery(pQuery, null);
        }
        catch (SQLException e) {
            lCursor=null;
        }
        return lCursor;
    }
    public SQLiteDatabase GetDatabase(boolean Readonly) {
        SQLiteDatabase db;
        if (Readonly) {
            db = This.getReadableDatabase();
        } else {
            db = This.getWritableDatabase();
        }
        return db;
    }
    /**
     * Maps one cursor row to a map keyed by column name. BLOBs are read with getString, and
     * INTEGER with getLong, so values above 32 bits are kept whole.
     */
    public Map<String, Object> MapValues(Cursor allrows) {
        Map<String, Object> item = new HashMap<String, Object>();

        int max = allrows.getColumnCount();
        // Duplicate column names, as from a join, share one key, so the later column's value
        // replaces the earlier one.
        for (int i = 0; i < max; i++) {
            switch (allrows.getType(i)) {
                case Cursor.FIELD_TYPE_STRING:
                    item.put(allrows.getColumnName(i).toString(), allrows.getString(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    item.put(allrows.getColumnName(i).toString(), allrows.getString(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    item.put(allrows.getColumnName(i).toString(), allrows.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    item.put(allrows.getColumnName(i).toString(), allrows.getLong(i));
                    break;
                // Any other type, including FIELD_TYPE_NULL, is read with getString.
                default:
                    item.put(allrows.getColumnName(i).toString(), allrows.getString(i));
            }
        }
        return item;
    }
    /**
     * Walks from the first row and adds one map per row, so an empty cursor gives an empty list.
     * Any exception, including one from a null cursor, shows a toast and returns the rows read so
     * far. The cursor is not closed here.
     */
    public List<Map> CreateMap(Cursor cursor) {
        List<Map> maps = new ArrayList<Map>();

        try {

            if (cursor.moveToFirst()) {

                do {
                    // collect each row as a map
                    maps.add(MapValues(cursor));
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            Toast.makeText(context, "Error:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return maps;
    }

    /**
     * Inner, non-static class: each instance needs an enclosing YELDatabase, and the outer class
     * reads its private fields directly.
     */
    public class Table {
        private String tableName;
        private ArrayList<TableColumns> tableColumns;
        private int Version;

        public Table(String pTableName, ArrayList<TableColumns> ptableColumns, int pVersion) {
            this.tableName = pTableName;
            this.tableColumns = ptableColumns;
            this.Version = pVersion;
        }

        public String TableName() {
            return tableName;
        }
    }

    public class TableColumns {
        /**
         * Written as-is into CREATE TABLE and ALTER statements. SQLite's type affinity maps
         * VARCHAR to TEXT, FLOAT to REAL, and DATETIME and BOOLEAN to NUMERIC.
         */
        public static final String STRING = "VARCHAR";
        public static final String INTEGER = "INTEGER";
        public static final String DATETIME = "DATETIME";
        public static final String TEXT = "TEXT";
        public static final String FLOAT = "FLOAT";
        public static final String BOOLEAN= "BOOLEAN";

        private String ColName;
        private String DataType;
        private int Size;
        private boolean primary;

        public TableColumns(String pColName, String pDataType) {
            this.ColName = pColName;
            this.DataType = pDataType;
            this.Size = 0;
            this.primary = false;
        }

        public TableColumns(String pColName, String pDataType, int pSize) {
            this.ColName = pColName;
            this.DataType = pDataType;
            this.Size = pSize;
            this.primary = false;
        }

        /**
         * With INTEGER as the type and pPrimary true, CreateTable writes INTEGER primary key,
         * which SQLite treats as the rowid alias.
         */
        public TableColumns(String pColName, String pDataType, boolean pPrimary) {
            this.ColName = pColName;
            this.DataType = pDataType;
            this.Size = 0;
            this.primary = pPrimary;
        }
    }
}
