/*
 * Runs the first page of the bill reminder entry screen as a fragment. It fills its views from the
 * shared reminder object returned by getReminder(), and writes the edited values back in
 * refreshValues when the page is swiped away. initialize must run first, from onActivityCreated,
 * because refreshValues reads tvReminderDate, which only initialize assigns. Category and image
 * choices are written to the reminder at once, while amount, type, payee, notes, sound, notify
 * option, date and time stay in the views until refreshValues copies them. Category loading runs
 * in async tasks that report back through the small private callback interfaces.
 */
package com.zalratra.smartmoneyreminder.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.activity.BillsAlertEntryActivity;
import com.zalratra.smartmoneyreminder.classes.CBillsCategory;
import com.zalratra.smartmoneyreminder.classes.CIntents;
import com.zalratra.smartmoneyreminder.classes.CNotificationAlert;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.classes.YELCalculator;
import com.zalratra.smartmoneyreminder.fragment.SmartBillsReminderFragment;
import com.zalratra.smartmoneyreminder.model.Category;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELCurrency;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELListViewAdapter;
import com.zalratra.yellibbaselibrary.YELMenu;
import com.zalratra.yellibbaselibrary.YELTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import nl.changer.polypicker.Config;
import nl.changer.polypicker.ImagePickerActivity;

public class BillsAlertEntryPage1Manager extends SmartBillsReminderFragment {

