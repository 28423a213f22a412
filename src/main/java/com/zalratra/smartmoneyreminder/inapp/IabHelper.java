package com.zalratra.smartmoneyreminder.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingStandIn;
import com.android.vending.billing.InAppBillingService;

/**
 * Talks to the store's in-app billing service: setup, the inventory query and the purchase flow.
 * Every listener is called on the main thread.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    private Context context;
    private boolean debugLogging = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The store asked by every call. The app only has BillingStandIn, which answers unpaid; a test
     * in this package may replace it with a store that answers paid.
     */
    InAppBillingService service = new BillingStandIn();

    // The purchase waiting for the store screen's activity result; no listener means none.
    private int purchaseRequestCode;
    private String purchaseSku;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * The key would check the signature of signed purchase data; this store's answers are not
     * signed, so it is not kept.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        final int response = service.isBillingSupported(context.getPackageName());
        logDebug("Billing setup, response " + response);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response == InAppBillingService.RESULT_OK) {
                    listener.onIabSetupFinished(new IabResult(response, "Setup successful."));
                } else {
                    listener.onIabSetupFinished(new IabResult(response, "Billing is not supported."));
                }
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(service.getPurchases(context.getPackageName()));
        logDebug("Inventory queried");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(InAppBillingService.RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * Starts the store's purchase screen for the SKU; its result must be handed to
     * handleActivityResult. When the store can't sell, the listener hears "Billing unavailable".
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        Intent buyIntent = service.getBuyIntent(context.getPackageName(), sku);
        if (buyIntent == null) {
            logDebug("No purchase screen for " + sku);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onIabPurchaseFinished(new IabResult(InAppBillingService.RESULT_BILLING_UNAVAILABLE, "Billing unavailable."), null);
                }
            });
            return;
        }
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchaseListener = listener;
        activity.startActivityForResult(buyIntent, requestCode);
    }

    /**
     * Returns false when the result is not the pending purchase's. The purchase counts only when
     * the store then lists the SKU as owned, so data is not read.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(InAppBillingService.RESULT_USER_CANCELED, "User canceled."), null);
        } else if (service.getPurchases(context.getPackageName()).contains(purchaseSku)) {
            listener.onIabPurchaseFinished(new IabResult(InAppBillingService.RESULT_OK, "Purchase successful."), new Purchase(purchaseSku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(InAppBillingService.RESULT_ERROR, "The store did not record the purchase."), null);
        }
        return true;
    }

    private void logDebug(String message) {
        if (debugLogging) Log.d(TAG, message);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
