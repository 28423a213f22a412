/*
 * Runs the add/edit dialog for one category. show fills the description field and a row of colour
 * swatches. Each swatch tap updates selectedColor and redraws the mark through markSelectedColor.
 * Save checks the description, then hands it to save, which builds a new Category and writes it on
 * a background task. selectedColor is the state shared by the swatch listeners, markSelectedColor
 * and save. The caller hears the outcome through the OnBillsCategory callbacks once the dialog or
 * the write has finished.
 */
package com.zalratra.smartmoneyreminder.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.smartmoneyreminder.contants.CSDefaults;
import com.zalratra.smartmoneyreminder.model.Category;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELTools;

import java.util.ArrayList;

/**
 * Add/edit dialog of one category: a description and a colour stored as "#rrggbb". A null category
 * adds a new one of the account type chosen by the "defaultType" setting; otherwise the given
 * category keeps its id and type and is updated.
 */
public class CBillsCategory {
    /**
     * onSave gets the category as it was saved; onCancel follows Cancel or a failed save.
     */
    public interface OnBillsCategory {
        /**
         * Receives a fresh Category built in save, not the instance passed to the constructor.
         */
        void onSave(Category category);
        void onCancel();
    }

    /**
     * Colours offered for a category; the first is the app's default category colour.
     */
    private static final String[] COLORS = {CSDefaults.DEFAULT_CATEGORY_COLOR, "#f44336", "#e91e63", "#9c27b0",
            "#3f51b5", "#2196f3", "#00bcd4", "#009688", "#ffc107", "#ff9800", "#795548", "#607d8b"};

    /**
     * Also used to reach the application, resources and data access during save.
     */
    private Context context;
    /**
     * Null means add; save reads it again to choose between insert and update.
     */
    private Category category;
    /**
     * The colour string of the swatch last tapped, or the starting colour. markSelectedColor
     * compares it with swatch tags, ignoring case, and save stores it as given.
     */
    private String selectedColor;
    /**
     * One TextView per colour offered, in display order, each tagged with its colour string.
     */
    private ArrayList<TextView> swatches = new ArrayList<>();

    public CBillsCategory(Context context, Category category) {
        this.context = context;
        this.category = category;
    }

    public void show(final OnBillsCategory onBillsCategory) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bills_category, null);
        final EditText etCategoryDescription = (EditText) view.findViewById(R.id.etCategoryDescription);
        LinearLayout llCategoryColors = (LinearLayout) view.findViewById(R.id.llCategoryColors);

        // A new category starts on the default colour; an edited one starts on its stored colour.
        selectedColor = CSDefaults.DEFAULT_CATEGORY_COLOR;
        if (category != null) {
            etCategoryDescription.setText(category.description);
            selectedColor = category.color;
        }

        // Copies the presets and checks, ignoring case, whether the starting colour is among them.
        // For example, a stored "#F44336" matches "#f44336", so no extra swatch is added.
        ArrayList<String> colors = new ArrayList<>();
        boolean isPreset = false;
        for (int i = 0; i < COLORS.length; i++) {
            colors.add(COLORS[i]);
            if (COLORS[i].equalsIgnoreCase(selectedColor))
                isPreset = true;
        }
        // An edited category whose colour is not one of the presets keeps it as the first choice.
        if (!isPreset)
            colors.add(0, selectedColor);

        // Swatch size and margin are given in dp and turned into pixels. At density 2.0 each
        // swatch is 80 px square with 8 px margins.
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        int margin = (int) (4 * density);
        for (int i = 0; i < colors.size(); i++) {
            TextView swatch = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(params);
            swatch.setGravity(Gravity.CENTER);
            swatch.setTextColor(Color.WHITE);
            // The background takes the parsed colour, while the tag keeps the original string, so
            // selection is compared as text and saved exactly as offered.
            swatch.setBackgroundColor(Color.parseColor(colors.get(i)));
            swatch.setTag(colors.get(i));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = (String) v.getTag();
                    markSelectedColor();
                }
            });
            llCategoryColors.addView(swatch);
            swatches.add(swatch);
        }
        // Marks the starting colour once every swatch exists.
        markSelectedColor();

        // Without cancel, Back and outside taps do nothing, so only the two buttons close the
        // dialog. The Save listener is left null here and attached after show.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(category == null ? R.string.str_dlg_category_add : R.string.str_dlg_category_update))
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.str_dlg_save), null)
                .setNegativeButton(context.getResources().getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBillsCategory.onCancel();
                    }
                })
                .create();
        dialog.show();

        // Set after show so an empty description keeps the dialog open with the error on the field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a description of only spaces count as empty.
                String description = etCategoryDescription.getText().toString().trim();
                if (description.isEmpty()) {
                    etCategoryDescription.setError(context.getResources().getString(R.string.error_field_required));
                    return;
                }
                // The form closes before the write starts, so a failed save ends in onCancel
                // rather than a reopened form.
                dialog.dismiss();
                save(description, onBillsCategory);
            }
        });
    }

    /**
     * Shows the mark on each swatch whose tag equals selectedColor, ignoring case, and clears the
     * text on every other swatch.
     */
    private void markSelectedColor() {
        for (int i = 0; i < swatches.size(); i++) {
            TextView swatch = swatches.get(i);
            swatch.setText(((String) swatch.getTag()).equalsIgnoreCase(selectedColor) ? "\u2713" : "");
        }
    }

    /**
     * Inserts or updates in the background; onSave runs only when the write returns without an
     * exception, otherwise the error is shown and onCancel follows.
     */
    private void save(String description, final OnBillsCategory onBillsCategory) {
        final SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) context.getApplicationContext();
        final Category saved = new Category();
        // A new category gets a fresh unique id and a type taken from the AccountType array. An
        // edited one keeps its id, type and totalPaid, so only description and color change.
        if (category == null) {
            saved.id = YELTools.GenerateUniqueUID();
            // The setting is used as an index; the fallback 0 picks the first AccountType entry.
            int defaultType = app.getConfig(context).GetInteger("defaultType", 0);
            saved.type = context.getResources().getStringArray(R.array.AccountType)[defaultType];
        } else {
            saved.id = category.id;
            saved.type = category.type;
            saved.totalPaid = category.totalPaid;
        }
        saved.description = description;
        saved.color = selectedColor;

        // The write runs in the background; onPostExecute receives null on success or the error
        // text.
        YELAsyncTasks.executeSimpleAsyncTask(context, context.getResources().getString(R.string.str_Processing),
                context.getResources().getString(R.string.str_Processing_Request), new YELAsyncTasks.OnSimpleAysncTask() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        // Any exception from the data access becomes its message. String.valueOf
                        // turns a null message into the text "null", so a failure is never read as
                        // success.
                        try {
                            if (category == null)
                                app.getCategoryDataAccess(context).insert(saved);
                            else
                                app.getCategoryDataAccess(context).update(saved);
                            return null;
                        } catch (Exception ex) {
                            return String.valueOf(ex.getMessage());
                        }
                    }

                    @Override
                    public void onPostExecute(String error) {
                        if (error == null) {
                            onBillsCategory.onSave(saved);
                        } else {
                            // After the error is acknowledged, onCancel reports that nothing was
                            // saved.
                            YELDialogs.ShowDialog(context, "Oops!", error, new YELDialogs.OnDialogResponse() {
                                @Override
                                public void onOK(DialogInterface dialogInterface) {
                                    onBillsCategory.onCancel();
                                }
                            });
                        }
                    }
                });
    }
}
