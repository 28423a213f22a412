/*
 * Stores every recurrence option as plain fields: a pattern code; daily, weekly, monthly and
 * yearly parameters; range start and end settings; and boolean selection flags. The class has no
 * methods, so the code that reads it decides which fields count for a given pattern.
 */
package com.zalratra.smartmoneyreminder.model;

import java.util.Date;

public class Recurrence {

    public String id;
    public int recurrencePattern;
    public int recurrenceDailyEveryXDaysValue;
    public int recurrenceWeeklyEveryXWeeksValue;
    /**
     * Each weekday has its own flag, and the flags are independent, so several days can be set at
     * once.
     */
    public boolean recurrenceWeeklyOnSunday;
    public boolean recurrenceWeeklyOnMonday;
    public boolean recurrenceWeeklyOnTuesday;
    public boolean recurrenceWeeklyOnWednesday;
    public boolean recurrenceWeeklyOnThursday;
    public boolean recurrenceWeeklyOnFriday;
    public boolean recurrenceWeeklyOnSaturday;
    public Date recurrenceRangeStartDate;
    public int recurrenceRangeEndAfterXOccurrences;
    public Date recurrenceRangeEndByDate;
    public int recurrenceMonthlyEveryXDay;
    public int recurrenceMonthlyEveryXMonth;
    public int recurrenceMonthlyTheNthWeekday;
    public int recurrenceMonthlyOfXWeekday;
    public int recurrenceMonthlyOfEveryXMonths;
    public int recurrenceYearlyRecurEveryXYears;
    public int recurrenceYearlyOnXDay;
    public int recurrenceYearlyOfEveryXMonths;
    public int recurrenceYearlyOnXMonth;
    public int recurrenceYearlyTheNthWeekday;
    public int recurrenceYearlyOfXWeekday;
    public boolean recurrenceDailySelection1;
    public boolean recurrenceDailySelection2;
    public boolean recurrenceRangeSelection1;
    public boolean recurrenceRangeSelection2;
    public boolean recurrenceRangeSelection3;
    public boolean recurrenceMonthlySelection1;
    public boolean recurrenceMonthlySelection2;
    public boolean recurrenceYearlySelection1;
    public boolean recurrenceYearlySelection2;
    public Date reminderDate;

}
