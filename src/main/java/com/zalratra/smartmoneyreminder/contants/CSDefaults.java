/*
 * String constants for database identity, display defaults and named keys. For most keys the value
 * is the constant's name in camel case. Code and stored data match on the string value, not the
 * Java identifier, so renaming a constant is harmless, while editing a value breaks the link to
 * anything already saved under the old string.
 */
package com.zalratra.smartmoneyreminder.contants;

public class CSDefaults {
    public static final String DATABASE_NAME = "zalratra.db";
    /**
     * A single integer version paired with the database file name above; keep the two together
     * when the schema changes.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String DEFAULT_ACCESS_PIN = "defaultAccessPin";
    public static final String DEFAULT_BACKUP_IS_FIRST_TIME = "defaultBackupIsFirstTime";
    public static final String DEFAULT_DASHBOARD_IS_FIRST_TIME = "defaultDashboardIsFirstTime";
    public static final String DEFAULT_PAYMENT_IS_FIRST_TIME = "defaultPaymentIsFirstTime";
    /**
     * A date pattern rather than a key: full month name, two-digit day, four-digit year, then the
     * full weekday name, in SimpleDateFormat pattern letters.
     */
    public static final String DEFAULT_DATE_FORMAT = "MMMM dd, yyyy EEEE";
    public static final String DEFAULT_DATE_FORMAT_LOCALIZATION = "defaultDateFormatLocalization";
    public static final String DEFAULT_CURRENCY_FORMAT_LOCALIZATION = "defaultCurrencyFormatLocalization";
    public static final String DEFAULT_FILTER = "defaultFilter";
    public static final String DEFAULT_DISPLAY = "defaultDisplay";
    public static final String DEFAULT_TYPE = "defaultType";
    public static final String DEFAULT_DEFAULT_EMAIL_ADDRESS = "defaultEmailAddress";
    public static final String DEFAULT_DEFAULT_ACCOUNT_ID = "defaultAccountId";
    public static final String DEFAULT_CALENDAR_DATE = "defaultCalendarDate";
    public static final String DEFAULT_PAGE = "defaultPage";
    public static final String DEFAULT_CATEGORY = "defaultCategory";
    /**
     * Unlike its neighbours, this value starts with a capital letter, so any case-sensitive lookup
     * must use this exact spelling.
     */
    public static final String DEFAULT_NOTIFICATION_ALERT_TONE_TITLE = "DefaultNotificationAlertToneTitle";
    public static final String IMAGE_FOLDER = "smartmoneyreminder";
    public static final String DEFAULT_CACHE_FILE = "defaultCacheFile";
    public static final String DEFAULT_CATEGORY_REPORT = "defaultCategoryReport";
    public static final String DEFAULT_DISPLAY_REPORT = "defaultDisplayReport";
    public static final String DEFAULT_CATEGORY_PAID_BILLS = "defaultCategoryPaidBills";
    public static final String DEFAULT_DISPLAY_PAID_BILLS = "defaultDisplayPaidBills";
    public static final String DEFAULT_FILTER_PAID_BILLS = "defaultFilterPaidBills";
    public static final String DEFAULT_FILTER_REPORT = "defaultFilterReport";
    public static final String DEFAULT_DASHBOARD_BOX = "defaultDashboardBox";
    public static final String DEFAULT_DASHBOARD_GRAPH = "defaultDashboardGraph";
    public static final String DEFAULT_REPORTING_GRAPH = "defaultReportingGraph";
    public static final String DEFAULT_REPORTING_TYPE = "defaultReportingType";
    public static final String DEFAULT_REPORTING_MONTH = "defaultReportingMonth";
    /**
     * A fixed negative integer id, defined here so every user of it shares one value.
     */
    public static final int DAILY_NOTIFICATION_ID = -9999999;
    /**
     * A hex colour string in #RRGGBB form, paired with the "Others" description below as the
     * fallback category.
     */
    public static final String DEFAULT_CATEGORY_COLOR = "#1ff21f";
    public static final String DEFAULT_CATEGORY_DESCRIPTION = "Others";
    /**
     * The payable and receivable fallback category ids are strings, not ints, so they must be
     * compared as text, for example with equals.
     */
    public static final String DEFAULT_CATEGORY_PAYABLE_ID = "-1";
    public static final String DEFAULT_CATEGORY_RECEIVABLE_ID = "-2";
    public static final String DEFAULT_CURRENCY_NAME = "No Currency";
    public static final String DEFAULT_CURRENCY_CODE = "NONE";
}
