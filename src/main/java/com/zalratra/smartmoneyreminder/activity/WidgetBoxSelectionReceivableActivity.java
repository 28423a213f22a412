/*
 * Lets the user pick what one box of a receivable widget shows, then refreshes the widget.
 * `initialize` reads the widget and box numbers from the launching intent and opens a radio-button
 * menu through `showMenu`. Confirming stores the chosen index under a key built from the account
 * type, box and widget, then broadcasts an update to every widget of that provider. Confirming or
 * cancelling both close the activity, so it has no screen of its own beyond the popup.
 */
package com.zalratra.smartmoneyreminder.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.classes.CSingleRowReceivableWidgetProvider;
import com.zalratra.yellibbaselibrary.YELMenu;

import java.util.ArrayList;

public class WidgetBoxSelectionReceivableActivity extends SmartMoneyReminderActivity
{
    /**
     * Set in `initialize` before `showMenu` runs; it becomes part of every settings key, which
     * keeps receivable box choices apart from other account types.
     */
    static String accountType;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_widget_box_selection);

        initialize();
    }

    private interface OnShowMenu
    {
        void OnDone();

        void OnCancel();
    }

    /**
     * The key joins the parts as plain text. For example, box 3 of widget 42 uses
     * "defaultDashboardBox" + accountType + "3" + "42".
     */
    private void showMenu(final int whichBox, final int widgetID, final OnShowMenu onShowMenu)
    {
        String option[] = getResources().getStringArray(R.array.arrayDashboardSummaryList);
        ArrayList<String> items = new ArrayList<>();

        for (int i = 0; i < option.length; i++)
        {
            items.add(option[i]);
        }

        // With no stored value, boxes 1 to 6 preselect items 0 to 5 (box minus one), so a new
        // widget shows a different summary in each box. Any other box number falls back to item 0.
        int defaultDisplay;

        switch (whichBox)
        {
            case 1:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 0);
                break;
            case 2:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 1);
                break;
            case 3:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 2);
                break;
            case 4:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 3);
                break;
            case 5:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 4);
                break;
            case 6:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 5);
                break;
            default:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 0);
                break;
        }
        YELMenu.showPopupRadioButtons(this, "Overview", items, defaultDisplay, new YELMenu.OnShowPopupRadioSelection()
        {

            @Override
            public boolean onSelectionClick(DialogInterface dialog, int which)
            {
                return false;
            }

            @Override
            public boolean onOKClicked(DialogInterface dialog, int selectedID)
            {
                // Saved before `OnDone` so that the widget update sent afterwards reads the new
                // choice.
                getConfig().SetSettings("defaultDashboardBox" + accountType + whichBox + widgetID, selectedID);
                onShowMenu.OnDone();
                return true;
            }

            @Override
            public boolean onCancelClicked(DialogInterface dialog)
            {
                onShowMenu.OnCancel();
                return true;
            }
        });
    }

    /**
     * Targets the receivable provider with the IDs of all its placed widgets, not just the edited
     * one, so every instance redraws.
     */
    private void updateWidgets()
    {
        Intent updateIntent = new Intent(this, CSingleRowReceivableWidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(getApplication(),
                CSingleRowReceivableWidgetProvider.class));
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(updateIntent);
    }

    private void initialize()
    {
        accountType = getResources().getString(R.string.AccountType_Receivable);
        Bundle extras = getIntent().getExtras();
        // Expects the launching intent to carry extras. `Bundle.getInt` returns 0 for a missing
        // key, which makes `showMenu` use its fallback default.
        final int widgetId = extras.getInt("widgetId");
        final int whichBox = extras.getInt("whichBox");
        showMenu(whichBox, widgetId, new OnShowMenu()
        {
            @Override
            public void OnDone()
            {
                updateWidgets();
                finish();
            }

            @Override
            public void OnCancel()
            {
                finish();
            }
        });
    }


}
