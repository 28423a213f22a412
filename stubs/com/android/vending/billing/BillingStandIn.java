package com.android.vending.billing;

import android.content.Intent;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play's in-app billing service, which can't be had here. It always answers
 * unpaid: billing requests are answered, no purchase is ever owned, and no purchase can be made
 * (there is no purchase screen to start), so a purchase attempt ends as "billing unavailable".
 */
public class BillingStandIn implements InAppBillingService {

    @Override
    public int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    @Override
    public List<String> getPurchases(String packageName) {
        return Collections.emptyList();
    }

    @Override
    public Intent getBuyIntent(String packageName, String sku) {
        return null;
    }
}
