/*
 * Schedules and cancels AlarmManager broadcasts to a given receiver class, keyed by taskID, which
 * is both the PendingIntent request code and the TASK_ID extra. Because FLAG_UPDATE_CURRENT is
 * used, a later call with the same receiver and ID reuses that PendingIntent, and the new alarm
 * replaces the earlier one. Each scheduling method returns the PendingIntent it armed, which
 * callers can keep for cancelling.
 */
package com.zalratra.smartmoneyreminder.classes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;

public class YELScheduledTask {
    public static final String TASK_ID = "ID";
    /**
     * Fires daily at hour:minute:second, starting today or tomorrow if that time has already
     * passed. Called at 10:00 with 9:30, it first fires at 9:30 tomorrow. Milliseconds keep their
     * current value.
     */
    public static PendingIntent setDailyTask(Context context,Class receiver, int taskID,int hour,int minute,int second){
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, receiver);
        alarmIntent.putExtra(TASK_ID, taskID);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, taskID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calNotify = Calendar.getInstance();
        Calendar calNow= Calendar.getInstance();
        calNow.setTime(new Date());

        calNotify.set(Calendar.HOUR_OF_DAY,hour);
        calNotify.set(Calendar.MINUTE, minute);
        calNotify.set(Calendar.SECOND, second);

        if (calNotify.before(calNow)){
            calNotify.add(Calendar.DAY_OF_MONTH,1);
        }

        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calNotify.getTimeInMillis(), AlarmManager.INTERVAL_DAY , pendingIntent);
        return pendingIntent;
    }

    /**
     * One-shot alarm at date; a past date is moved forward by one day only, so a date more than a
     * day old is still in the past.
     */
    public static PendingIntent setTask(Context context,Class receiver, int taskID, Date date){
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, receiver);
        alarmIntent.putExtra(TASK_ID, taskID);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, taskID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calNotify = Calendar.getInstance();
        calNotify.setTime(date);

        Calendar calNow= Calendar.getInstance();
        calNow.setTime(new Date());

        if (calNotify.before(calNow)){
            calNotify.add(Calendar.DAY_OF_MONTH,1);
        }

        alarmMgr.set(AlarmManager.RTC_WAKEUP, calNotify.getTimeInMillis() , pendingIntent);
        return pendingIntent;
    }

    public static void  cancelPendingTask(Context context,Class receiver,int taskID) {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, receiver);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, and then nothing is
        // cancelled; matching ignores extras, so this intent without TASK_ID still finds the
        // scheduled one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,taskID,alarmIntent, PendingIntent.FLAG_NO_CREATE );
        if (pendingIntent != null) {
            alarmMgr.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
