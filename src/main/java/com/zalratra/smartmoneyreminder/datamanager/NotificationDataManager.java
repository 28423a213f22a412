/*
 * Gives NotificationFactory a data-manager type, handing the context to it without adding any
 * behaviour.
 */
package com.zalratra.smartmoneyreminder.datamanager;

import android.content.Context;

import com.zalratra.smartmoneyreminder.factory.NotificationFactory;

public class NotificationDataManager extends NotificationFactory {
    public NotificationDataManager(Context context) {
        super(context);
    }
}
