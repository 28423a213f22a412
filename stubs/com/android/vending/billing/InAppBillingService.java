package com.android.vending.billing;

import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the interface of Google Play's in-app billing service, which can't be had here.
 * IabHelper asks the store only these questions. The app's store is BillingStandIn, which always
 * answers unpaid; tests may hand IabHelper another implementation.
 */
public interface InAppBillingService {

    // Response codes, as the store reports them.
    int RESULT_OK = 0;
    int RESULT_USER_CANCELED = 1;
    int RESULT_BILLING_UNAVAILABLE = 3;
    int RESULT_ERROR = 6;

    /**
     * RESULT_OK when the store can answer billing requests for the package.
     */
    int isBillingSupported(String packageName);

    /**
     * The SKUs the package's user owns; empty when none, never null.
     */
    List<String> getPurchases(String packageName);

    /**
     * The intent of the store's purchase screen for the SKU, to start for a result; null when the
     * store can't sell it.
     */
    Intent getBuyIntent(String packageName, String sku);
}
