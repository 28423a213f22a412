/*
 * Wraps ReminderFactory; both overrides forward their arguments unchanged to the superclass, so
 * the type, limit and offSet paging of getReminders and the category lookup are decided entirely
 * in the factory.
 */
package com.zalratra.smartmoneyreminder.datamanager;

import android.content.Context;

import com.zalratra.smartmoneyreminder.factory.ReminderFactory;
import com.zalratra.smartmoneyreminder.model.Reminder;

import java.util.ArrayList;

public class ReminderDataManager extends ReminderFactory
{
    public ReminderDataManager(Context context)
    {
        super(context);
    }

    @Override
    public ArrayList<Reminder> getReminders(String type, int limit, int offSet) {
        return super.getReminders(type, limit, offSet);
    }

    @Override
    public ArrayList<Reminder> getRemindersByCategoryId(String categoryId) {
        return super.getRemindersByCategoryId(categoryId);
    }
}
