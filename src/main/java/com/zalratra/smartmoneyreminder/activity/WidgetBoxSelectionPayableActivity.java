/*
 * Lets the user choose which dashboard summary one box of a payables widget shows, then refreshes
 * the widgets. initialize reads the widgetId and whichBox extras and passes them to showMenu.
 * showMenu opens a radio list with the stored choice preselected. OK saves the chosen index under
 * a key built from the account type, box and widget id, broadcasts an update to every widget of
 * the provider, then finishes. Cancel finishes without saving.
 */
package com.zalratra.smartmoneyreminder.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.classes.CSingleRowPayableWidgetProvider;
import com.zalratra.yellibbaselibrary.YELMenu;

import java.util.ArrayList;

public class WidgetBoxSelectionPayableActivity extends SmartMoneyReminderActivity {

    private interface OnShowMenu {

        void OnDone();

        void OnCancel();

    }

    /**
     * Static, and set in initialize before showMenu builds any settings key from it.
     */
    static String accountType;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_widget_box_selection);

        initialize();

    }

    /**
     * The settings key joins "defaultDashboardBox", accountType, whichBox and widgetID with no
     * separator. For example, box 2 of widget 17 reads "defaultDashboardBox" + accountType +
     * "217". When nothing is stored, box n for n from 1 to 6 defaults to option n−1, and any other
     * box number defaults to option 0.
     */
    private void showMenu(final int whichBox, final int widgetID, final OnShowMenu onShowMenu) {

        String [] option = getResources().getStringArray(R.array.arrayDashboardSummaryList);

        ArrayList<String> items = new ArrayList<String>();

        for( int i = 0; i < option.length; i++) items.add( option[i]);

        int defaultDisplay = 0;

        switch(whichBox){

            case 1:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 0);
                break;
            case 2:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox+ widgetID, 1);
                break;
            case 3:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox+ widgetID, 2);
                break;
            case 4:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox+ widgetID, 3);
                break;
            case 5:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox+ widgetID, 4);
                break;
            case 6:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox+ widgetID, 5);
                break;

            default:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox+ widgetID, 0);
                break;

        }

        YELMenu.showPopupRadioButtons(
                this,
                "Overview",
                items,
                defaultDisplay,
                new YELMenu.OnShowPopupRadioSelection() {
                    @Override
                    public boolean onSelectionClick(final DialogInterface dialog, final int item) {
                        return false;
                    }

                    @Override
                    public boolean onOKClicked(final DialogInterface dialog, final int item) {
                        // The chosen position in the options array is saved as this box's display
                        // for this widget only.
                        getConfig().SetSettings("defaultDashboardBox" + accountType + whichBox+ widgetID, item);
                        onShowMenu.OnDone();
                        return true;
                    }

                    @Override
                    public boolean onCancelClicked(final DialogInterface dialog) {
                        onShowMenu.OnCancel();
                        return true;
                    }
                });
    }

    /**
     * Sends an update broadcast to the payables widget provider with the ids of all its placed
     * widgets, not just the one being edited.
     */
    private void updateWidgets(){

        // notify widgets

        Intent updateWidget = new Intent(this, CSingleRowPayableWidgetProvider.class);

        updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] ids = AppWidgetManager.getInstance(this.getApplication()).getAppWidgetIds(new ComponentName(this.getApplication(), CSingleRowPayableWidgetProvider.class));

        updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        sendBroadcast(updateWidget);

    }

    private void initialize(){

        accountType = getResources().getString(R.string.AccountType_Payables);

        Bundle extras = getIntent().getExtras();

        // Bundle.getInt returns 0 for an absent key, and a whichBox of 0 falls to the default case
        // in showMenu.
        final int widgetID = extras.getInt("widgetId");

        final int whichBox = extras.getInt("whichBox");

        showMenu(whichBox, widgetID, new OnShowMenu() {


            @Override
            public void OnDone() {
                updateWidgets();
                finish();
            }

            @Override
            public void OnCancel() {
                finish();
            }


        });

    }

}
