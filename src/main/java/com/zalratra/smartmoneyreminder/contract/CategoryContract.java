/*
 * Table and column names for the Category table, covering description, colour, type and a
 * total-paid column.
 */
package com.zalratra.smartmoneyreminder.contract;

public class CategoryContract {
    public static final String TABLE_NAME = "Category";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TOTAL_PAID = "totalPaid";
}
