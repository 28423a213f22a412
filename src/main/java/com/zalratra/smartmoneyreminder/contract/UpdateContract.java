/*
 * Table and column names for the UpdateHistory table: a creation date, a description and an id.
 */
package com.zalratra.smartmoneyreminder.contract;

public class UpdateContract {
    public static final String TABLE_NAME = "UpdateHistory";
    public static final String COLUMN_DATE = "dateCreated";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_ID = "id";
}
