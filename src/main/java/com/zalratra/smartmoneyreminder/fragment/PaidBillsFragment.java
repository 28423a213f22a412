/*
 * Lists payments for the account type, filter, category and display mode saved in settings, and
 * shows an empty-state panel until a payment has been listed once. initialize sets the panel's
 * visibility from a first-time flag and then calls refreshDisplay. refreshDisplay chains three
 * CBillsPayment steps, getPayments, formatReminders and displayReminders, which fill the
 * lvPayments list. The OnStart and OnEnd callbacks show and hide the options menu's progress
 * indicator.
 */
package com.zalratra.smartmoneyreminder.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.classes.CBillsPayment;
import com.zalratra.smartmoneyreminder.classes.CTools;

import java.util.ArrayList;

public class PaidBillsFragment extends SmartBillsReminderFragment {

    /**
     * Empty-state panel, hidden once any payment has been listed.
     */
    LinearLayout llNoPayment;
    Menu mMenu;
    ArrayList<Integer> menuItems;

    public PaidBillsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paid_bills, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept for the progress calls in the CBillsPayment callbacks.
        mMenu = menu;
        menuItems = new ArrayList<>();
        menuItems.add(R.id.action_category);
        CTools.hideProgressBar(menuItems, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void refreshDisplay(){
        //Get payments
        int defaultType = getConfig().GetInteger("defaultType", 0);
        String type = null;

        // Setting 0 selects the payables string and 1 the receivable one; any other value leaves
        // type null, and that null is passed to getPayments.
        switch (defaultType){
            case 0:
                type = getView().getResources().getString(R.string.AccountType_Payables);
                break;
            case 1:
                type = getView().getResources().getString(R.string.AccountType_Receivable);
                break;

        }
        int defaultFilter = getConfig().GetInteger("defaultFilterPaidBills", 0);
        String defaultCategory = getConfig().GetString("defaultCategoryPaidBills", null);
        int displayType = getConfig().GetInteger("defaultDisplayPaidBills", 0);

        // final because the nested callbacks call formatReminders and displayReminders on this
        // same instance.
        final CBillsPayment billsPayment = new CBillsPayment(getView(), null, new CBillsPayment.OnBillsReminder() {
            @Override
            public void OnStart() {
                CTools.showProgressBar(mMenu);
            }

            @Override
            public void OnEnd() {
                CTools.hideProgressBar(menuItems, mMenu);
            }

            @Override
            public void OnRemoved(ArrayList<CBillsPayment.Item> items) {

            }
        });

        billsPayment.getPayments(type, defaultFilter, displayType, defaultCategory, new CBillsPayment.OnProcessItem() {
            @Override
            public void onFinished(ArrayList<CBillsPayment.Item> items) {

                billsPayment.formatReminders(items, new CBillsPayment.OnProcessItem() {
                    @Override
                    public void onFinished(ArrayList<CBillsPayment.Item> items) {
                        // A non-empty result clears the first-time flag so later visits start with
                        // the panel hidden; an empty result leaves the panel as initialize set it.
                        if(items.size() > 0){
                            getConfig().SetSettings("defaultPaymentIsFirstTime", false);
                            llNoPayment.setVisibility(View.GONE);
                        }
                        billsPayment.displayReminders(R.id.lvPayments);
                    }
                });


            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
    }
    private void initialize(Bundle savedInstanceState){
        llNoPayment = (LinearLayout) getView().findViewById(R.id.llNoPayment);
        Boolean isFirstTime = getConfig().GetBoolean("defaultPaymentIsFirstTime", true);
        if(isFirstTime){
            llNoPayment.setVisibility(View.VISIBLE);
        }else{
            llNoPayment.setVisibility(View.GONE);
        }

        refreshDisplay();

    }


}
