/*
 * Shows Android menus and choice dialogs built from caller lists, and builds a floating grid of
 * icon buttons placed beside an anchor view. The list dialogs, the popup menu and the radio dialog
 * each turn the list into an array, adapter or menu entries in list order. Each one passes the
 * picked position straight to a caller callback. showGridMenu lays IconButton entries out row by
 * row into a YELGridLayout and registers each cell with it under the same index. It wires cell
 * taps to change backgrounds from a ButtonSkin before calling the entry's listener. The grid and
 * screen helpers read display metrics through an Activity's window manager, so they need an
 * Activity as context.
 */
package com.zalratra.yellibbaselibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/******************************************************************************************************
 * This class is a class that has the ability to show a menu on screen
 *******************************************************************************************************/
public class YELMenu {

    // *********************************************************************************************
    // *********************************************************************************************

    public interface OnShowSelection {
        /**
         * item is the zero-based position of the tapped entry in the list the caller passed, so it
         * indexes that list directly.
         */
        public void onClick(DialogInterface dialog, int item);
    }

    private ButtonSkin mButtonSkin;

    /**
     * Copies pItems into an array in order, so adapter positions equal list positions. A null or
     * empty title leaves the dialog untitled. Tapping a row closes the dialog and forwards its
     * position; tapping the third string gives item 2.
     */
    public static void showMenu(Context pContext, String pTitle, final ArrayList<String> pItems, final OnShowSelection pOnShowSelection) {

        String[]  option  = new String[pItems.size()];


        for (int i = 0; i< pItems.size(); i++) {

            option[i] = pItems.get(i);

        }

        // select_dialog_item is the platform row layout for plain dialog lists, and each string is
        // shown as it is.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(pContext, android.R.layout.select_dialog_item, option);
        AlertDialog.Builder builder = new AlertDialog.Builder(pContext);

        if (pTitle != null && !pTitle.isEmpty()) {
            builder.setTitle(pTitle);
        }

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                pOnShowSelection.onClick(dialog, item);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    // *********************************************************************************************
    public static class YELMenuItem {
        /**
         * Shown as the row text, because ArrayAdapter puts toString() into the row's TextView and
         * toString returns this field.
         */
        public String text;
        /**
         * Drawable drawn left of the text. When colorString is set it is loaded by ID and must
         * name a real drawable; without a colour, an ID of 0 just shows no icon.
         */
        public int iconResourceID;
        /**
         * Optional tint. Null shows the icon untinted; otherwise it is a hex colour with or
         * without a leading #, in a form Color.parseColor accepts, or parsing throws
         * IllegalArgumentException.
         */
        public String colorString;

        public YELMenuItem(String text, int iconResourceID, String colorString) {
            this.text = text;
            this.iconResourceID = iconResourceID;
            this.colorString = colorString;
        }


        public String toString() {
            return text;
        }
    }

    /**
     * Same flow as showMenu, but rows hold YELMenuItem entries and getView adds each entry's icon
     * to the left of its text. The dialog is built and shown in one builder.show() call.
     */
    public static void showMenuWithIcons(Context pContext, String pTitle, final ArrayList<YELMenuItem> pItems, final OnShowSelection pOnShowSelection){

        ListAdapter adapter = new ArrayAdapter<YELMenuItem>(
                pContext,
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                pItems) {
            // Lets the base adapter inflate or reuse the row and set its text. It then replaces
            // the row's compound drawables on every call, so a recycled row never keeps the icon
            // of the entry it showed before.
            public View getView(int position, View convertView, ViewGroup parent) {
                //Use super class to create the View
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView)v.findViewById(android.R.id.text1);

                //Put the image on the TextView

                if (pItems.get(position).colorString != null) {
                    // mutate() keeps the tint off the drawable state that other uses of the icon share.
                    Drawable newIcon = pContext.getResources().getDrawable( pItems.get(position).iconResourceID).mutate();
                    String color = pItems.get(position).colorString;
                    // A value with no # gets one prepended, so "3F51B5" becomes "#3F51B5". A value
                    // already holding # anywhere is passed on as is.
                    if (!color.contains("#")) {
                        color = "#" + color;
                    }
                    // SRC_ATOP paints the colour only where the icon has pixels and keeps its
                    // transparent areas, so the shape stays and only its colour changes.
                    newIcon.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
                    tv.setCompoundDrawablesWithIntrinsicBounds(newIcon, null, null, null);
                } else {
                    // The int overload loads the icon by resource ID at its natural size; an ID of
                    // 0 leaves the row without an icon.
                    tv.setCompoundDrawablesWithIntrinsicBounds( pItems.get(position).iconResourceID, 0, 0, 0);
                }
                //Add margin between image and text (support various screen densities)
                int dp10 = (int) (10 * pContext.getResources().getDisplayMetrics().density + 0.5f);
                // dp10 converts 10 dp to pixels with rounding. At density 2.0 it is 10*2+0.5 =
                // 20.5, cast to 20; at density 1.5 it is 15.5, cast to 15.
                tv.setCompoundDrawablePadding(dp10);

                return v;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(pContext);

        if (pTitle != null && !pTitle.isEmpty()) {
            builder.setTitle(pTitle);
        }

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                pOnShowSelection.onClick(dialog, item);
            }
        });

