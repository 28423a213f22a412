/*
 * Shows the list of bills reminders, with a progress indicator in the options menu while loading.
 * Once the activity exists, initialize first builds a CBillsReminder bound to the reminder list
 * view and then calls refreshDisplay. refreshDisplay reads the saved type, filter, category and
 * display settings, has the helper load and format the reminders, shows or hides the empty-state
 * layout and refreshes the list adapter. setupBillsReminder has to run before refreshDisplay
 * because it is what assigns billsReminder.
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
import com.zalratra.smartmoneyreminder.classes.CBillsReminder;
import com.zalratra.smartmoneyreminder.classes.CTools;

import java.util.ArrayList;

/**
 * <h1>Bills Alert Fragment</h1>
 * This Fragment occurs when app wants to show the most urgent/critical bills or date.
 * <h2>Technical Description:</h2>
 * This Fragment uses ListView to display the List of Bills
 * This Fragment uses Adapter to provides support for ListView
 */

public class BillsAlertFragment extends SmartBillsReminderFragment {


    /**
     * Null until setupBillsReminder runs; refreshDisplay depends on it being set.
     */
    CBillsReminder billsReminder;
    Menu mMenu;
    ArrayList<Integer> menuItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the options-menu callback that captures the menu is not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bills_alert, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept so the loading callbacks can switch the progress indicator on this menu later.
        mMenu = menu;

        // The three action ids handed to hideProgressBar along with the menu.
        menuItems = new ArrayList<>();
        menuItems.add(R.id.action_category);
        menuItems.add(R.id.action_display);
        menuItems.add(R.id.action_filter);
        CTools.hideProgressBar(menuItems,menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    public void refreshDisplay() {

        // The saved type picks 0 for payables and 1 for receivables; any other value leaves pType
        // null when it is passed to getReminders.
        int pDefaultType = getConfig().GetInteger("defaultType", 0);
        String pType = null;
        switch (pDefaultType) {
            case 0:
                pType = getView().getResources().getString(R.string.AccountType_Payables);
                break;
            case 1:
                pType = getView().getResources().getString(R.string.AccountType_Receivable);
                break;
        }

        int pDefaultFilter = getConfig().GetInteger("defaultFilter", 0);
        String pDefaultCategory = getConfig().GetString("defaultCategory", null);
        int pDefaultDisplay = getConfig().GetInteger("defaultDisplay", 0);
        billsReminder.getReminders(pType, pDefaultFilter, pDefaultDisplay, pDefaultCategory, new CBillsReminder.OnProcessItem() {
            @Override
            public void onFinished(ArrayList<CBillsReminder.Item> items) {
                // The loaded items go through a second, formatting pass, and the screen is updated
                // only in that inner callback.
                billsReminder.formatReminders(items, new CBillsReminder.OnProcessItem() {
                    @Override
                    public void onFinished(ArrayList<CBillsReminder.Item> items) {
                        LinearLayout llNoReminder = (LinearLayout) getView().findViewById(R.id.llNoReminder);
                        // The empty-state layout shows only when formatting left no items.
                        if (items.isEmpty())
                            llNoReminder.setVisibility(View.VISIBLE);
                        else
                            llNoReminder.setVisibility(View.GONE);

                        billsReminder.refreshAdapter();
                    }
                });
            }
        });

    }


    private void setupBillsReminder() {

        // No date is passed here, while the overview screen passes the selected date to the same
        // constructor.
        billsReminder = new CBillsReminder(getActivity(), getView(), null, new CBillsReminder.OnBillsReminder() {
            @Override
            public void OnStart() {
                CTools.showProgressBar(mMenu);
            }

            @Override
            public void OnEnd() {
                CTools.hideProgressBar(menuItems,mMenu);
            }

            @Override
            public void OnRemoved(ArrayList<CBillsReminder.Item> items) {
            }
        });
        // The list view is bound before any loading starts, so refreshDisplay only has to refresh
        // the adapter.
        billsReminder.displayReminders(R.id.lvReminders);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void initialize(Bundle savedInstanceState) {
        setupBillsReminder();
        refreshDisplay();
    }
}
