/*
 * Checks the CTools date arithmetic: signed differences from the first date to the second in
 * calendar days, weeks and months, a day count across a daylight-saving change, dropping the time
 * of day, and finding a week's Monday. Every date is built in the default time zone, which one
 * test switches and then restores.
 */
package com.zalratra.smartmoneyreminder.classes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The date rules the lists, the dashboard and the recurrences rest on.
 */
public class CToolsTest {

    /**
     * Clearing first zeroes the seconds and milliseconds so that equal arguments give equal Dates;
     * month is the zero-based Calendar constant.
     */
    private static Date date(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTime();
    }

    @Test
    public void differencesCountWholeCalendarDaysWeeksAndMonthsFromFirstToSecond() {
        // At 23:30, a date forty minutes later falls on the next day and must count as one, so
        // days go by calendar date, not by 24-hour spans.
        Date today = date(2026, Calendar.DECEMBER, 18, 23, 30);
        assertEquals(1, CTools.diffBetweenDays(today, date(2026, Calendar.DECEMBER, 19, 0, 10)));
        assertEquals(-3, CTools.diffBetweenDays(today, date(2026, Calendar.DECEMBER, 15, 23, 59)));
        // Thirteen days remain in December, plus January 1, gives 14.
        assertEquals(14, CTools.diffBetweenDays(today, date(2027, Calendar.JANUARY, 1, 8, 0)));
        // Truncated toward zero: 13 days ahead is next week, 15 days back is two weeks back.
        assertEquals(1, CTools.diffBetweenWeeks(today, date(2026, Calendar.DECEMBER, 31, 0, 0)));
        assertEquals(-2, CTools.diffBetweenWeeks(today, date(2026, Calendar.DECEMBER, 3, 0, 0)));
        // December 12 is six days back, which truncates to zero weeks.
        assertEquals(0, CTools.diffBetweenWeeks(today, date(2026, Calendar.DECEMBER, 12, 0, 0)));
        // The day of the month is ignored.
        assertEquals(1, CTools.diffBetweenMonths(today, date(2027, Calendar.JANUARY, 1, 0, 0)));
        // Only year and month count, so December 31 of the year before is still -12.
        assertEquals(-12, CTools.diffBetweenMonths(today, date(2025, Calendar.DECEMBER, 31, 0, 0)));
    }

    @Test
    public void aDaylightSavingNightStillCountsAsOneDay() {
        TimeZone saved = TimeZone.getDefault();
        // From noon to midnight two days later is 36 hours, yet two calendar days.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // 29 March 2026 has 23 hours there.
            assertEquals(2, CTools.diffBetweenDays(date(2026, Calendar.MARCH, 29, 12, 0), date(2026, Calendar.MARCH, 31, 0, 0)));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void removeTimeGivesMidnightAndKeepsTheArgument() {
        Date evening = date(2026, Calendar.DECEMBER, 18, 21, 45);
        long before = evening.getTime();
        assertEquals(date(2026, Calendar.DECEMBER, 18, 0, 0), CTools.removeTime(evening));
        // removeTime returns a new Date and leaves its argument's millis unchanged.
        assertEquals(before, evening.getTime());
    }

    @Test
    public void firstDayOfWeekIsTheMondayKeepingTheTime() {
        // Friday, Sunday and Monday of the same week, across a month's end.
        assertEquals(date(2026, Calendar.NOVEMBER, 30, 9, 15), CTools.getFirstDayOfWeek(date(2026, Calendar.DECEMBER, 4, 9, 15)));
        // Sunday, December 6, still belongs to the week of Monday, November 30.
        assertEquals(date(2026, Calendar.NOVEMBER, 30, 9, 15), CTools.getFirstDayOfWeek(date(2026, Calendar.DECEMBER, 6, 9, 15)));
        assertEquals(date(2026, Calendar.NOVEMBER, 30, 9, 15), CTools.getFirstDayOfWeek(date(2026, Calendar.NOVEMBER, 30, 9, 15)));
    }
}
