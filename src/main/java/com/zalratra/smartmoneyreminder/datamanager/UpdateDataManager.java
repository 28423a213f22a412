/*
 * Wraps UpdateFactory; each of its seven overrides calls the superclass method of the same name
 * with the same arguments and returns any result unchanged. Behaviour for updates, inserts,
 * age-based removal and the lookups therefore lives entirely in UpdateFactory, and a change made
 * in these overrides affects only callers that hold this manager type.
 */
package com.zalratra.smartmoneyreminder.datamanager;

import android.content.Context;

import com.zalratra.smartmoneyreminder.factory.UpdateFactory;
import com.zalratra.smartmoneyreminder.model.Update;

import java.util.ArrayList;

public class UpdateDataManager extends UpdateFactory
{
    public UpdateDataManager(Context context)
    {
        super(context);
    }

    @Override
    public void update(Update update) {
        super.update(update);
    }

    @Override
    public void insert(Update update) {
        super.insert(update);
    }

    @Override
    public void insert(String description) {
        super.insert(description);
    }

    @Override
    public void insertOrUpdate(Update update) {
        super.insertOrUpdate(update);
    }

    @Override
    public void removeOlderThan(int NoOfDays) {
        super.removeOlderThan(NoOfDays);
    }

    @Override
    public ArrayList<Update> getTodaysUpdate() {
        return super.getTodaysUpdate();
    }

    @Override
    public Update getUpdateById(String updateId) {
        return super.getUpdateById(updateId);
    }
}