    public static final String EXTRA_REMINDER_ID = "reminderID";
    /**
     * Request code sent by pickImage through startActivityForResult and matched in
     * onActivityResult to recognise the image picker's reply.
     */
    public static final int SINGLE_POLY_PICKER = 0;
    /**
     * These view references are looked up in initialize; refreshValues looks most of them up
     * again, but not tvReminderDate, llCategoryColor, tvCategory or ivImage.
     */
    private TextView tvAmount;
    private TextView tvType;
    private EditText etPayTo;
    private TextView tvNotificationReminder;
    private TimePicker tpNotificationTime;
    private EditText etNotes;
    private TextView tvCategory;
    private ImageView ivImage;
    private TextView tvNotificationSound;
    private LinearLayout llCategoryColor;
    private LinearLayout llReminderDate;
    private TextView tvReminderDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_bills_alert_entry_page1, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding happens here rather than in onCreateView because initialize reaches every view
        // through getView(), which returns the inflated view only after onCreateView has returned.
        initialize(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful reply from the image picker is handled; a cancelled pick or any other
        // request code leaves the reminder's image as it was.
        if (requestCode == SINGLE_POLY_PICKER && resultCode == Activity.RESULT_OK) {

            // When this extra is absent the array is null, and the user gets an error dialog
            // instead of a change.
            Parcelable[] parcelableUris = data.getParcelableArrayExtra("nl.changer.changer.nl.polypicker.extra.selected_image_uris");

            if (parcelableUris == null) {
                YELDialogs.ShowDialog(getContext(), "Oops!", "Unable to load picture. Please try again.", null);
            }
            else {
                //cast items to imageView uri
                Uri[] uris = new Uri[parcelableUris.length];
                // Each element must be a Uri, or System.arraycopy throws ArrayStoreException when
                // it stores it in the Uri array.
                System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);

                if (uris != null && 0 < uris.length) {

                    // Only the first URI is used, which matches the selection limit of 1 that
                    // pickImage sets.
                    Uri nextImage = uris[0];

                    // copy to app folder
                    File filSource = new File(nextImage.toString());
                    // The copy gets a unique name with a ".cpy" suffix in the app folder, so
                    // repeated picks never overwrite each other's files.
                    File filDestination = new File(getAppFolderFile(), YELTools.GenerateUniqueUID() + ".cpy");

                    try
                    {
                        // If the copy throws IOException, imageUri is not touched and the
                        // exception message is shown in a dialog.
                        YELTools.copyFile(filSource, filDestination);

                        // set image
                        getReminder().imageUri = filDestination.getAbsolutePath();
                        showImage(getReminder().imageUri);
                    } catch (IOException e) {
                        YELDialogs.ShowDialog(getContext(), "Oops!", e.getMessage(), null);
                    }
                }
            }
        }
    }

    /**
     * Opens the picker for a single image. The limit is applied through a static config set just
     * before the activity starts, and the result comes back in onActivityResult under
     * SINGLE_POLY_PICKER.
     */
    private void pickImage() {
        Intent intent = new Intent(getContext(), ImagePickerActivity.class);
        intent.setType("image/jpg");

        Config config = new Config.Builder()
                .setSelectionLimit(1)
                .build();
        ImagePickerActivity.setConfig(config);
        startActivityForResult(intent, SINGLE_POLY_PICKER);
    }

    /**
     * Returns without change for a null, empty or missing path, so the grey placeholder set in
     * initialize stays visible. Only a completed load removes the tint and stretches the picture;
     * failures and cancels are ignored.
     */
    private void showImage(String url) {
        if (url == null || url.isEmpty()) return;

        File filImage = new File(url);
        if (!filImage.exists()) return;

        // load image from path
        getImageLoader().displayImage(YELTools.toFilename(url), ivImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // change image to no filter
                ivImage.setColorFilter(null);
                ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Restores the placeholder look that initialize sets up (icon, centred scaling, grey tint) and
     * then deletes the image file. A null, empty or missing path does nothing at all; the caller
     * clears imageUri on its own afterwards.
     */
    private void removeImage(String url) {
        if (url == null || url.isEmpty()) return;

        File filImage = new File(url);
        if (!filImage.exists()) return;

        // reset image
        ivImage.setImageResource(R.mipmap.ic_add_a_photo_black_48dp);
        ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivImage.setColorFilter(Color.parseColor("#C0C0C0"));

        // delete file
        filImage.delete();
    }

    /**
     * Loads the categories for the type currently shown in tvType on a background task behind a
     * loading dialog. The callback runs only on success; any exception ends in an error dialog
     * instead.
     */
    private void getCategoryLists(final OnGetCategoryList onGetCategoryList) {

        YELAsyncTasks.executeSimpleAsyncTask(getView().getContext(), getResources().getString(R.string.str_Loading),
                getResources().getString(R.string.str_Loading_Category_lists), new YELAsyncTasks.OnSimpleAysncTask() {

                    ArrayList<Category> categories;
                    @Override
                    public void onPreExecute() {
                        // Each run starts from a new empty list, so a list from an earlier load is
                        // not reused.
                        categories = new ArrayList<>();
                    }

                    @Override
                    public String onDoInBackground(String... strings) {
                        String errorMessage;

                        try {
                            // The filter uses the type shown on screen, so a type change takes
                            // effect here even before refreshValues has stored it in the reminder.
                            categories = getCategoryDataAccess().getCategories(tvType.getText().toString());
                            errorMessage = null;
                        }
                        catch (Exception e) {
                            // getMessage() can be null; the exception's own text is shown then.
                            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                        }

                        return errorMessage;
                    }

                    @Override
                    public void onPostExecute(String errorMessage) {

                        // A null message is the success signal that onDoInBackground returns.
                        if (errorMessage == null) {
                            onGetCategoryList.onGetCategoriesDone(categories);
                        }
                        else {
                            YELDialogs.ShowDialog(getView().getContext(), "Oops!", errorMessage, null);
                        }
                    }

                });
    }

    /**
     * Sentinel row put at the end of the category list. onItemSelected tells it apart by that
     * place, since the payables "Others" category has the id "-1" too.
     */
    private Category createAddCategory() {
        Category category = new Category();
        category.description = "Add Category..";
        category.id = "-1";
        category.color = "#FFFFFF";
        category.type = "";

        return category;
    }

    /**
     * Shows the loaded categories plus the sentinel row in a custom list. Picking a real row
     * writes it to the views and to the reminder at once. Picking the sentinel opens the add
     * dialog and then reloads the list.
     */
    private void showCategoryMenu(ArrayList<Category> categories) {

        final ArrayList<Category> data = categories;
        // The row label depends on the stored defaultType: 0 gives the "paid" string and any other
        // value gives "received", so a config value of 1 shows "Total <received>: <amount>".
        final int defaultType = getConfig().GetInteger("defaultType", 0);
        final String typeDesc = defaultType == 0 ? getResources().getString(R.string.str_paid) : getResources().getString(R.string.str_received);

        // add add category in last list..
        data.add(createAddCategory());

        CTools.showCustomListView(getView().getContext(), R.layout.item_categories, data, null, new YELListViewAdapter.OnSFUtilsListViewAdapter() {
            @Override
            public void OnGetView(int index, View v, ArrayList items) {

                Category category = (Category)items.get(index);

                TextView tvDescription = (TextView)v.findViewById(R.id.tvDescription);
                LinearLayout llColor = (LinearLayout)v.findViewById(R.id.llColor);
                TextView tvTotalPaid= (TextView)v.findViewById(R.id.tvTotalPaid);

                tvDescription.setText(category.description);
                // Every category colour must be a string Color.parseColor accepts, or it throws
                // IllegalArgumentException; the sentinel uses "#FFFFFF" for this reason.
                llColor.setBackgroundColor(Color.parseColor(category.color));
                // The total is formatted by YELCurrency and shown in bold through Html.fromHtml.
                tvTotalPaid.setText(Html.fromHtml("Total " + typeDesc + ": <B>" + YELCurrency.toString(category.totalPaid) + "</B>"));
            }
        }, new CTools.OnShowCustomListView() {
            @Override
            public boolean onItemSelected(View v, int index, final CTools.OnCustomListViewReturnData onCustomListViewReturnData) {

                // The sentinel always sits at the last index. With four categories the list holds
                // five rows, so index 4 opens the add dialog.
                if (index == data.size() - 1) {
                    // add new category
                    CBillsCategory cBillsCategory = new CBillsCategory(v.getContext(), null);
                    cBillsCategory.show(new CBillsCategory.OnBillsCategory() {
                        @Override
                        public void onSave(Category obj) {
                            // After a save the list is loaded again, and the sentinel is appended
                            // once more because a freshly loaded list never contains it;
                            // returnNewData then replaces the rows shown.
                            getCategoryLists(new OnGetCategoryList() {
                                @Override
                                public void onGetCategoriesDone(ArrayList<Category> lists) {
                                    // refresh add category..
                                    lists.add(createAddCategory());

                                    // refresh list..
                                    onCustomListViewReturnData.returnNewData(lists);
                                }
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    // For the sentinel row nothing is written to the views or the reminder.
                    return false;
                }

                tvCategory.setText(data.get(index).description);
                llCategoryColor.setBackgroundColor(Color.parseColor(data.get(index).color));

                // The category is stored in the reminder right away; refreshValues never touches
                // these three fields.
                getReminder().categoryId = data.get(index).id;
                getReminder().categoryDescription = data.get(index).description;
                getReminder().categoryColor = data.get(index).color;

                return true;
            }
        });

    }

    private interface OnGetCategoryList {
        public void onGetCategoriesDone(ArrayList<Category> data);
    }

    /**
     * Loads the categories first and opens the menu only in the success callback, so the menu
     * never opens after a failed load.
     */
    private void performCategorySelection() {
        // get all categories..
        getCategoryLists(new OnGetCategoryList() {
            @Override
            public void onGetCategoriesDone(ArrayList<Category> data) {
                showCategoryMenu(data);
            }
        });

    }

    private interface OnGetCategoryById {
        public void OnGetCategoryDone(Category data);
    }

    /**
     * Fetches one category by id on a background task in the same way getCategoryLists fetches the
     * list: the callback fires only when there is no error message, otherwise a dialog shows the
     * error.
     */
    private void getCategoryById(final String categoryID, final OnGetCategoryById onGetCategoryById) {
        YELAsyncTasks.executeSimpleAsyncTask(getView().getContext(),
                getView().getResources().getString(R.string.str_Loading), getView().getResources().getString(R.string.str_Loading_category), new YELAsyncTasks.OnSimpleAysncTask() {
                    Category category;
                    @Override
                    public void onPreExecute() {
                        category = new Category();
                    }

                    @Override
                    public String onDoInBackground(String... strings) {
                        String errorMessage;

                        try {
                            category = getCategoryDataAccess().getCategoryById(categoryID);
                            errorMessage = null;
                        }
                        catch (Exception e) {
                            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                        }

                        return errorMessage;
                    }

                    @Override
                    public void onPostExecute(String errorMessage) {
                        if (errorMessage == null) {
                            onGetCategoryById.OnGetCategoryDone(category);
                        }
                        else {
                            YELDialogs.ShowDialog(getView().getContext(), "Oops!", errorMessage, null);
                        }
                    }
                });
    }

    /**
     * Loads the reminder's current category and opens the edit dialog on it. On save, the edited
     * description, colour and id go straight into the views and the reminder; cancel leaves both
     * unchanged.
     */
    private void performUpdateCategory() {
        // get category..
        getCategoryById(getReminder().categoryId, new OnGetCategoryById() {
            @Override
            public void OnGetCategoryDone(Category data) {
                // pick add / update screen for manipulating category
                CBillsCategory cBillsCategory = new CBillsCategory(getView().getContext(), data);
                cBillsCategory.show(new CBillsCategory.OnBillsCategory() {
                    @Override
                    public void onSave(Category obj) {
                        // update
                        tvCategory.setText(obj.description);
                        llCategoryColor.setBackgroundColor(Color.parseColor(obj.color));

                        getReminder().categoryId = obj.id;
                        getReminder().categoryDescription = obj.description;
                        getReminder().categoryColor = obj.color;
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
        });
    }

    /**
     * Fills every view from the reminder and attaches its listeners. The calculator, type menu,
     * notify menu, sound picker and date picker only change what a view shows; refreshValues later
     * copies those values into the reminder.
     */
    private void initialize(Bundle savedInstanceState) {

        tvAmount = (TextView)getView().findViewById(R.id.tvAmount);
        // The amount is shown in currency format; refreshValues parses it back after
        // YELCalculator.cleanNumber has processed the text.
        tvAmount.setText(YELCurrency.toString(getReminder().amount));
        tvAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Hides any keyboard left open by the text fields before the calculator dialog
                // appears.
                CTools.hideSoftKeyboard(view);
                // show calculator input..
                YELCalculator calculator = new YELCalculator();
                // The calculator starts from the amount shown, and applying it replaces only the
                // view text.
                calculator.showCalculator(view.getContext(), tvAmount.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String amount) {
                        tvAmount.setText(amount);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        tvType = (TextView)getView().findViewById(R.id.tvType);
        tvType.setText(getReminder().type);
        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CTools.hideSoftKeyboard(view);
                CTools.showSelectionMenu(getView().getContext(), R.array.AccountType, new CTools.OnSelectionMenuResponse() {
                    @Override
                    public void onSelected(String[] options, int selected) {

                        // The chosen option's text is what gets stored later as the type, not its
                        // index.
                        String selectedType = options[selected];
                        tvType.setText(selectedType);
                    }
                });
            }
        });

        etPayTo = (EditText)getView().findViewById(R.id.etPayTo);
        etPayTo.setText(getReminder().payTo);

        tvNotificationReminder = (TextView)getView().findViewById(R.id.tvNotificationReminder);
        // notifyReminder is an index into the NotificationReminder array; refreshValues turns the
        // shown text back into that index with indexOfNotificationReminder.
        tvNotificationReminder.setText(CTools.getValueFromResourceArray(getView(), R.array.NotificationReminder, getReminder().notifyReminder));
        tvNotificationReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CTools.hideSoftKeyboard(view);
                CTools.showSelectionMenu(getView().getContext(), R.array.NotificationReminder,  new CTools.OnSelectionMenuResponse() {
                    @Override
                    public void onSelected(String[] options, int selected) {

                        String selectedType = options[selected];
                        tvNotificationReminder.setText(selectedType);
                    }
                });
            }
        });

        etNotes = (EditText)getView().findViewById(R.id.etNotes);
        etNotes.setText(getReminder().comment);

        tvCategory = (TextView)getView().findViewById(R.id.tvCategory);
        tvCategory.setText(getReminder().categoryDescription);
        tvCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performCategorySelection();
            }
        });

        llCategoryColor = (LinearLayout)getView().findViewById(R.id.llCategoryColor);
        // categoryColor must be a colour string Color.parseColor accepts, or opening the page
        // throws IllegalArgumentException.
        llCategoryColor.setBackgroundColor(Color.parseColor(getReminder().categoryColor));
        llCategoryColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CTools.hideSoftKeyboard(view);
                performUpdateCategory();
            }
        });

        tpNotificationTime = (TimePicker)getView().findViewById(R.id.tpNotificationTime);

        // Only the hour and minute of timeOfReminder reach the picker; its date part is not used
        // here.
        Calendar cal = Calendar.getInstance();
        cal.setTime(getReminder().timeOfReminder);

        tpNotificationTime.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        tpNotificationTime.setCurrentMinute(cal.get(Calendar.MINUTE));

        ivImage = (ImageView) getView().findViewById(R.id.ivImage);
        // The grey tint marks the placeholder, and showImage clears it once a stored image has
        // loaded.
        ivImage.setColorFilter(Color.parseColor("#C0C0C0"));    // set default color
        showImage(getReminder().imageUri);

        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CTools.hideSoftKeyboard(view);
                // get image from gallery
                if (getReminder().imageUri == null || getReminder().imageUri.isEmpty())
                    pickImage();
                else showPictureMenu();
            }
        });

        tvNotificationSound = (TextView)getView().findViewById(R.id.tvNotificationSound);
        tvNotificationSound.setText(getReminder().notificationTitle);
        tvNotificationSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CTools.hideSoftKeyboard(view);
                // display selection for notification...
                CNotificationAlert.SoundItem sound = CNotificationAlert.getNotificationSearchByTitle(getView().getContext(), tvNotificationSound.getText().toString());

                // display sound selection
                CNotificationAlert.showNotificationSoundSelection(getView().getContext(), "Select alert tone", sound.id, new CNotificationAlert.OnshowNotificationSoundSelection() {
                    @Override
                    public void onSelected(CNotificationAlert.SoundItem soundItem) {

                        // update tvNotificationSound
                        tvNotificationSound.setText(soundItem.title);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        llReminderDate = (LinearLayout)getView().findViewById(R.id.llReminderDate);
        // The date row starts hidden and is shown only for a reminder that is not a series.
        llReminderDate.setVisibility(View.GONE);

        tvReminderDate = (TextView)getView().findViewById(R.id.tvReminderDate);
        tvReminderDate.setText(CTools.dateToString(getReminder().dueDateTime));
        // reminder date is only editable if not series..
        if (!BillsAlertEntryActivity.getInstance().isSeries) {
            llReminderDate.setVisibility(View.VISIBLE);
            tvReminderDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    CTools.hideSoftKeyboard(view);
                    // An empty date field starts the picker at the current date; otherwise it
                    // starts at the date parsed from the field.
                    Date currentDate = new Date();
                    if (!tvReminderDate.getText().toString().isEmpty())
                        currentDate = CTools.stringToDate(tvReminderDate.getText().toString());

                    CTools.showDatePicker(view.getContext(), currentDate, new CTools.OnDatePicker() {
                        @Override
                        public void onDateSelected(Date selectedDate) {
                            // update reminder date
                            tvReminderDate.setText(CTools.dateToString(selectedDate));
                        }
                    });

                }
            });
        }
    }

    /**
     * The order in which the items are added sets the indices the switch below checks: 0 views, 1
     * changes, 2 removes.
     */
    private void showPictureMenu() {
        // pick action..
        ArrayList<YELMenu.YELMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new YELMenu.YELMenuItem("View Image", R.mipmap.ic_image_black_48dp, Integer.toHexString(getResources().getColor(R.color.colorAccent))));
        menuItems.add(new YELMenu.YELMenuItem("Change Image", R.mipmap.ic_edit_black_48dp, Integer.toHexString(getResources().getColor(R.color.colorAccent))));
        menuItems.add(new YELMenu.YELMenuItem("Remove Image", R.mipmap.ic_delete_black_48dp, Integer.toHexString(getResources().getColor(R.color.colorAccent))));

        YELMenu.showMenuWithIcons(getView().getContext(), null, menuItems, new YELMenu.OnShowSelection() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch(i) {
                    case 0: // view
                        CIntents.showBillsImagePreviewScreen(getContext(), getReminder().id, getReminder().imageUri, false);
                        break;

                    case 1: // change
                        pickImage();
                        break;

                    case 2: // remove
                        removeImage(getReminder().imageUri);
                        // imageUri is cleared only after removeImage, which needs the path to find
                        // and delete the file.
                        getReminder().imageUri = null;
                        break;
                }
            }
        });
    }

    /**
     * Returns the position of desc in the NotificationReminder array, or -1 if no entry matches
     * exactly; for example, the second entry's text gives 1 and empty text gives -1.
     */
    private int indexOfNotificationReminder(String desc) {
        String[] op = getView().getResources().getStringArray(R.array.NotificationReminder);

        for (int i = 0; i < op.length; i++) {
            if (op[i].equals(desc))
                return i;
        }
        return -1;
    }

    /**
     * Copies the views' current values into the reminder. getView() must not be null here, which
     * is why setUserVisibleHint calls this only while the fragment is resumed.
     */
    public void refreshValues() {
        View view = getView();

        tvAmount = (TextView)view.findViewById(R.id.tvAmount);
        tvType = (TextView)view.findViewById(R.id.tvType);
        etPayTo = (EditText)view.findViewById(R.id.etPayTo);
        tvNotificationReminder = (TextView)view.findViewById(R.id.tvNotificationReminder);
        tpNotificationTime = (TimePicker)view.findViewById(R.id.tpNotificationTime);
        etNotes = (EditText)view.findViewById(R.id.etNotes);

        tvNotificationSound = (TextView)view.findViewById(R.id.tvNotificationSound);

        getReminder().type = tvType.getText().toString();
        // Double.parseDouble throws NumberFormatException if the cleaned amount text is not a
        // plain number.
        getReminder().amount = Double.parseDouble(YELCalculator.cleanNumber(tvAmount.getText().toString()));
        getReminder().notifyReminder = indexOfNotificationReminder(tvNotificationReminder.getText().toString());
        getReminder().payTo = etPayTo.getText().toString();
        getReminder().comment = etNotes.getText().toString();
        getReminder().notificationTitle = tvNotificationSound.getText().toString();

        // only enabled if not series..
        if (!BillsAlertEntryActivity.getInstance().isSeries) {
            // tvReminderDate is the reference assigned in initialize, since this method does not
            // look it up again.
            getReminder().dueDateTime = CTools.stringToDate(tvReminderDate.getText().toString());
        }

        // update time
        Calendar cal = Calendar.getInstance();
        // The date part is always today and only the hour and minute come from the picker. A
        // picker showing 7:30 gives today at 07:30:00.000, whatever date timeOfReminder held
        // before.
        cal.setTime(new Date()); // now..

        cal.set(Calendar.HOUR_OF_DAY, tpNotificationTime.getCurrentHour());
        cal.set(Calendar.MINUTE, tpNotificationTime.getCurrentMinute());

        // reset seconds and milliseconds
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        getReminder().timeOfReminder = cal.getTime();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Values are saved when the page stops being visible. The isResumed check skips calls made
        // before the views exist or while the fragment is not resumed, when getView() could be
        // null.
        if (!isVisibleToUser && isResumed()) {
            // when page is swapped..
            refreshValues();
        }
    }

}
