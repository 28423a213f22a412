/*
 * Wraps an IabHelper for in-app billing: the constructor builds it from the public key with debug
 * logging turned off, and start() runs setup and, once setup succeeds, queries the inventory
 * asynchronously. Setup failures and inventory results both go to the single OnInAppPurchase
 * callback that start() stores, so start() must run before any inventory reply arrives.
 */
package com.zalratra.smartmoneyreminder.inapp;

import android.content.Context;

public class YELInAppPurchase {

    private Context context;
    public IabHelper mHelper;
    public OnInAppPurchase onInAppPurchase;

    public YELInAppPurchase(Context context, String base64EncodedPublicKey) {
        this.context = context;

        mHelper = new IabHelper(context, base64EncodedPublicKey);

        mHelper.enableDebugLogging(false);
    }


    public IabHelper getHelper() {
        return mHelper;
    }

    public void start(final OnInAppPurchase onInAppPurchase) {
        this.onInAppPurchase = onInAppPurchase;
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    onInAppPurchase.onFailed("Problem setting up in-app billing: " + result);
                } else {
                    // Skips the inventory query if the helper has been cleared to null since setup
                    // began.
                    if (mHelper != null) mHelper.queryInventoryAsync(InventoryListener);
                }
            }
        });


    }


    IabHelper.QueryInventoryFinishedListener InventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;
            // Have we been disposed of in the meantime? If so, quit.
            // Is it a failure?
            if (result.isFailure()) {
                onInAppPurchase.onFailed("Failed to query inventory: " + result);
            } else
                onInAppPurchase.onSuccess(inventory);


        }

    };


    /**
     * Each query reports through exactly one method: either the inventory or an error message,
     * never both.
     */
    public interface OnInAppPurchase {
        void onSuccess(Inventory inventory);

        void onFailed(String strErrorMessage);
    }

}
