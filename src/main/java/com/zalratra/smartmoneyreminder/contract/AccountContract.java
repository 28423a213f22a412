/*
 * Table and column names for the Account table; queries must use these exact strings to match the
 * stored schema.
 */
package com.zalratra.smartmoneyreminder.contract;

public class AccountContract {
    public static final String TABLE_NAME = "Account";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_USERNAME = "username";
}
