/*
 * Static helpers used across the app: date formatting, parsing and arithmetic, small dialogs
 * (selection list, date picker, custom list), the menu progress indicator and file checks.
 * Dates are formatted with SmartMoneyReminderApplication.defaultDateFormat, so text written by
 * dateToString(Date) is read back by stringToDate(String).
 */
package com.zalratra.smartmoneyreminder.classes;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.contants.CSDefaults;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELListViewAdapter;
import com.zalratra.yellibbaselibrary.YELTools;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CTools {

    public interface OnDatePicker {
        void onDateSelected(Date date);
    }

    public interface OnSelectionMenuResponse {
        void onSelected(String[] options, int which);
    }

    /**
     * Returning true closes the list; false keeps it open.
     */
    public interface OnShowCustomListView {
        boolean onItemSelected(View view, int index, OnCustomListViewReturnData onCustomListViewReturnData);
    }

    /**
     * Replaces the rows of the open list. The contents are copied into the list the caller passed
     * to showCustomListView, so the caller's indexes follow the new rows.
     */
    public interface OnCustomListViewReturnData {
        void returnNewData(ArrayList newData);
    }

    // region Dates as text

    private static String getDefaultDateFormat() {
        // The setting is read at application start; before that the built-in format applies.
        if (SmartMoneyReminderApplication.defaultDateFormat == null) return CSDefaults.DEFAULT_DATE_FORMAT;
        return SmartMoneyReminderApplication.defaultDateFormat;
    }

    /**
     * The date part only, in the app's date format; "" for null.
     */
    public static String dateToString(Date date) {
        return dateToString(date, getDefaultDateFormat());
    }

    public static String dateToString(Date date, String pattern) {
        if (date == null) return "";
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Reads text written by dateToString(Date); the result is at midnight. Returns null when the
     * text does not match the format.
     */
    public static Date stringToDate(String text) {
        try {
            return new SimpleDateFormat(getDefaultDateFormat()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getMonthString(Date date) {
        return dateToString(date, "MMMM");
    }

    public static String getMonthShortString(Date date) {
        return dateToString(date, "MMM");
    }

    public static String getYearString(Date date) {
        return dateToString(date, "yyyy");
    }

    public static String getDayString(Date date) {
        return dateToString(date, "dd");
    }
    // endregion

    // region Date parts

    /**
     * A new Date at 00:00:00.000 local time on the same day; the argument is not changed.
     */
    public static Date removeTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date dateNoTime(Date date) {
        return removeTime(date);
    }

    /**
     * Calendar.MONTH, 0 for January.
     */
    public static int getMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.MONTH);
    }

    public static int getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    /**
     * R.array.YearlyMonths lists January to December, so its index is the Calendar.MONTH value.
     */
    public static int getMonth(int index) {
        return Calendar.JANUARY + index;
    }

    /**
     * Calendar.DAY_OF_WEEK, Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
     */
    public static int getDayOfWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * R.array.MonthlyWeekday lists Sunday to Saturday, so index 0 is Calendar.SUNDAY.
     */
    public static int getWeekDay(int index) {
        return Calendar.SUNDAY + index;
    }

    /**
     * The Monday of the week holding the date (weeks run Monday to Sunday whatever the locale),
     * at the same time of day.
     */
    public static Date getFirstDayOfWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int daysSinceMonday = (c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
        c.add(Calendar.DATE, -daysSinceMonday);
        return c.getTime();
    }
    // endregion

    // region Date arithmetic

    public static Date addDay(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    public static Date addWeek(Date date, int weeks) {
        return add(date, Calendar.WEEK_OF_YEAR, weeks);
    }

    /**
     * A day past the end of the target month becomes its last day (January 31 plus one month is
     * February 28 or 29).
     */
    public static Date addMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addYear(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, amount);
        return c.getTime();
    }

    /**
     * Calendar days from a to b, positive when b is later. Times of day are ignored and the
     * result is rounded, so a day shortened or lengthened by daylight saving still counts as one.
     */
    public static long diffBetweenDays(Date a, Date b) {
        long millis = removeTime(b).getTime() - removeTime(a).getTime();
        return Math.round(millis / (24d * 60 * 60 * 1000));
    }

    /**
     * Whole weeks from a to b, truncated toward zero: 0 to 6 days is 0, 7 to 13 days is 1, 15
     * days back is -2.
     */
    public static long diffBetweenWeeks(Date a, Date b) {
        return diffBetweenDays(a, b) / 7;
    }

    /**
     * Calendar months from a to b; the day of month is ignored, so January 31 to February 1 is 1.
     */
    public static long diffBetweenMonths(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return (cb.get(Calendar.YEAR) * 12L + cb.get(Calendar.MONTH)) - (ca.get(Calendar.YEAR) * 12L + ca.get(Calendar.MONTH));
    }
    // endregion

    // region UI

    public static void hideSoftKeyboard(View view) {
        YELDialogs.hideVirtualKeyboard(view.getContext(), view);
    }

    /**
     * Hides every action item of the menu and shows the progress item (R.id.action_progress).
     * Items in a group (the screen's own overflow entries) are left alone. Does nothing while the
     * menu is null.
     */
    public static void showProgressBar(Menu menu) {
        if (menu == null) return;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() != Menu.NONE) continue;
            item.setVisible(item.getItemId() == R.id.action_progress);
        }
    }

    /**
     * Hides the progress item and shows only the action items whose ids are listed; grouped items
     * are left alone. Does nothing while the menu is null.
     */
    public static void hideProgressBar(ArrayList<Integer> itemIdsToShow, Menu menu) {
        if (menu == null) return;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() != Menu.NONE) continue;
            item.setVisible(itemIdsToShow.contains(item.getItemId()));
        }
    }

    /**
     * Opens a date picker at the given date, or today for null. The selected date is reported at
     * midnight.
     */
    public static void showDatePicker(Context context, Date date, final OnDatePicker onDatePicker) {
        Calendar c = Calendar.getInstance();
        if (date != null) c.setTime(date);
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar selected = Calendar.getInstance();
                selected.clear();
                selected.set(year, month, dayOfMonth);
                onDatePicker.onDateSelected(selected.getTime());
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Lists the entries of a string array; a click closes the list and reports the entries and the
     * clicked index.
     */
    public static void showSelectionMenu(Context context, int arrayResId, final OnSelectionMenuResponse onSelectionMenuResponse) {
        final String[] options = context.getResources().getStringArray(arrayResId);
        new AlertDialog.Builder(context)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSelectionMenuResponse.onSelected(options, which);
                    }
                })
                .show();
    }

    /**
     * The entry at index in a string array, or "" when the index is out of range (-1 is stored for
     * text that matched no entry).
     */
    public static String getValueFromResourceArray(View view, int arrayResId, int index) {
        String[] values = view.getResources().getStringArray(arrayResId);
        if (index < 0 || index >= values.length) return "";
        return values[index];
    }

    /**
     * Shows data in a dialog list, one rowLayoutId row per item filled by onGetView. A click asks
     * onShowCustomListView, which closes the list by returning true; title may be null.
     */
    public static void showCustomListView(Context context, int rowLayoutId, final ArrayList data, String title,
                                          YELListViewAdapter.OnSFUtilsListViewAdapter onGetView,
                                          final OnShowCustomListView onShowCustomListView) {
        final YELListViewAdapter adapter = new YELListViewAdapter(context, rowLayoutId, data, onGetView);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) builder.setTitle(title);
        builder.setView(listView);
        final AlertDialog dialog = builder.create();

        final OnCustomListViewReturnData returnData = new OnCustomListViewReturnData() {
            @Override
            public void returnNewData(ArrayList newData) {
                // Copied first, in case newData is the list shown.
                ArrayList rows = new ArrayList(newData);
                data.clear();
                data.addAll(rows);
                adapter.notifyDataSetChanged();
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onShowCustomListView.onItemSelected(view, position, returnData)) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    // endregion

    // region Files

    /**
     * Copies the file from over to, replacing it. A failed copy throws an unchecked exception.
     */
    public static void databaseTransfer(File from, File to) {
        try {
            YELTools.copyFile(from, to);
        } catch (IOException e) {
            throw new RuntimeException("Copying " + from + " to " + to + " failed", e);
        }
    }

    /**
     * Whether the database file exists; nothing is created.
     */
    public static boolean isDatabaseExist(Context context, String name) {
        return context.getDatabasePath(name).exists();
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    // endregion
}
