/*
 * Table and column names for the Recurrence table, whose columns hold one repeat rule. There are
 * interval values and selection flags for daily, weekly, monthly and yearly patterns, plus the
 * range over which the rule runs. A separate column records which pattern is chosen, and the other
 * groups sit beside it as columns of the same row.
 */
package com.zalratra.smartmoneyreminder.contract;

public class RecurrenceContract {
    public static final String TABLE_NAME = "Recurrence";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_RECURRENCE_PATTERN = "recurrencePattern";
    /**
     * The constant names in this daily group spell "DIALY" while the stored values spell "Daily";
     * code refers to the constant and the table to the value.
     */
    public static final String COLUMN_RECURRENCE_DIALY_EVERY_X_DAYS_VALUE = "recurrenceDailyEveryXDaysValue";
    public static final String COLUMN_RECURRENCE_DIALY_SELECTION1 = "recurrenceDailySelection1";
    public static final String COLUMN_RECURRENCE_DIALY_SELECTION2 = "recurrenceDailySelection2";
    /**
     * Weekly pattern: an every-N-weeks interval followed by one column per weekday, Sunday through
     * Saturday.
     */
    public static final String COLUMN_RECURRENCE_WEEKLY_EVERY_X_WEEKS_VALUE = "recurrenceWeeklyEveryXWeeksValue";
    public static final String COLUMN_RECURRENCE_WEEKLY_ON_SUNDAY = "recurrenceWeeklyOnSunday";
    public static final String COLUMN_RECURRENCE_WEEKLY_ON_MONDAY = "recurrenceWeeklyOnMonday";
    public static final String COLUMN_RECURRENCE_WEEKLY_ON_TUESDAY = "recurrenceWeeklyOnTuesday";
    public static final String COLUMN_RECURRENCE_WEEKLY_ON_WEDNESDAY = "recurrenceWeeklyOnWednesday";
    public static final String COLUMN_RECURRENCE_WEEKLY_ON_THURSDAY = "recurrenceWeeklyOnThursday";
    public static final String COLUMN_RECURRENCE_WEEKLY_ON_FRIDAY = "recurrenceWeeklyOnFriday";
    public static final String COLUMN_RECURRENCE_WEEKLY_ON_SATURDAY = "recurrenceWeeklyOnSaturday";
    /**
     * Monthly pattern with two alternative selections: the first pairs a day number with an
     * every-N-months interval, the second pairs an nth weekday with a weekday and an
     * every-N-months interval.
     */
    public static final String COLUMN_RECURRENCE_MONTHLY_SELECTION1 = "recurrenceMonthlySelection1";
    public static final String COLUMN_RECURRENCE_MONTHLY_EVERY_X_DAY = "recurrenceMonthlyEveryXDay";
    public static final String COLUMN_RECURRENCE_MONTHLY_EVERY_X_MONTH = "recurrenceMonthlyEveryXMonth";
    public static final String COLUMN_RECURRENCE_MONTHLY_SELECTION2 = "recurrenceMonthlySelection2";
    public static final String COLUMN_RECURRENCE_MONTHLY_THE_NTH_WEEK_DAY = "recurrenceMonthlyTheNthWeekday";
    public static final String COLUMN_RECURRENCE_MONTHLY_OF_X_WEEKDAY = "recurrenceMonthlyOfXWeekday";
    public static final String COLUMN_RECURRENCE_MONTHLY_OF_EVERY_X_MONTHS = "recurrenceMonthlyOfEveryXMonths";
    /**
     * Yearly pattern, built like the monthly group: a recur-every-N-years value with a month and
     * day, or an nth weekday of a weekday with a months value.
     */
    public static final String COLUMN_RECURRENCE_YEARLY_SELECTION1 = "recurrenceYearlySelection1";
    public static final String COLUMN_RECURRENCE_YEARLY_RECUR_EVERY_X_YEARS = "recurrenceYearlyRecurEveryXYears";
    /**
     * The constant name repeats YEARLY but the value does not, so the column is
     * "recurrenceYearlyOnXMonth".
     */
    public static final String COLUMN_RECURRENCE_YEARLY_YEARLY_ON_X_MONTH = "recurrenceYearlyOnXMonth";
    public static final String COLUMN_RECURRENCE_YEARLY_ON_X_DAY = "recurrenceYearlyOnXDay";
    public static final String COLUMN_RECURRENCE_YEARLY_SELECTION2 = "recurrenceYearlySelection2";
    public static final String COLUMN_RECURRENCE_YEARLY_THE_NTH_WEEKDAY = "recurrenceYearlyTheNthWeekday";
    public static final String COLUMN_RECURRENCE_YEARLY_OF_X_WEEKDAY = "recurrenceYearlyOfXWeekday";
    public static final String COLUMN_RECURRENCE_YEARLY_OF_EVERY_X_MONTHS = "recurrenceYearlyOfEveryXMonths";
    /**
     * Range group: a start date, then three selections for ending after a count of occurrences or
     * by an end date. The occurrences constant name is spelled differently from its value.
     */
    public static final String COLUMN_RECURRENCE_RANGE_SELECTION1 = "recurrenceRangeSelection1";
    public static final String COLUMN_RECURRENCE_RANGE_START_DATE = "recurrenceRangeStartDate";
    public static final String COLUMN_RECURRENCE_RANGE_SELECTION2 = "recurrenceRangeSelection2";
    public static final String COLUMN_RECURRENCE_RANGE_END_AFTER_X_OCCURENCES = "recurrenceRangeEndAfterXOccurrences";
    public static final String COLUMN_RECURRENCE_RANGE_SELECTION3 = "recurrenceRangeSelection3";
    public static final String COLUMN_RECURRENCE_RANGE_END_BY_DATE = "recurrenceRangeEndByDate";
    /**
     * Same string as the Reminder table's reminderDate column, so both tables share this column
     * name.
     */
    public static final String COLUMN_REMINDER_DATE = "reminderDate";
}
