/*
 * Wraps RecurrenceFactory; its one override, getRecurrenceById, just forwards the id to the
 * superclass, so lookups behave exactly as the factory defines them.
 */
package com.zalratra.smartmoneyreminder.datamanager;

import android.content.Context;

import com.zalratra.smartmoneyreminder.factory.RecurrenceFactory;
import com.zalratra.smartmoneyreminder.model.Recurrence;

public class RecurrenceDataManager extends RecurrenceFactory
{
    public RecurrenceDataManager(Context context)
    {
        super(context);
    }

    @Override
    public Recurrence getRecurrenceById(String recurrenceId) {
        return super.getRecurrenceById(recurrenceId);
    }
}
