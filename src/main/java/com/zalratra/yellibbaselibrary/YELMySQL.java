package com.zalratra.yellibbaselibrary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/******************************************************************************************************
 * Conversions between MySQL datetime strings and Java dates
 *******************************************************************************************************/

public class YELMySQL {


    public static Date sqlDateTimeToDate(String pSQLDateTimeInString) {

        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. Times
        // are read in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date;

        // The pattern is as per mySql output; fall back to the current date if parsing fails
        try {
            date = sdf.parse(pSQLDateTimeInString);
        } catch (ParseException e) {

            // An unreadable string gives the current time, not an error, so callers cannot tell
            // bad input from "now". A null input is not caught.
            date = new Date();

        }

        return date;
    }


    public static String DateToSQLDateTime(Date pJavaDate) {
        // The output matches the input pattern, so it round-trips with sqlDateTimeToDate to the
        // second; milliseconds are dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The pattern is as per mySql output
       return sdf.format(pJavaDate);
    }



}
