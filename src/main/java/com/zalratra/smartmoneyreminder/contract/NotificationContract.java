/*
 * Names the Notification table and its id column.
 */
package com.zalratra.smartmoneyreminder.contract;

public class NotificationContract {
    public static final String TABLE_NAME = "Notification";
    public static final String COLUMN_ID = "id";
}
