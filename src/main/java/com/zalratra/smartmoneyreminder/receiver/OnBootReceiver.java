/*
 * For any broadcast delivered to it, builds a CNotificationService on the given context and calls
 * refreshAllReminders. The intent's action is not checked.
 */
package com.zalratra.smartmoneyreminder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalratra.smartmoneyreminder.classes.CNotificationService;

public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CNotificationService cNotificationService = new CNotificationService(context);
        cNotificationService.refreshAllReminders();

    }
}
