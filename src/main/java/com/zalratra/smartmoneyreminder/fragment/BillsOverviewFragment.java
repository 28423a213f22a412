/*
 * Shows the reminders for one date below a ViewPager of calendar pages. onCreate stores the
 * fragment in a static field that other classes read through getInstance, for example to turn
 * pages or to refresh for a new date. onActivityCreated builds a pager with 100 CalendarFragment
 * pages starting at index 25, reads the saved calendar date from config (current time if absent),
 * and calls refreshDisplay. refreshDisplay builds a new CBillsReminder for that date, loads and
 * formats its reminders, shows a "No Reminder" message with the date when none are left and binds
 * the list. When the helper reports removals, the message logic runs again and every calendar page
 * is rebuilt.
 */
package com.zalratra.smartmoneyreminder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.classes.CBillsReminder;
import com.zalratra.smartmoneyreminder.classes.CTools;

import java.util.ArrayList;
import java.util.Date;

/**
 * <h1>Bills Overview Fragment</h1>
 * This Fragment shows the bills of a date together with swipeable calendar pages.
 * <h2>Technical Description:</h2>
 * This Fragment uses ListView to display the List of Bills
 * This Fragment uses Adapter to provides support for ListView
 */

public class BillsOverviewFragment extends SmartBillsReminderFragment {

    /**
     * Total page count returned by the pager adapter.
     */
    private static final int MAX_CALENDAR = 100;
    /**
     * Start page index, leaving 25 pages before it and 74 after it within the 100.
     */
    public static final int MAX_THRESHOLD = 25;

    CalendarPagerAdapter calendarPagerAdapter;

    public ViewPager mViewPager;
    Date defaultDate;

    public Date mDate;

    /**
     * Holds the most recently created instance; each onCreate overwrites it, and nothing here
     * clears it.
     */
    private static BillsOverviewFragment instance;
    public static BillsOverviewFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        instance=this;
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bills_overview, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup Swipe view Support
        calendarPagerAdapter = new CalendarPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) getView().findViewById(R.id.container);
        mViewPager.setAdapter(calendarPagerAdapter);
        // Index 25 becomes page argument 26 in getItem.
        mViewPager.setCurrentItem(MAX_THRESHOLD);

        // The saved date is stored in milliseconds; when it is absent, the current time is used.
        mDate = new Date(getConfig().GetLong("defaultCalendarDate", new Date().getTime()));

        refreshDisplay(mDate);
    }

    Menu mMenu;
    ArrayList<Integer> menuItems;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;

        menuItems = new ArrayList<>();
        menuItems.add(R.id.action_category);
        menuItems.add(R.id.action_display);
        menuItems.add(R.id.action_filter);
        CTools.hideProgressBar(menuItems,menu);


        super.onCreateOptionsMenu(menu, inflater);
    }

    public void previousPage() {
        int pItem = mViewPager.getCurrentItem();
        // Stops at the first page; nextPage has no matching check and relies on ViewPager clamping
        // to the last index, 99.
        if (pItem > 0)
            mViewPager.setCurrentItem(pItem - 1);
    }
    public void nextPage() {
        int pItem = mViewPager.getCurrentItem();
        mViewPager.setCurrentItem(pItem + 1);
    }


    public class CalendarPagerAdapter extends FragmentStatePagerAdapter {

        public CalendarPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            // A new CalendarFragment for every position, given a 1-based page number: position 0
            // gets 1, position 25 gets 26.
            Fragment fragment = new CalendarFragment();
            Bundle args = new Bundle();
            // Our object is just an integer :-P
            args.putInt("page", i + 1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return MAX_CALENDAR;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Page " + (position + 1);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which is
            // how calendar pages redraw after reminders are removed.
            return POSITION_NONE;
        }
    }

    public void refreshDisplay(final Date mDate) {
        final LinearLayout llMessage = (LinearLayout) getView().findViewById(R.id.llMessage);
        // The message is hidden first so a "No Reminder" from the previous date does not stay on
        // screen.
        llMessage.setVisibility(View.GONE);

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
        int pDefaultDisplay=getConfig().GetInteger("defaultDisplay", 0);

        // A new helper is built on every refresh and bound to the given date; the parameter
        // shadows the mDate field of the same name.
        final CBillsReminder billsReminder = new CBillsReminder(getActivity(), getView(), mDate, new CBillsReminder.OnBillsReminder() {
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
                // After a removal the message appears only when no items remain, reading "No
                // Reminder", a blank line, then the formatted date.
                if (items.isEmpty()) {
                    TextView tvMessage = (TextView) getView().findViewById(R.id.tvMessage);
                    String message = "No Reminder";
                    message += "\n\n" + CTools.dateToString(mDate);
                    tvMessage.setText(message);
                    llMessage.setVisibility(View.VISIBLE);
                }

                // Runs after every removal, empty or not, so all calendar pages are rebuilt.
                calendarPagerAdapter.notifyDataSetChanged();
            }

        });
        billsReminder.getReminders(pType, pDefaultFilter,pDefaultDisplay, pDefaultCategory, new CBillsReminder.OnProcessItem() {
            @Override
            public void onFinished(ArrayList<CBillsReminder.Item> items) {
                billsReminder.formatReminders(items, new CBillsReminder.OnProcessItem() {
                    @Override
                    public void onFinished(ArrayList<CBillsReminder.Item> items) {
                        if (items.isEmpty()) {
                            TextView tvMessage = (TextView) getView().findViewById(R.id.tvMessage);
                            String message = "No Reminder";
                            message += "\n\n" + CTools.dateToString(mDate);
                            tvMessage.setText(message);
                            llMessage.setVisibility(View.VISIBLE);
                        }
                        // The list is bound only after formatting, whereas the alert screen binds
                        // it before loading and just refreshes its adapter.
                        billsReminder.displayReminders(R.id.lvReminders);
                    }
                });
            }
        });


    }

}
