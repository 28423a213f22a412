/*
 * Responds to every received broadcast by calling refreshAllReminders on a new
 * CNotificationService. The intent's contents are ignored.
 */
package com.zalratra.smartmoneyreminder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalratra.smartmoneyreminder.classes.CNotificationService;

public class OnTimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CNotificationService cNotificationService = new CNotificationService(context);
        cNotificationService.refreshAllReminders();
    }
}
