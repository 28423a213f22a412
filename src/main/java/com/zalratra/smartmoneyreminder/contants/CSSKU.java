/*
 * Fixed product identifier, status label and integer return code, grouped here so callers share
 * one value each.
 */
package com.zalratra.smartmoneyreminder.contants;

public class CSSKU {
    public static final String SKU_SMART_BILLS_REMINDER = "com.zalratra.smartmoneyreminder";
    public static final String SKU_SMART_BILLS_REMINDER_STATUS = "ZalraTra Smart Money Reminder Status";
    public static final int SKU_SMART_BILLS_REMINDER_RETURN_CODE = 1001;
}
