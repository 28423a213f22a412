/*
 * Counts launches and keeps the first-launch time in SharedPreferences to decide when to open the
 * rate-us screen, and starts ActivityMyApps in list-only or rate-us mode. A single static
 * instance, replaced on each construction, is shared with that activity, which reads the stored
 * callback and calls setDontShowRateUs and resetRateUsLaunchCount. Both show methods cast mContext
 * to Activity, so callers must pass an Activity.
 */
package com.zalratra.yellibmyapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class YELLibMyApps {
    private static YELLibMyApps mInstance;
    public static YELLibMyApps getInstance() { return mInstance; }

    private static final String PREFS_NAME = "com.zalratra";
    /**
     * Both limits must be met: at least seven counted launches and at least three days since the
     * recorded first launch.
     */
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    Context mContext;
    OnRateUsReminderResponse mOnRateUsReminderResponse;

    private SharedPreferences sharedPref;

    public YELLibMyApps(Context pContext) {
        // Last constructed instance wins. ActivityMyApps reaches this object through
        // getInstance(), and builds one on the application context when none exists.
        mInstance = this;
        mContext = pContext;
    }

    public void showMyApps() {
        // The (Activity) cast below throws ClassCastException if this instance was built on an
        // application context.
        Intent lIntent = new Intent(mContext, ActivityMyApps.class);
        lIntent.putExtra("RateUs", false);
        lIntent.putExtra("AppName", "");
        lIntent.putExtra("AppID", "");
        ((Activity)mContext).startActivity(lIntent);
    }

    public void showRateUs(String pAppName, String pAppID) {
        Intent lIntent = new Intent(mContext, ActivityMyApps.class);
        lIntent.putExtra("RateUs", true);
        lIntent.putExtra("AppName", pAppName);
        lIntent.putExtra("AppID", pAppID);
        ((Activity)mContext).startActivity(lIntent);
    }

    private SharedPreferences getPref() {
        // Reopens the preferences file on every call and caches it in sharedPref.
        sharedPref  = mContext.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        return sharedPref;
    }

    /**
     * Each call counts one launch unless "dontshowagain" is set; then it does nothing, never calls
     * the callback and returns false. Example: on the seventh call, with the first launch three or
     * more days ago, the screen opens and it returns true.
     */
    public boolean showRateUsReminder(String pAppName, String pAppID, OnRateUsReminderResponse pOnRateUsReminderResponse) {
        mOnRateUsReminderResponse = pOnRateUsReminderResponse;
        // Increment launch counter
        boolean lIsShown = false;
        if(getPref().getBoolean("dontshowagain", false) == false) {
            SharedPreferences.Editor editor = getPref().edit();
            long launch_count = getPref().getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            // Get date of first launch
            Long date_firstLaunch = getPref().getLong("date_firstlaunch", 0);
            // Zero means no first launch was stored, so the first counted call records the current
            // time.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            // Wait for enough launches and at least n days before opening
            if (launch_count >= LAUNCHES_UNTIL_PROMPT
                    && System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                // The editor is not committed on this path, so the incremented count is not saved;
                // the callback is left to ActivityMyApps.runFinish.
                showRateUs(pAppName, pAppID);
                lIsShown = true;
            }
            else {
                // Only this path saves the new count and date, and it reports false straight away.
                editor.commit();
                pOnRateUsReminderResponse.onResponse(false);
            }
        }
        return lIsShown;
    }

    public interface OnRateUsReminderResponse { public void onResponse(boolean Accepted); }

    /**
     * Stores pShow as "dontshowagain"; true makes showRateUsReminder skip all counting from then
     * on.
     */
    public void setDontShowRateUs(boolean pShow) {
        getPref().edit().putBoolean("dontshowagain", pShow).commit();
    }

    /**
     * Sets the count back to zero and the first-launch time to now, so both the seven-launch and
     * three-day waits start over.
     */
    public void resetRateUsLaunchCount() {
        SharedPreferences.Editor editor = getPref().edit();
        long launch_count = 0;
        editor.putLong("launch_count", launch_count);
        editor.putLong("date_firstlaunch", System.currentTimeMillis());
        editor.commit();
    }
}
