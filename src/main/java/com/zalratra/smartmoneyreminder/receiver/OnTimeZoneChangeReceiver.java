/*
 * On each broadcast it receives, creates a CNotificationService for the context and runs
 * refreshAllReminders, whatever the intent carries.
 */
package com.zalratra.smartmoneyreminder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalratra.smartmoneyreminder.classes.CNotificationService;

public class OnTimeZoneChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CNotificationService cNotificationService = new CNotificationService(context);
        cNotificationService.refreshAllReminders();
    }
}
