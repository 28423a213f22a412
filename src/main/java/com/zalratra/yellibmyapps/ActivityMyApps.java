/*
 * Shows a tabbed screen of app lists, optionally led by a rate-us page, with action bar tabs and a
 * ViewPager kept in step with each other. The activity reads a rate-us flag, an app name and an
 * app id from its launch extras and copies them into each page fragment's arguments. When the flag
 * is off, every page position is shifted up by one, so the rate-us page is skipped. Each list page
 * fetches JSON through YELVolley, parses it into entries and binds them to a ListView whose rows
 * load an image and open link or video URLs. Leaving by back or home sets RESULT_OK and, in
 * rate-us mode, resets the reminder's launch count and reports to its callback.
 */
package com.zalratra.yellibmyapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zalratra.smartmoneyreminder.contants.CSRequest;
import com.zalratra.yellibvolley.YELVolley;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyApps extends AppCompatActivity implements ActionBar.TabListener {

    /**
     * Set in onCreate and never cleared, so it refers to the most recently created activity;
     * fragments use it to toggle the progress indicator and as the toast context.
     */
    public static ActivityMyApps mInstance;
    public static ActivityMyApps getInstance() {
        return mInstance;
    }

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    /**
     * Logical page ids used by both the adapter and the fragment; the rate-us page is 0, so when
     * it is hidden, visible position p maps to page p + 1.
     */
    public final static int PAGE_RATE_US = 0;
    public final static int PAGE_FEATURED = 1;
    public final static int PAGE_GAMES = 2;
    public final static int PAGE_FINANCE = 3;
    public final static int PAGE_ENTERTAINMENT = 4;
    /**
     * Stays false when the activity starts without extras, which gives four pages and no rate-us
     * page.
     */
    private boolean mShowRateUs;
    private String mAppName;
    private String mAppId;

    @Override
    public void onBackPressed() {
        // Routed through runFinish so that back and the home button produce the same result and
        // reminder callback.
        runFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apps);

        Bundle extras = getIntent().getExtras();
        // With no extras, the name and id stay null; they are only read on the rate-us page, which
        // is not shown in that case.
        if(extras!=null) {
            mShowRateUs = extras.getBoolean("RateUs");
            mAppName = extras.getString("AppName");
            mAppId = extras.getString("AppID");
        }

        // Must be set before the adapter is attached. Fragments reach the activity through
        // getInstance() when they load data.
        mInstance = this;
        // Restored after the process was ended, no YELLibMyApps exists yet; Rate Now and runFinish
        // reach it through getInstance().
        if (YELLibMyApps.getInstance() == null)
            new YELLibMyApps(getApplicationContext());
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_TABS);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Swiping updates the selected tab here; onTabSelected handles the other direction, tab to
        // page.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {  actionBar.setSelectedNavigationItem(position); }
        });
        // Tabs are added in page order, so a tab's index always equals its pager position.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
        }
        Initialize();
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) { super(fm); }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // The section number is one-based (position + 1); the fragment converts it back.
            // newInstance is an instance method, so a throwaway fragment is created only to call
            // it.
            PlaceholderFragment placeholderFragment = new PlaceholderFragment();
            return  placeholderFragment.newInstance(position + 1, mShowRateUs, mAppName, mAppId);
        }

        @Override
        public int getCount() {  return !mShowRateUs ? 4 : 5; }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            // Example: without rate-us, visible position 0 becomes 1 and gets the PAGE_FEATURED
            // title.
            if (!mShowRateUs)
                position = position + 1;
            switch (position) {
                case PAGE_RATE_US:        return getString(R.string.title_section995).toUpperCase(l);
                case PAGE_FEATURED:       return getString(R.string.title_section991).toUpperCase(l);
                case PAGE_GAMES:          return getString(R.string.title_section992).toUpperCase(l);
                case PAGE_FINANCE:        return getString(R.string.title_section993).toUpperCase(l);
                case PAGE_ENTERTAINMENT:  return getString(R.string.title_section994).toUpperCase(l);
            }
            // Reached only for a position outside 0 to 4 after the shift.
            return null;
        }
    }

    public static class PlaceholderFragment extends Fragment {
        /**
         * Keys for the argument Bundle read back in onCreateView.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        private static final String ARG_RATE_US = "rate_us";
        private static final String ARG_APP_NAME = "app_name";
        private static final String ARG_APP_ID = "app_id";

        /**
         * Built in onCreateView from the activity the fragment is attached to. A fragment restored
         * inside super.onCreate is created before onCreate sets the static mInstance.
         */
        YELVolley mVolley;

        public PlaceholderFragment() { }

        /**
         * Values go into the argument Bundle rather than fields, so they survive when the
         * FragmentManager re-creates the fragment through the no-argument constructor.
         */
        public PlaceholderFragment newInstance(int sectionNumber, boolean pShowRateUs, String pAppName, String pAppId) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putBoolean(ARG_RATE_US, pShowRateUs);
            args.putString(ARG_APP_NAME, pAppName);
            args.putString(ARG_APP_ID, pAppId);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Expects an object with a "list" array whose elements all carry the five string keys;
         * malformed JSON or any missing key abandons the whole list, leaving the ListView with no
         * adapter.
         */
        private void SetupListView(View rootView, String jsonString) {
            final ArrayList<MyApps> lMyApps = new ArrayList<MyApps>();
            ListView lvMyApps = (ListView)rootView.findViewById(R.id.lvMyApps);
            try {
                JSONArray jArray = new JSONObject(jsonString).getJSONArray("list");

                for(int index=0; index<jArray.length(); index++) {
                    JSONObject json_data = jArray.getJSONObject(index);
                    lMyApps.add(new MyApps(
                            json_data.getString("title"),
                            json_data.getString("description"),
                            json_data.getString("imageurl"),
                            json_data.getString("linkurl"),
                            json_data.getString("videourl")));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // The adapter is built only after every element parsed, so a list is either complete
            // or not shown.
            MyAppsArrayAdapter adapter = new MyAppsArrayAdapter(rootView.getContext(), lMyApps);
            lvMyApps.setAdapter(adapter);
            lvMyApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    final MyApps item = (MyApps) parent.getItemAtPosition(position);

                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.fragment_activity_my_apps, container, false);
            // A new YELVolley is built on every onCreateView from the attached activity; the row
            // adapter uses it for images.
            mVolley = new YELVolley(getActivity());

            int SectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            boolean mShowRateUs = getArguments().getBoolean(ARG_RATE_US);
            String mAppName = getArguments().getString(ARG_APP_NAME);;
            String mAppId = getArguments().getString(ARG_APP_ID);;

            // Example: without rate-us, position 0 gives section 1, then 2, so the switch below
            // sees 1, PAGE_FEATURED; with rate-us, position 0 gives section 1 and the switch sees
            // 0, PAGE_RATE_US.
            int mSectionNumber = mShowRateUs ? SectionNumber : SectionNumber + 1;
            String lPageURL = "";

            switch (mSectionNumber - 1) {
                case PAGE_RATE_US:
                    // The rate-us page returns its own layout, so the rootView inflated above is
                    // discarded and no list request is made.
                    View lrootView = inflater.inflate(R.layout.fragment_activity_rate_us, container, false);
                    TextView tvMessage = (TextView)lrootView.findViewById(R.id.tvMessage);
                    String lMessage = lrootView.getResources().getString(R.string.st_rate_us_msg2);
                    // The app name, wrapped in bold coloured markup, is formatted into the
                    // resource string and rendered with Html.fromHtml.
                    tvMessage.setText(Html.fromHtml(String.format(lMessage, "<font color='#04711A'><B>" + mAppName + "</B></font>")));

                    TextView tvSubTitle = (TextView)lrootView.findViewById(R.id.tvSubTitle);
                    tvSubTitle.setText(Html.fromHtml("<font color='#04711A'><B>" + lrootView.getResources().getString(R.string.st_rate_us_msg)  + "</B></font>"));

                    Button btnRateNow = (Button)lrootView.findViewById(R.id.btnRateNow);
                    btnRateNow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking Rate Now sets the don't-show preference, so the reminder
                            // stops prompting, before sending the user to the store.
                            YELLibMyApps.getInstance().setDontShowRateUs(true);
                            // Builds the store URI from the app id passed in the fragment
                            // arguments.
                            Uri marketUri = Uri.parse("market://details?id=" + mAppId);
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                            startActivityForResult(marketIntent, 0);
                        }
                    });
                    return lrootView;
                case PAGE_FEATURED:
                    lPageURL = CSRequest.serverUrl("https://applist.example/lists/featured.json"); break;
                case PAGE_GAMES:
                    lPageURL = CSRequest.serverUrl("https://applist.example/lists/games.json"); break;
                case PAGE_FINANCE:
                    lPageURL = CSRequest.serverUrl("https://applist.example/lists/finance.json"); break;
                case PAGE_ENTERTAINMENT:
                    lPageURL = CSRequest.serverUrl("https://applist.example/lists/entertainment.json"); break;
            }

            // The progress indicator is shown before the request, and both callbacks below hide it
            // again.
            ActivityMyApps.getInstance().setProgressBarIndeterminateVisibility(true);
            mVolley.Get(lPageURL, new YELVolley.OnSFVolleyResponseStringListener() {
                @Override public void OnResponse(String s) {
                    ActivityMyApps.getInstance().setProgressBarIndeterminateVisibility(false);
                    // Parsing and binding happen only when the response arrives, filling the
                    // rootView that was already returned.
                    SetupListView(rootView, s);
                }
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ActivityMyApps.getInstance().setProgressBarIndeterminateVisibility(false);
                    // A toast appears only when the error and its message are both non-null;
                    // otherwise the failure is silent apart from hiding progress.
                    if (volleyError != null && volleyError.getMessage() != null)
                        Toast.makeText(ActivityMyApps.getInstance(), "Unable to load free apps lists. Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            });

            return rootView;
        }

        /**
         * One list entry, holding the five strings taken directly from a JSON element.
         */
        public class MyApps {
            public String mTitle;
            public String mDescription;
            public String mImageURL;
            public String mLinkURL;
            public String mVideoURL;
            public MyApps(String pTitle, String pDescription, String pImageURL, String pLinkURL, String pVideoURL) {
                mTitle = pTitle;
                mDescription = pDescription;
                mImageURL = pImageURL;
                mLinkURL = pLinkURL;
                mVideoURL = pVideoURL;
            }
        }

        /**
         * Holds the same list that is passed to ArrayAdapter, so getView reads entries by position
         * from it.
         */
        public class MyAppsArrayAdapter extends ArrayAdapter<MyApps> {
            private final Context context;
            private final ArrayList<MyApps> mMyApps;

            public MyAppsArrayAdapter(Context context, ArrayList<MyApps> pMyApps) {
                super(context, R.layout.layout_items, pMyApps);
                this.context = context;
                mMyApps = pMyApps;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Every call inflates a fresh row, so its views and listeners are built from
                // scratch for each position.
                View rowView = inflater.inflate(R.layout.layout_items, parent, false);
                LinearLayout llContainer         = (LinearLayout)rowView.findViewById(R.id.llContainer);
                TextView tvName                 = (TextView)rowView.findViewById(R.id.tvName);
                TextView tvDescription          = (TextView)rowView.findViewById(R.id.tvDescription);
                ImageView ivImage               = (ImageView)rowView.findViewById(R.id.ivImage);
                Button btnCheckVideo             = (Button)rowView.findViewById(R.id.btnCheckVideo);

                tvName.setText(mMyApps.get(position).mTitle);
                tvDescription.setText(mMyApps.get(position).mDescription);

                // Both callbacks are empty, so a failed load leaves the ImageView as inflated.
                mVolley.LoadImageInImageView(ivImage, mMyApps.get(position).mImageURL, new YELVolley.OnSFVolleyLoadImageViewListener(){

                    @Override
                    public void onErrorResponse(VolleyError volleyError) { }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) { }
                });

                llContainer.setClickable(true);
                llContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere in the row opens the entry's link URL with ACTION_VIEW;
                        // position is captured as final for the listener.
                        startActivity(new Intent( Intent.ACTION_VIEW , Uri.parse(mMyApps.get(position).mLinkURL)));
                    }
                });

                final String lVideoURL = mMyApps.get(position).mVideoURL;
                // getString never yields null, so an empty string is the only way an entry marks
                // that it has no video; the button is then removed from layout.
                if(lVideoURL.isEmpty()) {
                    btnCheckVideo.setVisibility(View.GONE);
                }
                else {
                    btnCheckVideo.setVisibility(View.VISIBLE);
                    btnCheckVideo.setClickable(true);
                    btnCheckVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent( Intent.ACTION_VIEW , Uri.parse(lVideoURL)));
                        }
                    });
                }
                return rowView;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up button finishes the same way as back.
        if (item.getItemId() == android.R.id.home) {
            runFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) { mViewPager.setCurrentItem(tab.getPosition()); }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) { }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) { }

    private void Initialize() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("TOP FREE APPS");
    }

    /**
     * The result is set before finish, and the reminder callback runs after it. In rate-us mode it
     * resets the launch count and reports true, even when Rate Now was never pressed.
     */
    private void runFinish() {
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();

        // Requires a YELLibMyApps instance, which onCreate creates when none exists; without a
        // stored callback nothing is reset.
        if(mShowRateUs && YELLibMyApps.getInstance().mOnRateUsReminderResponse != null) {
            YELLibMyApps.getInstance().resetRateUsLaunchCount();
            YELLibMyApps.getInstance().mOnRateUsReminderResponse.onResponse(true);
        }
    }

}