        builder.show();

    }


    // *********************************************************************************************
    public static void showSelection(Context pContext, String pTitle, final ArrayList<String> pItems, final OnShowSelection pOnShowSelection) {

        // Unlike showMenu, the strings go into the dialog's built-in item list rather than an
        // adapter. toArray keeps list order, so the position passed to the callback indexes
        // pItems.
        CharSequence[]  options  = pItems.toArray(new CharSequence[pItems.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(pContext);

        if (pTitle != null && !pTitle.isEmpty()) {
            builder.setTitle(pTitle);
        }

        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                pOnShowSelection.onClick(dialog, item);
            }
        });

        builder.show();

    }



    // *********************************************************************************************
    public interface OnShowPopup {
        /**
         * pItemOrder is the tapped entry's position in the list given to showPopup, read from the
         * menu item's order. Return true when the click is handled.
         */
        public boolean onClick(MenuItem item, int pItemOrder);
    }

    public static void showPopup(Context pContext, View pFrom,  final ArrayList<String> pItems, final OnShowPopup pOnShowPopup) {

        // The popup is anchored to pFrom, and menu items are added in list order, each with its
        // position in pItems as its order.
        PopupMenu popup = new PopupMenu(pContext, pFrom);

        for (int index = 0; index<pItems.size(); index++) {
            // Both the item ID and the order are the list index, so pItemOrder and
            // item.getItemId() both equal the position. The menu sorts items by order, which here
            // is list order.
            popup.getMenu().add(Menu.NONE, index, index, pItems.get(index).toString());
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The listener's boolean goes back to the popup as its answer to whether the click
                // was consumed.
                return pOnShowPopup.onClick(item, item.getOrder());
            }
        });

        popup.show();
    }

    // *********************************************************************************************
    public static void showPopupRadioButtons(Context pContext, String pTitle, final ArrayList<String> pItems, int defaultIndex, final OnShowPopupRadioSelection pOnShowPopupRadioSelection) {

        // Builds a single-choice dialog from pItems with OK and Cancel buttons. The checked row is
        // read from the list view only when OK is pressed.
        CharSequence[]  options  = pItems.toArray(new CharSequence[pItems.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(pContext);

        if (pTitle != null && !pTitle.isEmpty()) {
            builder.setTitle(pTitle);
        }

        // defaultIndex is the row shown checked at the start, and -1 checks none. Tapping a row
        // only moves the check and reports it; the dialog stays open, and the callback's boolean
        // result is not used.
        builder.setSingleChoiceItems(options, defaultIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                pOnShowPopupRadioSelection.onSelectionClick(dialog, which);
            }

        });

        // Set the positive/yes button click listener
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Reads the position checked at the moment OK is tapped. That is the last row
                // tapped, or defaultIndex if no row was tapped; with nothing checked it is
                // ListView.INVALID_POSITION, which is -1.
                int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();

                pOnShowPopupRadioSelection.onOKClicked(dialog, selectedPosition);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel reports no index, and the dialog closes as it does for any platform
                // negative button.
                pOnShowPopupRadioSelection.onCancelClicked(dialog);
            }
        });

        builder.show();

    }


    // *********************************************************************************************
    public interface OnShowPopupRadioSelection {
        /**
         * showPopupRadioButtons ignores the results of all three methods. pSelectedIndex may be -1
         * when no row is checked.
         */
        public boolean onOKClicked(DialogInterface dialog, int pSelectedIndex);
        public boolean onCancelClicked(DialogInterface dialog);
        public boolean onSelectionClick(DialogInterface dialog, int which);
    }



    // *********************************************************************************************
    public static float getScaleFactor(Context pContext)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        // The cast needs an Activity as context; any other Context type throws ClassCastException.
        WindowManager wm = ((Activity) pContext).getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);
        // density is the pixels-per-dp ratio, which callers multiply dp sizes by. Their int casts
        // truncate, so 2 dp at density 2.75 is 5.5 and becomes 5 pixels.
        return metrics.density;
    }

    // *********************************************************************************************
    public static int[] getScreenSize(Context pContext)
    {

        // Has the same Activity requirement as getScaleFactor. getSize reports the display's
        // usable size in pixels, which can exclude system bars, and the array is {width, height}.
        Display display = ((Activity) pContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int[] lSize = {width, height};

        return lSize;
    }

    // *********************************************************************************************
    public static class IconButton {

        /**
         * The negative values are reserved kinds passed as the group ID. BUTTON_TOGGLE flips on
         * each tap, BUTTON_NORMAL taps without any background change, and BUTTON_SPACE is an
         * empty, unclickable cell. Any value of 0 or above is a radio group: tapping one button
         * selects it and clears the others with that ID.
         */
        public static final int BUTTON_TOGGLE = -1;
        public static final int BUTTON_NORMAL = -2;
        public static final int BUTTON_SPACE = -3;

        /**
         * Shown under the icon. It must be non-null, and an empty label means no caption view is
         * created.
         */
        String mLabel;

        /**
         * -1 means no icon view is created for this button.
         */
        int mIconResourceID;

        /**
         * Called on each tap of a clickable cell, after its background has changed. It must be set
         * for any button that is not BUTTON_SPACE.
         */
        OnIconButtonListener mOnIconButtonListener;

        int mGroupId;

        /**
         * Only BUTTON_TOGGLE taps flip this flag. Radio group selection changes backgrounds only
         * and never sets it.
         */
        boolean mSelected;

        public IconButton(String pLabel, int pIconResourceID, int pGroupId, OnIconButtonListener pOnIconButtonListener) {
            mLabel = pLabel;
            mIconResourceID = pIconResourceID;
            mOnIconButtonListener = pOnIconButtonListener;
            mGroupId = pGroupId;
            mSelected = false;
        }

        public void setToogle(boolean isSelected) {
            mSelected = isSelected;
        }

        public boolean isToogled() {
            return mSelected;
        }
    }

    // *********************************************************************************************
    public static class GridPosition {

        /**
         * For mPosition, TOP places the grid above the anchor. BOTTOM, or any value other than
         * TOP, places it below.
         */
        public static final int TOP = 0;
        public static final int BOTTOM = 1;

        /**
         * The RelativeLayout that receives the grid as a child. If it, or the whole GridPosition,
         * is null, the grid is built but never attached or positioned.
         */
        RelativeLayout mParentView;
        /**
         * The anchor view; its on-screen position and height decide where the grid goes.
         */
        View mView;
        int mPosition;

        public GridPosition(RelativeLayout pParentView, View pView, int pPosition) {
            mParentView = pParentView;
            mView = pView;
            mPosition = pPosition;
        }
    }


    // *********************************************************************************************
    public interface OnIconButtonListener {
        /**
         * pIndex is the button's position in the list given to showGridMenu. It is also its index
         * among pGridLayout's buttons, so it can be passed to setIcon, setLabel or toggle.
         */
        public void OnTap(View pView, int pIndex, YELGridLayout pGridLayout);
    }

    // *********************************************************************************************
    public static class YELGridLayout extends LinearLayout {

        // ****************************************************************************
        public class YELGridButtons {

            /**
             * Holds one registered cell: the IconButton it came from, its clickable container, and
             * its caption and icon views. Either view is null when the cell has none.
             */
            public YELGridButtons(IconButton pIconButton, RelativeLayout pContainer, TextView pLabel, ImageView pIcon) {
               mIconButton = pIconButton;
               mContainer = pContainer;
               mLabel = pLabel;
               mIcon = pIcon;
            }

            public IconButton mIconButton;
            public RelativeLayout mContainer;
            public TextView mLabel;
            public ImageView mIcon;
        }

        /**
         * Every constructor call reassigns this, so it points at the most recently created grid.
         */
        public static YELGridLayout instance;

        /**
         * Cells in registration order. showGridMenu adds one per IconButton in list order, so an
         * index here equals the IconButton's index.
         */
        ArrayList<YELGridButtons> pItems;

        Context mContext;

        /**
         * Placement data used by refreshPosition; it may be null.
         */
        GridPosition mParentView;
        // ****************************************************************************
        // Define a static way to access the layout
        public static YELGridLayout getInstance() {
            return instance;
        }

        // ****************************************************************************

        public YELGridLayout(Context context, GridPosition pParentView) {
            super(context);
            this.instance = this;

            this.mContext = context;

            pItems = new ArrayList<>();

            mParentView = pParentView;

        }

        // ****************************************************************************

        public void addButton(IconButton pIconButton, RelativeLayout pContainer, TextView pLabel, ImageView pIcon) {
           // Cells must be added in button order, as showGridMenu does, because the tap index
           // passed to listeners is used to look entries up here.
           pItems.add(new YELGridButtons(pIconButton, pContainer, pLabel, pIcon));
        }

        // ****************************************************************************

        public void setIcon(int pIndex, int pNewIconResource) {
            // pIndex must be within the registered cells, and that cell must have an icon view; a
            // button built with icon -1 has none.
            pItems.get(pIndex).mIcon.setImageResource(pNewIconResource);
        }

        // ****************************************************************************

        public void setLabel(int pIndex, String pNewLabel) {
            // The cell must have a caption view; a button with an empty label has none.
            pItems.get(pIndex).mLabel.setText(pNewLabel);
        }

        // ****************************************************************************

        public YELGridButtons getButton(int pIndex) {
            return pItems.get(pIndex);
        }

        // ****************************************************************************

        public ArrayList<YELGridButtons> getButtons() {
            // Returns the live list, so changes made by the caller alter the grid's registry.
            return pItems;
        }

        // ****************************************************************************

        public void toggle(int pIndex, ButtonSkin pButtonSkin) {
            // Only swaps the container background to the skin's pressed resource; the IconButton's
            // toggle flag is left as it is.
            getButtons().get(pIndex).mContainer.setBackgroundResource(pButtonSkin.pressedBackgroundResourceID);
        }

        // ****************************************************************************

        public void unToggle(int pIndex, ButtonSkin pButtonSkin) {
            // Restores the skin's normal background and leaves the toggle flag as it is.
            getButtons().get(pIndex).mContainer.setBackgroundResource(pButtonSkin.backgroundResourceID);
        }

        // ****************************************************************************

        public void toggleGroup(int pSelected, ButtonSkin pButtonSkin) {

            // Get The group
            int pGroupID = getButtons().get(pSelected).mIconButton.mGroupId;

            // Only IDs of 0 or above form groups, so tapping a BUTTON_TOGGLE, BUTTON_NORMAL or
            // BUTTON_SPACE cell changes nothing here. Say group 1 holds indices 0, 2 and 5 and
            // index 2 is tapped: 2 gets the pressed background, 0 and 5 get the normal one, and
            // cells of other groups are left alone.
            for (int lIndex = 0; lIndex < getButtons().size(); lIndex++) {
                if (pGroupID >= 0 && getButtons().get(lIndex).mIconButton.mGroupId == pGroupID) {
                    if (lIndex != pSelected) {
                        unToggle(lIndex, pButtonSkin);
                    } else {
                        toggle(lIndex, pButtonSkin);
                    }
                }
            }
        }


        public void show() {

            // Repositions first, so the grid appears at the anchor's current place even if the
            // anchor moved while the grid was hidden.
            refreshPosition();

            setVisibility(VISIBLE);

        }

        public void hide() {
            // GONE also takes the grid out of layout, unlike INVISIBLE.
            setVisibility(GONE);
        }

        public boolean isVisible() {
            return getVisibility() == VISIBLE;
        }


        /**
         * Uses the same placement as the deferred step in showGridMenu but runs at once with the
         * current measured size. Before the first layout pass, getWidth and getHeight are 0.
         * Without a parent layout it does nothing.
         */
        public void refreshPosition() {
            // set X and Y based on location of the anchor view
            if (mParentView != null && mParentView.mParentView != null) {

                int[] lSize = getScreenSize(mContext);
                int lWidth = lSize[0];
                int lHeight = lSize[1];

                // Set initial position
                setY(lHeight + 10);

                int[] lPos = new int[2];
                // The anchor's screen coordinates are the starting X and Y for the grid.
                mParentView.mView.getLocationOnScreen(lPos);

                float x = lPos[0];
                float y = lPos[1];

                // For TOP, the grid's bottom sits 2 dp above the anchor: anchor y 500, grid height
                // 200 and density 2 give 500-(200+4) = 296. Otherwise its top sits 2 dp below: an
                // anchor height of 100 gives 500+100+4 = 604.
                if (mParentView.mPosition == GridPosition.TOP) {
                    y = y - (getHeight() + (int) (2 * getScaleFactor(mContext)));
                } else {
                    y = y + (mParentView.mView.getHeight()) + (int) (2 * getScaleFactor(mContext));
                }

                // If width is big enough to go off screen
                if ((x + getWidth()) > lWidth) {

                    // Calculate how much it will go off screen
                    float delta = (x + getWidth()) - lWidth;

                    // and substract width off screen
                    x = x - delta;

                }

                // 2 dps space between parent view and new window
                setX(x);
                // Only the right edge is pulled back on screen. Anchor x 900, grid width 300 and
                // screen width 1080 give a delta of 120 and an x of 780. The vertical position is
                // used as computed.
                setY(y);
            }

        }

    }



    // *********************************************************************************************


    public static class ButtonSkin {
        /**
         * Drawable for an unselected cell. It is also the initial background when this skin is
         * passed to showGridMenu.
         */
        int backgroundResourceID;
        /**
         * Drawable for a toggled or group-selected cell.
         */
        int pressedBackgroundResourceID;

        public ButtonSkin() {
            // Defaults used when showGridMenu gets no skin.
            backgroundResourceID = R.drawable.yel_selector_grid_menu;
            pressedBackgroundResourceID = R.drawable.yel_selector_grid_menu_toggle;
        }

        /**
         * Both fields are read at each toggle, so changing a skin after the grid is built affects
         * later taps.
         */
        public void setBackgroundResourceID(int pBackgroundResourceID) {
            backgroundResourceID = pBackgroundResourceID;
        }

        public void setPressedBackgroundResourceID(int pPressedBackgroundResourceID) {
            pressedBackgroundResourceID = pPressedBackgroundResourceID;
        }
    }


    // ************************************************************************************************************
    public static YELGridLayout showGridMenu(final Context pContext ,final GridPosition pParentView,  final ArrayList<IconButton> pItems, int pMaxCol, int pMaxRow, int pButtonWidth, int pButtonHeight) {
        // Builds the grid with the default ButtonSkin.
        return showGridMenu(pContext ,pParentView, pItems, pMaxCol, pMaxRow, pButtonWidth, pButtonHeight, null);
    }

    /**
     * Fills cells row by row, pMaxCol per row, for pMaxRow rows; items beyond pMaxCol*pMaxRow are
     * not shown. With 3 columns, 2 rows and 4 items, the index runs 0 to 5: the first row gets
     * items 0 to 2, the second gets item 3, and indices 4 and 5 make no cell. pButtonWidth and
     * pButtonHeight are in dp and are scaled by the display density.
     */
    @SuppressLint("NewApi")
    public static YELGridLayout showGridMenu(final Context pContext ,final GridPosition pParentView, final ArrayList<IconButton> pItems, int pMaxCol, int pMaxRow, int pButtonWidth, int pButtonHeight, final ButtonSkin pButtonSkin) {

        // *************************************************************************************************************************
        // Create Container Layout
        // *************************************************************************************************************************
        final YELGridLayout llContainer = new YELGridLayout(pContext, pParentView);

        LinearLayout.LayoutParams llContainerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llContainer.setLayoutParams(llContainerParams);
        // Row layouts stack vertically, and each row is a horizontal LinearLayout.
        llContainer.setOrientation(LinearLayout.VERTICAL);

        ButtonSkin lButtonSkin;


        // If pButtonSkin is null then create a skin
        if (pButtonSkin == null) {
            lButtonSkin = new ButtonSkin();
        } else {
            lButtonSkin = pButtonSkin;
        }

        // A final copy, so the click listeners below can capture the chosen skin.
        final ButtonSkin fButtonSkin = lButtonSkin;

        // Starts at -1 because it is incremented before use, which gives 0 for the first cell. It
        // counts every slot, even those past the end of pItems.
        int lIndex = -1;

        for (int lRow = 0; lRow < pMaxRow; lRow++)
        {
            LinearLayout llRowContainer = new LinearLayout(pContext);

            // *************************************************************************************************************************
            // Create Row Layout
            // *************************************************************************************************************************
            LinearLayout.LayoutParams llRowContainerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llRowContainer.setLayoutParams(llRowContainerParams);
            llRowContainer.setOrientation(LinearLayout.HORIZONTAL);

            for (int lCol = 0; lCol < pMaxCol; lCol++)
            {
                lIndex++;

                // *************************************************************************************************************************
                // Create Col Layout, if item
                // *************************************************************************************************************************
                if (lIndex < pItems.size()) {

                    // A per-cell final copy of the index, captured by this cell's listener, since
                    // lIndex keeps changing.
                    final int llIndex = lIndex;

                    RelativeLayout llColContainer = new RelativeLayout(pContext);
                    // Width and height scale dp by density and truncate: 64 dp at density 2.75
                    // gives 176 pixels.
                    LinearLayout.LayoutParams llColContainerParams = new LinearLayout.LayoutParams((int) (pButtonWidth * getScaleFactor(pContext)), (int) (pButtonHeight * getScaleFactor(pContext)));

                    // The first column has no left margin and the others have 2 dp on every side.
                    // Neighbouring cells end up 4 dp apart, and each row starts flush at its left
                    // edge.
                    if (lCol == 0) {
                        llColContainerParams.setMargins(0, (int) (2 * getScaleFactor(pContext)), (int) (2 * getScaleFactor(pContext)), (int) (2 * getScaleFactor(pContext)));
                    } else {
                        llColContainerParams.setMargins((int) (2 * getScaleFactor(pContext)), (int) (2 * getScaleFactor(pContext)), (int) (2 * getScaleFactor(pContext)), (int) (2 * getScaleFactor(pContext)));
                    }

                    llColContainer.setLayoutParams(llColContainerParams);
                    // BUTTON_SPACE cells stay plain: no background, not clickable, no listener.
                    // They still get icon and caption views and a registry entry, so later indices
                    // stay aligned.
                    if (pItems.get(llIndex).mGroupId != IconButton.BUTTON_SPACE) {
                        // The initial background is only set from a skin the caller passed. With
                        // the default skin, cells show no background until toggle or unToggle sets
                        // one from fButtonSkin.
                        if (pButtonSkin != null) {
                            llColContainer.setBackgroundResource(pButtonSkin.backgroundResourceID);
                        }
                        llColContainer.setClickable(true);

                        llColContainer.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // ON/OFF toggle button
                                if (pItems.get(llIndex).mGroupId == IconButton.BUTTON_TOGGLE) {
                                    // Do a ON/OFF Toggle
                                    if (pItems.get(llIndex).isToogled()) {
                                        // The background follows the state before the tap: a
                                        // toggled button goes back to the normal background, and
                                        // an untoggled one gets the pressed one. The flag is
                                        // flipped afterwards, so the listener sees the new state.
                                        llContainer.unToggle(llIndex, fButtonSkin);
                                    } else {
                                        llContainer.toggle(llIndex, fButtonSkin);
                                    }

                                    // Toggale the flag
                                    pItems.get(llIndex).setToogle(!pItems.get(llIndex).isToogled());

                                } else if (pItems.get(llIndex).mGroupId != IconButton.BUTTON_NORMAL) {

                                    // Do a radio button toggle
                                    llContainer.toggleGroup(llIndex, fButtonSkin);
                                }

                                // Runs for every tap of a clickable cell, BUTTON_NORMAL included,
                                // after any background change. llIndex also indexes llContainer's
                                // buttons.
                                pItems.get(llIndex).mOnIconButtonListener.OnTap(v, llIndex, llContainer);
                            }
                        });
                    }

                    llRowContainer.addView(llColContainer);

                    LinearLayout llButtonContainer = new LinearLayout(pContext);

                    RelativeLayout.LayoutParams llButtonContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // Centres the icon-and-caption column within the fixed-size cell.
                    llButtonContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    llButtonContainer.setLayoutParams(llButtonContainerParams);
                    llButtonContainer.setOrientation(LinearLayout.VERTICAL);
                    // This padding is in raw pixels, not dp.
                    llButtonContainer.setPadding(2, 2, 2, 2);

                    llColContainer.addView(llButtonContainer);


                    ImageView lImage;
                    // Uses lIndex, which equals llIndex inside this block.
                    if (pItems.get(lIndex).mIconResourceID != -1) {
                        LinearLayout.LayoutParams lImageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                        lImageParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

                        lImage = new ImageView(pContext);
                        lImage.setLayoutParams(lImageParams);


                        lImage.setImageResource(pItems.get(lIndex).mIconResourceID);
                        lImage.setCropToPadding(true);
                        lImage.setScaleType(ImageView.ScaleType.CENTER_CROP);


                        // The icon and caption stay non-clickable, so taps reach the cell
                        // container's listener.
                        lImage.setClickable(false);

                        llButtonContainer.addView(lImage);
                    } else {
                        lImage = null;
                    }

                    TextView lCaption;
                    // mLabel must be non-null. An empty label creates no caption and leaves
                    // lCaption null in the registry.
                    if (!pItems.get(lIndex).mLabel.isEmpty()) {
                        LinearLayout.LayoutParams lCaptionParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lCaptionParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

                        lCaption = new TextView(pContext);
                        lCaption.setLayoutParams(lCaptionParams);

                        lCaption.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                        lCaption.setText(pItems.get(lIndex).mLabel);
                        // The caption colour is always white, whatever the skin.
                        lCaption.setTextColor(Color.WHITE);

                        lCaption.setClickable(false);

                        llButtonContainer.addView(lCaption);
                    } else {
                        lCaption = null;
                    }


                    // Registered for every slot that holds an item, spaces included, so the
                    // registry index matches the pItems index.
                    llContainer.addButton(pItems.get(lIndex), llColContainer, lCaption, lImage);
                }
            }

            // A row is added even when none of its slots holds an item, which leaves an empty row.
            llContainer.addView(llRowContainer);
        }

        // ****************************************************************************************
        // Get parent RelativeLayout to place it under that parent
        // ****************************************************************************************
        if (pParentView != null && pParentView.mParentView != null) {

            // The grid is attached only when there is a parent layout; otherwise the caller gets
            // it unattached.
            pParentView.mParentView.addView(llContainer);


            // Get the screen size to place panel off screen
            final int[] lSize = getScreenSize(pContext);
            final int lWidth = lSize[0];
            int lHeight = lSize[1];

            // Start off screen until the layout has been measured
            llContainer.setY(lHeight + 10);

            // Positioning is posted so it runs after the grid has been laid out. getWidth and
            // getHeight are 0 until then, and TOP placement depends on the height. Until the post
            // runs, the grid sits 10 pixels below the screen height.
            llContainer.post(new Runnable() {
                @Override
                public void run() {
                    int[] lPos = new int[2];
                    pParentView.mView.getLocationOnScreen(lPos);

                    float x = lPos[0];
                    float y = lPos[1];

                    // Follows the same rules as refreshPosition: TOP puts the grid's bottom 2 dp
                    // above the anchor, and any other value puts its top 2 dp below the anchor's
                    // bottom.
                    if (pParentView.mPosition == GridPosition.TOP) {
                        y = y - (llContainer.getHeight() + (int) (2 * getScaleFactor(pContext)));
                    } else {
                        y = y + (pParentView.mView.getHeight()) + (int) (2 * getScaleFactor(pContext));
                    }

                    // If width is big enough to go off screen
                    if ((x + llContainer.getWidth()) > lWidth) {

                        // Calculate how much it will go off screen
                        float delta = (x + llContainer.getWidth()) - lWidth;

                        // and substract width off screen
                        x = x - delta;

                    }

                    // 2 dps space between parent view and new window
                    llContainer.setX(x);
                    llContainer.setY(y);

                }
            });


        }

        // Returned at once, before the deferred positioning runs; show, hide or refreshPosition
        // can be called on it later.
        return llContainer;
    }


    /**
     * attrId is a theme attribute id, not a colour value.
     */
    public static void setClickableView(Context context, View view, int attrId, View.OnClickListener onClickListener) {
        // Resolves attrId in the context's theme. getResourceId yields 0 when the attribute is
        // missing or is not a resource, and a background of 0 removes the view's background.
        int[] attrs = new int[] { attrId };
        TypedArray ta = context.obtainStyledAttributes(attrs);
        int backgroundResource = ta.getResourceId(0, 0);
        view.setBackgroundResource(backgroundResource);
        view.setOnClickListener(onClickListener);
        // recycle hands the TypedArray back to the platform, so it must not be read after this
        // call.
        ta.recycle();
    }

    public static void setClickableView(Context context, View view, View.OnClickListener onClickListener) {
        // Works like the other overload, with the selectableItemBackground attribute fixed.
        int[] attrs = new int[] { R.attr.selectableItemBackground };
        TypedArray ta = context.obtainStyledAttributes(attrs);
        int backgroundResource = ta.getResourceId(0, 0);
        view.setBackgroundResource(backgroundResource);
        view.setOnClickListener(onClickListener);
        ta.recycle();
    }

}
