package com.zalratra.smartmoneyreminder.inapp;

import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-only store that sells: it answers billing requests, opens a buy screen for any SKU and
 * lists as owned what a test puts in `owned` (the user paying on that screen).
 */
public class PaidStore implements InAppBillingService {

    public final List<String> owned = new ArrayList<>();

    /**
     * Puts this store behind the helper in place of the app's always-unpaid stand-in.
     */
    public static PaidStore answerPaid(IabHelper helper) {
        PaidStore store = new PaidStore();
        helper.service = store;
        return store;
    }

    @Override
    public int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    @Override
    public List<String> getPurchases(String packageName) {
        return owned;
    }

    @Override
    public Intent getBuyIntent(String packageName, String sku) {
        return new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
    }
}
