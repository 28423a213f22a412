/*
 * Buys the upgrade through the shared billing helper. The purchase button starts the helper's flow
 * for the upgrade SKU. Control then passes to the store's screen, and its answer comes back
 * through onActivityResult, where the helper resolves it and calls the listener given in purchase.
 * The button stays disabled while a purchase runs, and is enabled again only when a purchase
 * fails.
 */
package com.zalratra.smartmoneyreminder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.contants.CSSKU;
import com.zalratra.smartmoneyreminder.inapp.IabHelper;
import com.zalratra.smartmoneyreminder.inapp.IabResult;
import com.zalratra.smartmoneyreminder.inapp.Purchase;

/**
 * Buys the upgrade through the in-app billing helper. A purchase of the upgrade SKU sets the status
 * key that stops interstitials and closes with RESULT_OK; a failure is shown and the user closes.
 */
public class InAppPurchaseActivity extends SmartMoneyReminderActivity {

    /**
     * Hidden while a purchase runs; it shows the store's message when one fails.
     */
    TextView tvPurchaseStatus;
    Button btnPurchase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.billing_title);

        tvPurchaseStatus = (TextView) findViewById(R.id.tvPurchaseStatus);

        btnPurchase = (Button) findViewById(R.id.btnPurchase);
        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchase();
            }
        });

        Button btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without setting a result, like the close button; returning true marks the
        // item as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The store's purchase screen answers here; the helper tells whether the purchase went through.
        if (!getInAppPurchase().getHelper().handleActivityResult(requestCode, resultCode, data)) {
            // Answers the helper does not claim go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void purchase() {
        // Disabled until the flow finishes, so one purchase runs at a time.
        btnPurchase.setEnabled(false);
        tvPurchaseStatus.setVisibility(View.GONE);
        // The return code is the request code that the store's answer carries back into
        // onActivityResult.
        getInAppPurchase().getHelper().launchPurchaseFlow(this, CSSKU.SKU_SMART_BILLS_REMINDER,
                CSSKU.SKU_SMART_BILLS_REMINDER_RETURN_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        // The SKU check keeps a successful result for any other product from
                        // unlocking the upgrade.
                        if (result.isSuccess() && info != null && info.getSku().equals(CSSKU.SKU_SMART_BILLS_REMINDER)) {
                            getConfig().SetSettings(CSSKU.SKU_SMART_BILLS_REMINDER_STATUS, true);
                            Toast.makeText(InAppPurchaseActivity.this, getResources().getString(R.string.billing_purchase_done), Toast.LENGTH_LONG).show();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // The store's message goes into the failure text, and the button is
                            // enabled again so the user can retry.
                            tvPurchaseStatus.setText(getResources().getString(R.string.billing_purchase_failed, result.getMessage()));
                            tvPurchaseStatus.setVisibility(View.VISIBLE);
                            btnPurchase.setEnabled(true);
                        }
                    }
                });
    }
}
