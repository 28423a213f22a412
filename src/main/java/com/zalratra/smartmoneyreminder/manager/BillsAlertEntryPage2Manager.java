/*
 * Builds the second page of a bill-reminder entry form, where the user picks a recurrence pattern
 * and fills in that pattern's settings, and moves values between the form widgets and the object
 * returned by getRecurrence(). After the layout is inflated, onActivityCreated runs initialize,
 * which fills every section from the recurrence and wires click handlers that open date pickers,
 * YELCalculator dialogs or selection menus, then shows the ViewFlipper child for the stored
 * pattern. Choosing a pattern from the menu only changes the label and the displayed child; the
 * pattern index itself is recovered from the label text later. When the page is hidden while
 * resumed, refreshValues looks every widget up again and writes back only the fields of the
 * pattern named in the label. The four range sections all load from and save into one shared set
 * of recurrenceRange fields, so only the visible pattern's range reaches the recurrence.
 */
package com.zalratra.smartmoneyreminder.manager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.classes.CGroupRadioButton;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.classes.YELCalculator;
import com.zalratra.smartmoneyreminder.fragment.SmartBillsReminderFragment;

import java.util.Date;

/**
 * Widget references are kept in fields so that the click callbacks and refreshValues can reach
 * them; most of them are null until initialize or refreshValues has run, since both look them up
 * through getView().
 */
public class BillsAlertEntryPage2Manager extends SmartBillsReminderFragment {
    public static final String EXTRA_REMINDER_ID = "reminderID";
    /**
     * Radio group over rbDaily1 and rbDaily2, built in initDaily; the daily calculator callback
     * calls select on it so that applying a new day count also marks rbDaily1.
     */
    private CGroupRadioButton grDaily;
    /**
     * Group of the three weekly range radio buttons; the end-after calculator selects the second
     * and the end-by date picker selects the third.
     */
    private CGroupRadioButton grWeeklyRange;
    /**
     * The weekly start and end-by labels hold dates as text made by CTools.dateToString and are
     * parsed back with CTools.stringToDate, both when seeding a picker and in refreshValues, so
     * the label text has to stay in the form those two methods share.
     */
    private TextView tvStartDateRangeWeekly;
    private TextView tvEndByRangeWeekly;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bills_alert_entry_page2, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Linear search of the RecurrencePattern string array for an exact, case-sensitive match,
     * returning the position of the first equal entry or -1 when none matches. With a hypothetical
     * array {"A","B","C"}, "B" gives 1 and "b" gives -1. refreshValues uses the result as the
     * pattern index, so the label text has to equal an array entry exactly.
     */
    private int indexOfRecurrencePattern(String description) {
        String[] option = getView().getResources().getStringArray(R.array.RecurrencePattern);
        for(int index=0; index < option.length; index++) {
            if (option[index].equals(description)) return index;
        }
        return -1;
    }

    /**
     * Same search as indexOfRecurrencePattern for any string array resource. It turns a label
     * chosen from a selection menu back into the array position that is stored in the recurrence,
     * the opposite direction of the CTools.getValueFromResourceArray lookups used when the
     * sections are filled. Duplicate entries resolve to the first position, and text not found in
     * the array yields -1, which callers store as it is.
     */
    private int indexOfArray(int arrayResourceID, String searchDescription) {
        String[] option = getView().getResources().getStringArray(arrayResourceID);
        for(int index=0; index < option.length; index++) {
            if (option[index].equals(searchDescription)) return index;
        }
        return -1;
    }

    /**
     * Shows one pattern: the RecurrencePattern entry at recurrencePatternTypeIndex goes into the
     * pattern label and recurrencesContainer flips to the child at the same position, so the array
     * order and the order of the ViewFlipper's children must match. It does not write
     * getRecurrence().recurrencePattern; refreshValues derives that from the label text. An index
     * outside the array throws ArrayIndexOutOfBoundsException before the flipper is touched.
     */
    private void updateScreen(int recurrencePatternTypeIndex) {
        String[] option = getView().getResources().getStringArray(R.array.RecurrencePattern);
        tvRecurrencePattern.setText(option[recurrencePatternTypeIndex]);

        ViewFlipper recurrencesContainer = (ViewFlipper)getView().findViewById(R.id.recurrencesContainer);
        // With index 2 the third child is shown, the one whose widgets refreshValues reads in its
        // case 2 (weekly check boxes and the weekly range block).
        recurrencesContainer.setDisplayedChild(recurrencePatternTypeIndex);
    }

    ///
    /// 0 - One time only
    ///
    private TextView tvReminderDate;

    /**
     * Fills the reminder date label from the recurrence and makes a tap open a date picker seeded
     * with that date. The chosen date is only written into the label as text; it reaches
     * getRecurrence().reminderDate later, in case 0 of refreshValues.
     */
    private void initOneTimeOnly() {
        tvReminderDate = (TextView)getView().findViewById(R.id.tvReminderDate);
        tvReminderDate.setText(CTools.dateToString(getRecurrence().reminderDate));
        tvReminderDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts at the current date and time unless the label already holds
                // text, which is then parsed back with CTools.stringToDate; an empty label always
                // falls back to now.
                Date date = new Date();
                if(tvReminderDate.getText().toString().isEmpty() == false) {
                    date = CTools.stringToDate(tvReminderDate.getText().toString());
                }

                // The callback only rewrites the label, so nothing in the recurrence changes until
                // refreshValues runs.
                CTools.showDatePicker(v.getContext(), date, new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date date) {
                        tvReminderDate.setText(CTools.dateToString(date));
                    }
                });
            }
        });
    }

    ///
    /// 1-Daily
    ///
    private EditText etDailyEveryXDays;
    /**
     * The two daily options, kept in one group by grDaily; their checked states are copied to
     * recurrenceDailySelection1 and recurrenceDailySelection2 in refreshValues.
     */
    private RadioButton rbDaily1;
    private RadioButton rbDaily2;

    /**
     * Fills the daily section: the day count from recurrenceDailyEveryXDaysValue and the two radio
     * buttons from the stored selection flags. Tapping the day-count field opens a YELCalculator
     * seeded with the field's current text, and an applied result both replaces the text and
     * selects the first option.
     */
    private void initDaily() {
        grDaily = new CGroupRadioButton(getView(), R.id.rbDaily1, R.id.rbDaily2);
        etDailyEveryXDays = (EditText)getView().findViewById(R.id.etDailyEveryXDays);
        // String.valueOf turns the stored int into text; refreshValues parses it back with
        // Integer.parseInt, which throws NumberFormatException if the field ends up empty or not
        // an integer.
        etDailyEveryXDays.setText(String.valueOf(getRecurrence().recurrenceDailyEveryXDaysValue));
        etDailyEveryXDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calculator receives the field's current text as its start value and hands
                // the result back as a string through onApply.
                YELCalculator calculator = new YELCalculator(1);
                calculator.showCalculator(getView().getContext(), etDailyEveryXDays.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        // Applying a new count also selects rbDaily1 before the text is replaced;
                        // onCancel is empty, so cancelling changes neither the text nor the
                        // selection.
                        grDaily.select(R.id.rbDaily1);
                        etDailyEveryXDays.setText(value);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        // Checked states are set straight from the stored flags rather than through
        // grDaily.select.
        rbDaily1 = (RadioButton)getView().findViewById(R.id.rbDaily1);
        rbDaily1.setChecked(getRecurrence().recurrenceDailySelection1);

        rbDaily2 = (RadioButton)getView().findViewById(R.id.rbDaily2);
        rbDaily2.setChecked(getRecurrence().recurrenceDailySelection2);
    }

    ///
    /// 1-Daily Range
    ///
    private CGroupRadioButton grDailyRange;
    /**
     * Widgets of the daily copy of the range block; the same recurrenceRange fields of the
     * recurrence also fill the weekly, monthly and yearly copies.
     */
    private TextView tvStartDateRangeDaily;
    private EditText etEndAfterRangeDaily;
    private TextView tvEndByRangeDaily;
    private RadioButton rbDailyRange1Daily;
    private RadioButton rbDailyRange2Daily;
    private RadioButton rbDailyRange3Daily;

    /**
     * Fills the daily copy of the range block: start date, end after a number of occurrences, end
     * by date, and the three radio options, all from the shared recurrenceRange fields. Applying
     * an occurrence count selects option 2 and picking an end date selects option 3, while
     * changing the start date leaves the selection as it is.
     */
    private void initDailyRange() {
        grDailyRange = new CGroupRadioButton(getView(), R.id.rbDailyRange1Daily, R.id.rbDailyRange2Daily, R.id.rbDailyRange3Daily);
        tvStartDateRangeDaily = (TextView)getView().findViewById(R.id.tvStartDateRangeDaily);
        tvStartDateRangeDaily.setText(CTools.dateToString(getRecurrence().recurrenceRangeStartDate));
        tvStartDateRangeDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same seeding as the reminder date picker: now when the label is empty, otherwise
                // the date parsed from its text.
                Date date = new Date();
                if(tvStartDateRangeDaily.getText().toString().isEmpty() == false) {
                    date = CTools.stringToDate(tvStartDateRangeDaily.getText().toString());
                }

                CTools.showDatePicker(v.getContext(), date, new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date date) {
                        tvStartDateRangeDaily.setText(CTools.dateToString(date));
                    }
                });
            }
        });

        etEndAfterRangeDaily = (EditText)getView().findViewById(R.id.etEndAfterRangeDaily);
        // The occurrence count is one value shared by all four range copies, so each of them
        // starts with the same number.
        etEndAfterRangeDaily.setText(String.valueOf(getRecurrence().recurrenceRangeEndAfterXOccurrences));
        etEndAfterRangeDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YELCalculator calculator = new YELCalculator(1);
                calculator.showCalculator(getView().getContext(), etEndAfterRangeDaily.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        // An applied count moves the range selection to rbDailyRange2Daily;
                        // cancelling keeps both the text and the selection.
                        grDailyRange.select(R.id.rbDailyRange2Daily);
                        etEndAfterRangeDaily.setText(value);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        tvEndByRangeDaily = (TextView)getView().findViewById(R.id.tvEndByRangeDaily);
        tvEndByRangeDaily.setText(CTools.dateToString(getRecurrence().recurrenceRangeEndByDate));
        tvEndByRangeDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date();
                // Seeds the end-by picker the same way: the label's own date, or now if the label
                // is empty.
                if(tvEndByRangeDaily.getText().toString().isEmpty() == false) {
                    date = CTools.stringToDate(tvEndByRangeDaily.getText().toString());
                }

                CTools.showDatePicker(v.getContext(), date, new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date date) {
                        // Choosing an end date selects the third option before the label is set,
                        // just as the count field selects the second.
                        grDailyRange.select(R.id.rbDailyRange3Daily);
                        tvEndByRangeDaily.setText(CTools.dateToString(date));
                    }
                });
            }
        });

        // The three options are restored from recurrenceRangeSelection1 to
        // recurrenceRangeSelection3, which the other three range copies read as well.
        rbDailyRange1Daily = (RadioButton)getView().findViewById(R.id.rbDailyRange1Daily);
        rbDailyRange1Daily.setChecked(getRecurrence().recurrenceRangeSelection1);

        rbDailyRange2Daily = (RadioButton)getView().findViewById(R.id.rbDailyRange2Daily);
        rbDailyRange2Daily.setChecked(getRecurrence().recurrenceRangeSelection2);

        rbDailyRange3Daily = (RadioButton)getView().findViewById(R.id.rbDailyRange3Daily);
        rbDailyRange3Daily.setChecked(getRecurrence().recurrenceRangeSelection3);
    }

    ///
    /// 2-Weekly Range
    ///
    private CheckBox cbMonday;
    /**
     * One check box per weekday, filled in initWeekly and read back into the recurrenceWeeklyOn
     * flags in case 2 of refreshValues; nothing in the shown code limits how many are checked, so
     * any number, including none, can be saved.
     */
    private CheckBox cbTuesday;
    private CheckBox cbWednesday;
    private CheckBox cbThursday;
    private CheckBox cbFriday;
    private CheckBox cbSaturday;
    private CheckBox cbSunday;
    /**
     * Weekly copy of the range widgets, the counterparts of the daily range ones.
     */
    private EditText etEndAfterRangeWeekly;
    private RadioButton rbDailyRange1Weekly;
    private RadioButton rbDailyRange2Weekly;
    private RadioButton rbDailyRange3Weekly;

    /**
     * Same wiring as initDailyRange on the weekly copy of the range block, with grWeeklyRange as
     * the group. It reads the same shared recurrenceRange values, so after initialize all four
     * range copies show the same start date, count, end date and option.
     */
    private void initWeeklyRange() {
        grWeeklyRange = new CGroupRadioButton(getView(), R.id.rbDailyRange1Weekly, R.id.rbDailyRange2Weekly, R.id.rbDailyRange3Weekly);
        tvStartDateRangeWeekly = (TextView)getView().findViewById(R.id.tvStartDateRangeWeekly);
        tvStartDateRangeWeekly.setText(CTools.dateToString(getRecurrence().recurrenceRangeStartDate));
        tvStartDateRangeWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Now when the label is empty, otherwise the date parsed from the weekly start
                // label.
                Date date = new Date();
                if(tvStartDateRangeWeekly.getText().toString().isEmpty() == false) {
                    date = CTools.stringToDate(tvStartDateRangeWeekly.getText().toString());
                }

                CTools.showDatePicker(v.getContext(), date, new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date date) {
                        tvStartDateRangeWeekly.setText(CTools.dateToString(date));
                    }
                });
            }
        });

        etEndAfterRangeWeekly = (EditText)getView().findViewById(R.id.etEndAfterRangeWeekly);
        // Starts from the shared occurrence count, the same number the other range copies show.
        etEndAfterRangeWeekly.setText(String.valueOf(getRecurrence().recurrenceRangeEndAfterXOccurrences));
        etEndAfterRangeWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YELCalculator calculator = new YELCalculator(1);
                calculator.showCalculator(getView().getContext(), etEndAfterRangeWeekly.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        // An applied count selects the second weekly range option; cancelling
                        // changes nothing.
                        grWeeklyRange.select(R.id.rbDailyRange2Weekly);
                        etEndAfterRangeWeekly.setText(value);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        tvEndByRangeWeekly = (TextView)getView().findViewById(R.id.tvEndByRangeWeekly);
        tvEndByRangeWeekly.setText(CTools.dateToString(getRecurrence().recurrenceRangeEndByDate));
        tvEndByRangeWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date();
                // The end-by picker is seeded from its own label, or from now if that label is
                // empty.
                if(tvEndByRangeWeekly.getText().toString().isEmpty() == false) {
                    date = CTools.stringToDate(tvEndByRangeWeekly.getText().toString());
                }

                CTools.showDatePicker(v.getContext(), date, new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date date) {
                        // Picking an end date selects the third weekly range option before the
                        // label is updated.
                        grWeeklyRange.select(R.id.rbDailyRange3Weekly);
                        tvEndByRangeWeekly.setText(CTools.dateToString(date));
                    }
                });
            }
        });

        // Restored from the same three shared selection flags as the daily copy.
        rbDailyRange1Weekly = (RadioButton)getView().findViewById(R.id.rbDailyRange1Weekly);
        rbDailyRange1Weekly.setChecked(getRecurrence().recurrenceRangeSelection1);

        rbDailyRange2Weekly = (RadioButton)getView().findViewById(R.id.rbDailyRange2Weekly);
        rbDailyRange2Weekly.setChecked(getRecurrence().recurrenceRangeSelection2);

        rbDailyRange3Weekly = (RadioButton)getView().findViewById(R.id.rbDailyRange3Weekly);
        rbDailyRange3Weekly.setChecked(getRecurrence().recurrenceRangeSelection3);
    }

    ///
    /// 3-Monthly Range
    ///
    private CGroupRadioButton grMonthlyRange;
    /**
     * Monthly copy of the range widgets; only this copy is read back when the pattern label names
     * the monthly pattern.
     */
    private TextView tvStartDateRangeMonthly;
    private EditText etEndAfterRangeMonthly;
    private TextView tvEndByRangeMonthly;
    private RadioButton rbDailyRange1Monthly;
    private RadioButton rbDailyRange2Monthly;
    private RadioButton rbDailyRange3Monthly;

    /**
     * Monthly copy of the range block, wired like the daily one with grMonthlyRange as the group;
     * it is read back only in case 3 of refreshValues.
     */
    private void initMonthlyRange() {
        grMonthlyRange = new CGroupRadioButton(getView(), R.id.rbDailyRange1Monthly, R.id.rbDailyRange2Monthly, R.id.rbDailyRange3Monthly);
        tvStartDateRangeMonthly = (TextView)getView().findViewById(R.id.tvStartDateRangeMonthly);
        tvStartDateRangeMonthly.setText(CTools.dateToString(getRecurrence().recurrenceRangeStartDate));
        tvStartDateRangeMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date();
                // Same seeding rule as the other date labels: parse the label's text, or use now
                // if it is empty.
                if(tvStartDateRangeMonthly.getText().toString().isEmpty() == false) {
                    date = CTools.stringToDate(tvStartDateRangeMonthly.getText().toString());
                }

                CTools.showDatePicker(v.getContext(), date, new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date date) {
                        tvStartDateRangeMonthly.setText(CTools.dateToString(date));
                    }
                });
            }
        });

        etEndAfterRangeMonthly = (EditText)getView().findViewById(R.id.etEndAfterRangeMonthly);
        etEndAfterRangeMonthly.setText(String.valueOf(getRecurrence().recurrenceRangeEndAfterXOccurrences));
        etEndAfterRangeMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YELCalculator calculator = new YELCalculator(1);
                calculator.showCalculator(getView().getContext(), etEndAfterRangeMonthly.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        // An applied count selects the second monthly range option; cancelling
                        // leaves both text and selection as they were.
                        grMonthlyRange.select(R.id.rbDailyRange2Monthly);
                        etEndAfterRangeMonthly.setText(value);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        tvEndByRangeMonthly = (TextView)getView().findViewById(R.id.tvEndByRangeMonthly);
        tvEndByRangeMonthly.setText(CTools.dateToString(getRecurrence().recurrenceRangeEndByDate));
        tvEndByRangeMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date();
                if(tvEndByRangeMonthly.getText().toString().isEmpty() == false) {
                    date = CTools.stringToDate(tvEndByRangeMonthly.getText().toString());
                }

                CTools.showDatePicker(v.getContext(), date, new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date date) {
                        // Picking an end date selects the third monthly range option before the
                        // label is set.
                        grMonthlyRange.select(R.id.rbDailyRange3Monthly);
                        tvEndByRangeMonthly.setText(CTools.dateToString(date));
                    }
                });
            }
        });

        // Restored from the shared recurrenceRange selection flags.
        rbDailyRange1Monthly = (RadioButton)getView().findViewById(R.id.rbDailyRange1Monthly);
        rbDailyRange1Monthly.setChecked(getRecurrence().recurrenceRangeSelection1);

        rbDailyRange2Monthly = (RadioButton)getView().findViewById(R.id.rbDailyRange2Monthly);
        rbDailyRange2Monthly.setChecked(getRecurrence().recurrenceRangeSelection2);

        rbDailyRange3Monthly = (RadioButton)getView().findViewById(R.id.rbDailyRange3Monthly);
        rbDailyRange3Monthly.setChecked(getRecurrence().recurrenceRangeSelection3);
    }

    ///
    /// 4-Year Range
    ///
    private CGroupRadioButton grYearlyRange;
    /**
     * Yearly copy of the range widgets, read back only in case 4 of refreshValues.
     */
    private TextView tvStartDateRangeYearly;
    private EditText etEndAfterRangeYearly;
    private TextView tvEndByRangeYearly;
    private RadioButton rbDailyRange1Yearly;
    private RadioButton rbDailyRange2Yearly;
    private RadioButton rbDailyRange3Yearly;

    /**
     * Yearly copy of the range block, wired like the daily one with grYearlyRange as the group.
     */
    private void initYearlyRange() {
        grYearlyRange = new CGroupRadioButton(getView(), R.id.rbDailyRange1Yearly, R.id.rbDailyRange2Yearly, R.id.rbDailyRange3Yearly);
        tvStartDateRangeYearly = (TextView)getView().findViewById(R.id.tvStartDateRangeYearly);
        tvStartDateRangeYearly.setText(CTools.dateToString(getRecurrence().recurrenceRangeStartDate));
        tvStartDateRangeYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date();
                // Parse the start label's text as the picker's first date, or use now when it is
                // empty.
                if (tvStartDateRangeYearly.getText().toString().isEmpty() == false) {
                    date = CTools.stringToDate(tvStartDateRangeYearly.getText().toString());
                }

                CTools.showDatePicker(v.getContext(), date, new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date date) {
                        tvStartDateRangeYearly.setText(CTools.dateToString(date));
                    }
                });
            }
        });

        etEndAfterRangeYearly = (EditText)getView().findViewById(R.id.etEndAfterRangeYearly);
        etEndAfterRangeYearly.setText(String.valueOf(getRecurrence().recurrenceRangeEndAfterXOccurrences));
        etEndAfterRangeYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YELCalculator calculator = new YELCalculator(1);
                calculator.showCalculator(getView().getContext(), etEndAfterRangeYearly.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        // An applied count selects the second yearly range option.
                        grYearlyRange.select(R.id.rbDailyRange2Yearly);
                        etEndAfterRangeYearly.setText(value);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        tvEndByRangeYearly = (TextView)getView().findViewById(R.id.tvEndByRangeYearly);
        tvEndByRangeYearly.setText(CTools.dateToString(getRecurrence().recurrenceRangeEndByDate));
        tvEndByRangeYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date();
                if (tvEndByRangeYearly.getText().toString().isEmpty() == false) {
                    date = CTools.stringToDate(tvEndByRangeYearly.getText().toString());
                }

                CTools.showDatePicker(v.getContext(), date, new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date date) {
                        // Picking an end date selects the third yearly range option before the
                        // label is set.
                        grYearlyRange.select(R.id.rbDailyRange3Yearly);
                        tvEndByRangeYearly.setText(CTools.dateToString(date));
                    }
                });
            }
        });

        // Restored from the shared recurrenceRange selection flags, like the other three copies.
        rbDailyRange1Yearly = (RadioButton)getView().findViewById(R.id.rbDailyRange1Yearly);
        rbDailyRange1Yearly.setChecked(getRecurrence().recurrenceRangeSelection1);

        rbDailyRange2Yearly = (RadioButton)getView().findViewById(R.id.rbDailyRange2Yearly);
        rbDailyRange2Yearly.setChecked(getRecurrence().recurrenceRangeSelection2);

        rbDailyRange3Yearly = (RadioButton)getView().findViewById(R.id.rbDailyRange3Yearly);
        rbDailyRange3Yearly.setChecked(getRecurrence().recurrenceRangeSelection3);
    }

    ///
    /// 2-Weekly
    ///
    private EditText etWeeklyRecurEveryXWeeksOn;

    /**
     * Fills the weekly section: the every-N-weeks count and the seven weekday check boxes. It has
     * no radio group, so applying a new count selects nothing; the count and check boxes are only
     * read in case 2 of refreshValues.
     */
    private void initWeekly() {
        etWeeklyRecurEveryXWeeksOn = (EditText)getView().findViewById(R.id.etWeeklyRecurEveryXWeeksOn);
        // The stored count is shown as text and parsed back with Integer.valueOf, which throws
        // NumberFormatException on empty or non-integer text.
        etWeeklyRecurEveryXWeeksOn.setText(String.valueOf(getRecurrence().recurrenceWeeklyEveryXWeeksValue));
        etWeeklyRecurEveryXWeeksOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YELCalculator calculator = new YELCalculator(1);
                calculator.showCalculator(getView().getContext(), etWeeklyRecurEveryXWeeksOn.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        // An applied value simply replaces the field's text; cancelling keeps it.
                        etWeeklyRecurEveryXWeeksOn.setText(value);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        // Each check box starts from its stored weekday flag; toggling is left to the CheckBox
        // itself, and its state is only read back in refreshValues.
        cbMonday = (CheckBox)getView().findViewById(R.id.cbMonday);
        cbMonday.setChecked(getRecurrence().recurrenceWeeklyOnMonday);

        cbTuesday = (CheckBox)getView().findViewById(R.id.cbTuesday);
        cbTuesday.setChecked(getRecurrence().recurrenceWeeklyOnTuesday);

        cbWednesday = (CheckBox)getView().findViewById(R.id.cbWednesday);
        cbWednesday.setChecked(getRecurrence().recurrenceWeeklyOnWednesday);

        cbThursday = (CheckBox)getView().findViewById(R.id.cbThursday);
        cbThursday.setChecked(getRecurrence().recurrenceWeeklyOnThursday);

        cbFriday = (CheckBox)getView().findViewById(R.id.cbFriday);
        cbFriday.setChecked(getRecurrence().recurrenceWeeklyOnFriday);

        cbSaturday = (CheckBox)getView().findViewById(R.id.cbSaturday);
        cbSaturday.setChecked(getRecurrence().recurrenceWeeklyOnSaturday);

        cbSunday = (CheckBox)getView().findViewById(R.id.cbSunday);
        cbSunday.setChecked(getRecurrence().recurrenceWeeklyOnSunday);
    }

    ///
    /// 3-Monthly
    ///
    private CGroupRadioButton grMonthly;
    /**
     * Monthly widgets, split by the radio button each one selects when changed: etMonthlyDayX and
     * etOfEveryXMonths go with rbMonthly1, while tvTheXMonthly, tvMonthlyWeekly and
     * etOfEveryMonths go with rbMonthly2.
     */
    private EditText etMonthlyDayX;
    private EditText etOfEveryXMonths;
    private TextView tvTheXMonthly;
    private TextView tvMonthlyWeekly;
    private EditText etOfEveryMonths;
    private RadioButton rbMonthly1;
    private RadioButton rbMonthly2;

    /**
     * Fills both monthly options and ties each field to its option, so that changing a field of
     * option 1 selects rbMonthly1 and changing a field of option 2 selects rbMonthly2. Numbers are
     * edited through YELCalculator dialogs and the two labels through selection menus over the
     * MonthlyOccurrence and MonthlyWeekday arrays.
     */
    private void initMonthly() {
        grMonthly = new CGroupRadioButton(getView(), R.id.rbMonthly1, R.id.rbMonthly2);
        etMonthlyDayX = (EditText)getView().findViewById(R.id.etMonthlyDayX);
        etMonthlyDayX.setText(String.valueOf(getRecurrence().recurrenceMonthlyEveryXDay));
        etMonthlyDayX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YELCalculator calculator = new YELCalculator(1);
                calculator.showCalculator(getView().getContext(), etMonthlyDayX.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        // An applied day selects option 1 before the text is replaced; cancelling
                        // changes nothing.
                        grMonthly.select(R.id.rbMonthly1);
                        etMonthlyDayX.setText(value);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        etOfEveryXMonths = (EditText)getView().findViewById(R.id.etOfEveryXMonths);
        etOfEveryXMonths.setText(String.valueOf(getRecurrence().recurrenceMonthlyEveryXMonth));
        etOfEveryXMonths.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YELCalculator calculator = new YELCalculator(1);
                calculator.showCalculator(getView().getContext(), etOfEveryXMonths.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        // The month interval of option 1 also selects rbMonthly1 when applied.
                        grMonthly.select(R.id.rbMonthly1);
                        etOfEveryXMonths.setText(value);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        tvTheXMonthly = (TextView)getView().findViewById(R.id.tvTheXMonthly);
        // The stored value is an array position, shown as text through
        // CTools.getValueFromResourceArray and turned back into a position by indexOfArray in
        // refreshValues. For example, picking the third menu entry puts options[2] into the label,
        // and indexOfArray later stores 2, provided no earlier entry has the same text.
        tvTheXMonthly.setText(CTools.getValueFromResourceArray(getView(), R.array.MonthlyOccurrence, getRecurrence().recurrenceMonthlyTheNthWeekday));
        tvTheXMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CTools.showSelectionMenu(getView().getContext(), R.array.MonthlyOccurrence, new CTools.OnSelectionMenuResponse() {
                    @Override
                    public void onSelected(String[] options, int which) {
                        // Picking an occurrence selects option 2 before the chosen entry is shown.
                        grMonthly.select(R.id.rbMonthly2);
                        tvTheXMonthly.setText(options[which]);
                    }
                });
            }
        });

        tvMonthlyWeekly = (TextView)getView().findViewById(R.id.tvMonthlyWeekly);
        // Same round trip for the weekday: the stored position is shown as its MonthlyWeekday
        // entry, and the label is mapped back with indexOfArray.
        tvMonthlyWeekly.setText(CTools.getValueFromResourceArray(getView(), R.array.MonthlyWeekday, getRecurrence().recurrenceMonthlyOfXWeekday));
        tvMonthlyWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CTools.showSelectionMenu(getView().getContext(), R.array.MonthlyWeekday, new CTools.OnSelectionMenuResponse() {
                    @Override
                    public void onSelected(String[] options, int which) {
                        // Picking a weekday selects option 2 as well.
                        grMonthly.select(R.id.rbMonthly2);
                        tvMonthlyWeekly.setText(options[which]);
                    }
                });
            }
        });

        etOfEveryMonths = (EditText)getView().findViewById(R.id.etOfEveryMonths);
        // etOfEveryMonths belongs to option 2 and is saved into recurrenceMonthlyOfEveryXMonths,
        // apart from option 1's recurrenceMonthlyEveryXMonth.
        etOfEveryMonths.setText(String.valueOf(getRecurrence().recurrenceMonthlyOfEveryXMonths));
        etOfEveryMonths.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YELCalculator calculator = new YELCalculator(1);
                calculator.showCalculator(getView().getContext(), etOfEveryMonths.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        // An applied interval selects option 2 before the text is replaced.
                        grMonthly.select(R.id.rbMonthly2);
                        etOfEveryMonths.setText(value);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        // Both buttons are set straight from the stored flags.
        rbMonthly1 = (RadioButton)getView().findViewById(R.id.rbMonthly1);
        rbMonthly1.setChecked(getRecurrence().recurrenceMonthlySelection1);

        rbMonthly2 = (RadioButton)getView().findViewById(R.id.rbMonthly2);
        rbMonthly2.setChecked(getRecurrence().recurrenceMonthlySelection2);
    }

    ///
    /// 4-Yearly
    ///
    private CGroupRadioButton grYearly;
    /**
     * Yearly widgets: etRecurEveryXYears selects no option; tvOnXMonthOfTheYear and
     * etOnXDayOfTheYear select rbYearly1, while tvXForthNightlyInYear, tvXForthNightlyInMonthYear
     * and tvOfMontyOfTheYear select rbYearly2.
     */
    private EditText etRecurEveryXYears;
    private TextView tvOnXMonthOfTheYear;
    private EditText etOnXDayOfTheYear;
    private TextView tvXForthNightlyInYear;
    private RadioButton rbYearly1;
    private TextView tvXForthNightlyInMonthYear;
    private TextView tvOfMontyOfTheYear;
    private RadioButton rbYearly2;

    /**
     * Fills the yearly section from the recurrence and ties each field to the option it selects
     * when changed. Month labels use the YearlyMonths array, and the occurrence and weekday labels
     * reuse the MonthlyOccurrence and MonthlyWeekday arrays of the monthly section, so both
     * patterns store positions in the same arrays.
     */
    private void initYearly() {
        grYearly = new CGroupRadioButton(getView(), R.id.rbYearly1, R.id.rbYearly2);
        etRecurEveryXYears = (EditText)getView().findViewById(R.id.etRecurEveryXYears);
        // Shown as text and parsed back with Integer.valueOf, which throws on empty or non-integer
        // text.
        etRecurEveryXYears.setText(String.valueOf(getRecurrence().recurrenceYearlyRecurEveryXYears));
        etRecurEveryXYears.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YELCalculator calculator = new YELCalculator(1);
                calculator.showCalculator(getView().getContext(), etRecurEveryXYears.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        // Applying a year interval selects no option, unlike every other yearly
                        // field.
                        etRecurEveryXYears.setText(value);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        tvOnXMonthOfTheYear = (TextView)getView().findViewById(R.id.tvOnXMonthOfTheYear);
        // The stored month is a YearlyMonths position, shown as its entry here and turned back
        // into a position by indexOfArray.
        tvOnXMonthOfTheYear.setText(CTools.getValueFromResourceArray(getView(), R.array.YearlyMonths, getRecurrence().recurrenceYearlyOnXMonth));
        tvOnXMonthOfTheYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CTools.showSelectionMenu(getView().getContext(), R.array.YearlyMonths, new CTools.OnSelectionMenuResponse() {
                    @Override
                    public void onSelected(String[] options, int which) {
                        // Picking a month selects option 1 before the label changes.
                        grYearly.select(R.id.rbYearly1);
                        tvOnXMonthOfTheYear.setText(options[which]);
                    }
                });
            }
        });

        etOnXDayOfTheYear = (EditText)getView().findViewById(R.id.etOnXDayOfTheYear);
        // The day number is shown as text and parsed with Integer.valueOf in refreshValues.
        etOnXDayOfTheYear.setText(String.valueOf(getRecurrence().recurrenceYearlyOnXDay));
        etOnXDayOfTheYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YELCalculator calculator = new YELCalculator(1);
                calculator.showCalculator(getView().getContext(), etOnXDayOfTheYear.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        // An applied day selects option 1 as well.
                        grYearly.select(R.id.rbYearly1);
                        etOnXDayOfTheYear.setText(value);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        tvXForthNightlyInYear = (TextView)getView().findViewById(R.id.tvXForthNightlyInYear);
        // Uses the MonthlyOccurrence array, the same one as tvTheXMonthly in the monthly section.
        tvXForthNightlyInYear.setText(CTools.getValueFromResourceArray(getView(), R.array.MonthlyOccurrence, getRecurrence().recurrenceYearlyTheNthWeekday));
        tvXForthNightlyInYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CTools.showSelectionMenu(getView().getContext(), R.array.MonthlyOccurrence, new CTools.OnSelectionMenuResponse() {
                    @Override
                    public void onSelected(String[] options, int which) {
                        // Picking an occurrence selects option 2.
                        grYearly.select(R.id.rbYearly2);
                        tvXForthNightlyInYear.setText(options[which]);
                    }
                });
            }
        });

        tvXForthNightlyInMonthYear = (TextView)getView().findViewById(R.id.tvXForthNightlyInMonthYear);
        // Uses the MonthlyWeekday array, shared with the monthly section.
        tvXForthNightlyInMonthYear.setText(CTools.getValueFromResourceArray(getView(), R.array.MonthlyWeekday, getRecurrence().recurrenceYearlyOfXWeekday));
        tvXForthNightlyInMonthYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CTools.showSelectionMenu(getView().getContext(), R.array.MonthlyWeekday, new CTools.OnSelectionMenuResponse() {
                    @Override
                    public void onSelected(String[] options, int which) {
                        // Picking a weekday selects option 2.
                        grYearly.select(R.id.rbYearly2);
                        tvXForthNightlyInMonthYear.setText(options[which]);
                    }
                });
            }
        });

        tvOfMontyOfTheYear = (TextView)getView().findViewById(R.id.tvOfMontyOfTheYear);
        // Also uses YearlyMonths; the position taken from this label is saved into
        // recurrenceYearlyOfEveryXMonths.
        tvOfMontyOfTheYear.setText(CTools.getValueFromResourceArray(getView(), R.array.YearlyMonths, getRecurrence().recurrenceYearlyOfEveryXMonths));
        tvOfMontyOfTheYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CTools.showSelectionMenu(getView().getContext(), R.array.YearlyMonths, new CTools.OnSelectionMenuResponse() {
                    @Override
                    public void onSelected(String[] options, int which) {
                        // Picking a month here selects option 2, while the month label of option 1
                        // selects option 1.
                        grYearly.select(R.id.rbYearly2);
                        tvOfMontyOfTheYear.setText(options[which]);
                    }
                });
            }
        });

        // Both buttons are set straight from the stored flags.
        rbYearly1 = (RadioButton)getView().findViewById(R.id.rbYearly1);
        rbYearly1.setChecked(getRecurrence().recurrenceYearlySelection1);

        rbYearly2 = (RadioButton)getView().findViewById(R.id.rbYearly2);
        rbYearly2.setChecked(getRecurrence().recurrenceYearlySelection2);
    }

    //
    // Main Initialization
    //
    private TextView tvRecurrencePattern;

    /**
     * Wires the pattern label to a menu over RecurrencePattern, fills every section from the
     * recurrence and finally shows the flipper child of the stored pattern. Only the pattern label
     * is looked up here; each init method looks up its own widgets.
     */
    private void initialize(Bundle savedInstanceState) {
        tvRecurrencePattern = (TextView)getView().findViewById(R.id.tvRecurrencePattern);
        // The label text, not a field, holds the chosen pattern until refreshValues maps it back
        // to a position with indexOfRecurrencePattern.
        tvRecurrencePattern.setText(CTools.getValueFromResourceArray(getView(), R.array.RecurrencePattern, getRecurrence().recurrencePattern));
        tvRecurrencePattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CTools.showSelectionMenu(getView().getContext(), R.array.RecurrencePattern, new CTools.OnSelectionMenuResponse() {
                    @Override
                    public void onSelected(String[] options, int which) {
                        // which is a position in the same RecurrencePattern array, so it can go
                        // straight to updateScreen as the flipper index. The other sections keep
                        // their contents, so switching back to a pattern shows what was entered
                        // there before.
                        updateScreen(which);
                    }
                });
            }
        });

        // All nine sections are filled, not only the stored pattern's, because the hidden flipper
        // children stay in the view tree and the pattern menu can show any of them at any time.
        initOneTimeOnly();
        initDaily();
        initWeekly();
        initMonthly();
        initYearly();
        initDailyRange();
        initWeeklyRange();
        initMonthlyRange();
        initYearlyRange();
        // Flips to the stored pattern last; a stored value outside the RecurrencePattern array
        // makes updateScreen throw.
        updateScreen(getRecurrence().recurrencePattern);
    }

    /**
     * Copies the form back into the recurrence. It looks every widget up again from the current
     * view instead of relying on the fields, reads the pattern from the label text, and then
     * writes only the fields of that pattern; values entered in the hidden sections are not saved.
     * getView() must be non-null here, which setUserVisibleHint ensures by calling it only while
     * the fragment is resumed.
     */
    public void refreshValues() {
        View view = getView();
        tvRecurrencePattern = (TextView)view.findViewById(R.id.tvRecurrencePattern);
        tvReminderDate = (TextView)view.findViewById(R.id.tvReminderDate);
        etDailyEveryXDays = (EditText)view.findViewById(R.id.etDailyEveryXDays);
        tvStartDateRangeDaily = (TextView)view.findViewById(R.id.tvStartDateRangeDaily);
        tvStartDateRangeWeekly = (TextView)view.findViewById(R.id.tvStartDateRangeWeekly);
        tvStartDateRangeMonthly = (TextView)view.findViewById(R.id.tvStartDateRangeMonthly);
        tvStartDateRangeYearly = (TextView)view.findViewById(R.id.tvStartDateRangeYearly);
        etEndAfterRangeDaily = (EditText)view.findViewById(R.id.etEndAfterRangeDaily);
        etEndAfterRangeWeekly = (EditText)view.findViewById(R.id.etEndAfterRangeWeekly);
        etEndAfterRangeMonthly = (EditText)view.findViewById(R.id.etEndAfterRangeMonthly);
        etEndAfterRangeYearly = (EditText)view.findViewById(R.id.etEndAfterRangeYearly);
        tvEndByRangeDaily = (TextView)view.findViewById(R.id.tvEndByRangeDaily);
        tvEndByRangeWeekly = (TextView)view.findViewById(R.id.tvEndByRangeWeekly);
        tvEndByRangeMonthly = (TextView)view.findViewById(R.id.tvEndByRangeMonthly);
        tvEndByRangeYearly = (TextView)view.findViewById(R.id.tvEndByRangeYearly);
        etWeeklyRecurEveryXWeeksOn = (EditText)view.findViewById(R.id.etWeeklyRecurEveryXWeeksOn);
        etMonthlyDayX = (EditText)view.findViewById(R.id.etMonthlyDayX);
        etOfEveryXMonths = (EditText)view.findViewById(R.id.etOfEveryXMonths);
        tvTheXMonthly = (TextView)view.findViewById(R.id.tvTheXMonthly);
        tvMonthlyWeekly = (TextView)view.findViewById(R.id.tvMonthlyWeekly);
        etOfEveryMonths = (EditText)view.findViewById(R.id.etOfEveryMonths);
        etRecurEveryXYears = (EditText)view.findViewById(R.id.etRecurEveryXYears);
        tvOnXMonthOfTheYear = (TextView)view.findViewById(R.id.tvOnXMonthOfTheYear);
        etOnXDayOfTheYear = (EditText)view.findViewById(R.id.etOnXDayOfTheYear);
        tvXForthNightlyInYear = (TextView)view.findViewById(R.id.tvXForthNightlyInYear);
        tvXForthNightlyInMonthYear = (TextView)view.findViewById(R.id.tvXForthNightlyInMonthYear);
        tvOfMontyOfTheYear = (TextView)view.findViewById(R.id.tvOfMontyOfTheYear);
        rbDaily1 = (RadioButton)view.findViewById(R.id.rbDaily1);
        rbDaily2 = (RadioButton)view.findViewById(R.id.rbDaily2);
        rbDailyRange1Daily = (RadioButton)view.findViewById(R.id.rbDailyRange1Daily);
        rbDailyRange2Daily = (RadioButton)view.findViewById(R.id.rbDailyRange2Daily);
        rbDailyRange3Daily = (RadioButton)view.findViewById(R.id.rbDailyRange3Daily);
        rbDailyRange1Weekly = (RadioButton)view.findViewById(R.id.rbDailyRange1Weekly);
        rbDailyRange2Weekly = (RadioButton)view.findViewById(R.id.rbDailyRange2Weekly);
        rbDailyRange3Weekly = (RadioButton)view.findViewById(R.id.rbDailyRange3Weekly);
        rbDailyRange1Monthly = (RadioButton)view.findViewById(R.id.rbDailyRange1Monthly);
        rbDailyRange2Monthly = (RadioButton)view.findViewById(R.id.rbDailyRange2Monthly);
        rbDailyRange3Monthly = (RadioButton)view.findViewById(R.id.rbDailyRange3Monthly);
        rbDailyRange1Yearly = (RadioButton)view.findViewById(R.id.rbDailyRange1Yearly);
        rbDailyRange2Yearly = (RadioButton)view.findViewById(R.id.rbDailyRange2Yearly);
        rbDailyRange3Yearly = (RadioButton)view.findViewById(R.id.rbDailyRange3Yearly);
        cbMonday = (CheckBox)view.findViewById(R.id.cbMonday);
        cbTuesday = (CheckBox)view.findViewById(R.id.cbTuesday);
        cbWednesday = (CheckBox)view.findViewById(R.id.cbWednesday);
        cbThursday = (CheckBox)view.findViewById(R.id.cbThursday);
        cbFriday = (CheckBox)view.findViewById(R.id.cbFriday);
        cbSaturday = (CheckBox)view.findViewById(R.id.cbSaturday);
        cbSunday = (CheckBox)view.findViewById(R.id.cbSunday);
        rbMonthly1 = (RadioButton)view.findViewById(R.id.rbMonthly1);
        rbMonthly2 = (RadioButton)view.findViewById(R.id.rbMonthly2);
        rbYearly1 = (RadioButton)view.findViewById(R.id.rbYearly1);
        rbYearly2 = (RadioButton)view.findViewById(R.id.rbYearly2);

        // The pattern is recovered from the label's text; text not found in the array yields -1,
        // no case below matches, and only this field changes.
        getRecurrence().recurrencePattern = indexOfRecurrencePattern(tvRecurrencePattern.getText().toString());

        switch(getRecurrence().recurrencePattern) {
        case 0:
            // One-time pattern: only the reminder date is saved, parsed from whatever text the
            // label holds.
            getRecurrence().reminderDate = CTools.stringToDate(tvReminderDate.getText().toString());
            break;
        case 1:
            getRecurrence().recurrenceDailySelection1 = rbDaily1.isChecked();
            getRecurrence().recurrenceDailySelection2 = rbDaily2.isChecked();
            // Integer.parseInt throws NumberFormatException on empty or non-integer text; the
            // assignments above it have already been made by then, and the ones after it are
            // skipped.
            getRecurrence().recurrenceDailyEveryXDaysValue = Integer.parseInt(etDailyEveryXDays.getText().toString());

            // The range block is read from the daily copy; the weekly, monthly and yearly cases
            // write the same recurrenceRange fields from their own copies.
            getRecurrence().recurrenceRangeSelection1 = rbDailyRange1Daily.isChecked();
            getRecurrence().recurrenceRangeSelection2 = rbDailyRange2Daily.isChecked();
            getRecurrence().recurrenceRangeSelection3 = rbDailyRange3Daily.isChecked();
            getRecurrence().recurrenceRangeStartDate = CTools.stringToDate(tvStartDateRangeDaily.getText().toString());
            getRecurrence().recurrenceRangeEndAfterXOccurrences = Integer.parseInt(etEndAfterRangeDaily.getText().toString());
            getRecurrence().recurrenceRangeEndByDate = CTools.stringToDate(tvEndByRangeDaily.getText().toString());
            break;
        case 2:
            // Integer.valueOf parses like Integer.parseInt and throws on the same text.
            getRecurrence().recurrenceWeeklyEveryXWeeksValue = Integer.valueOf(etWeeklyRecurEveryXWeeksOn.getText().toString());
            getRecurrence().recurrenceWeeklyOnMonday = cbMonday.isChecked();
            getRecurrence().recurrenceWeeklyOnTuesday = cbTuesday.isChecked();
            getRecurrence().recurrenceWeeklyOnWednesday = cbWednesday.isChecked();
            getRecurrence().recurrenceWeeklyOnThursday = cbThursday.isChecked();
            getRecurrence().recurrenceWeeklyOnFriday = cbFriday.isChecked();
            getRecurrence().recurrenceWeeklyOnSaturday = cbSaturday.isChecked();
            getRecurrence().recurrenceWeeklyOnSunday = cbSunday.isChecked();

            // Weekly copy of the shared range block.
            getRecurrence().recurrenceRangeSelection1 = rbDailyRange1Weekly.isChecked();
            getRecurrence().recurrenceRangeSelection2 = rbDailyRange2Weekly.isChecked();
            getRecurrence().recurrenceRangeSelection3 = rbDailyRange3Weekly.isChecked();
            getRecurrence().recurrenceRangeStartDate = CTools.stringToDate(tvStartDateRangeWeekly.getText().toString());
            getRecurrence().recurrenceRangeEndAfterXOccurrences = Integer.parseInt(etEndAfterRangeWeekly.getText().toString());
            getRecurrence().recurrenceRangeEndByDate = CTools.stringToDate(tvEndByRangeWeekly.getText().toString());
            break;
        case 3:
            // Both numbers of option 1 are parsed from their text fields.
            getRecurrence().recurrenceMonthlyEveryXDay = Integer.valueOf(etMonthlyDayX.getText().toString());
            getRecurrence().recurrenceMonthlyEveryXMonth = Integer.valueOf(etOfEveryXMonths.getText().toString());
            // Labels chosen from menus go back to array positions; a label that matches no entry
            // stores -1.
            getRecurrence().recurrenceMonthlyTheNthWeekday = indexOfArray(R.array.MonthlyOccurrence, tvTheXMonthly.getText().toString());
            getRecurrence().recurrenceMonthlyOfXWeekday = indexOfArray(R.array.MonthlyWeekday, tvMonthlyWeekly.getText().toString());
            // Option 2's own month interval, kept apart from option 1's.
            getRecurrence().recurrenceMonthlyOfEveryXMonths = Integer.parseInt(etOfEveryMonths.getText().toString());
            getRecurrence().recurrenceMonthlySelection1 = rbMonthly1.isChecked();
            getRecurrence().recurrenceMonthlySelection2 = rbMonthly2.isChecked();

            // Monthly copy of the shared range block.
            getRecurrence().recurrenceRangeSelection1 = rbDailyRange1Monthly.isChecked();
            getRecurrence().recurrenceRangeSelection2 = rbDailyRange2Monthly.isChecked();
            getRecurrence().recurrenceRangeSelection3 = rbDailyRange3Monthly.isChecked();
            getRecurrence().recurrenceRangeStartDate = CTools.stringToDate(tvStartDateRangeMonthly.getText().toString());
            getRecurrence().recurrenceRangeEndAfterXOccurrences = Integer.parseInt(etEndAfterRangeMonthly.getText().toString());
            getRecurrence().recurrenceRangeEndByDate = CTools.stringToDate(tvEndByRangeMonthly.getText().toString());
            break;
        case 4:
            // Both option flags are saved, whichever option the other yearly fields belong to.
            getRecurrence().recurrenceYearlySelection1 = rbYearly1.isChecked();
            getRecurrence().recurrenceYearlySelection2 = rbYearly2.isChecked();
            getRecurrence().recurrenceYearlyRecurEveryXYears = Integer.valueOf(etRecurEveryXYears.getText().toString());
            // The month label of option 1 goes back to a YearlyMonths position.
            getRecurrence().recurrenceYearlyOnXMonth = indexOfArray(R.array.YearlyMonths, tvOnXMonthOfTheYear.getText().toString());
            getRecurrence().recurrenceYearlyOnXDay = Integer.valueOf(etOnXDayOfTheYear.getText().toString());
            // The occurrence and weekday labels map back through the arrays the monthly section
            // uses as well.
            getRecurrence().recurrenceYearlyTheNthWeekday = indexOfArray(R.array.MonthlyOccurrence, tvXForthNightlyInYear.getText().toString());
            getRecurrence().recurrenceYearlyOfXWeekday = indexOfArray(R.array.MonthlyWeekday, tvXForthNightlyInMonthYear.getText().toString());
            // Stores a YearlyMonths position taken from tvOfMontyOfTheYear, the same kind of value
            // initYearly shows in that label.
            getRecurrence().recurrenceYearlyOfEveryXMonths = indexOfArray(R.array.YearlyMonths, tvOfMontyOfTheYear.getText().toString());

            // Yearly copy of the shared range block.
            getRecurrence().recurrenceRangeSelection1 = rbDailyRange1Yearly.isChecked();
            getRecurrence().recurrenceRangeSelection2 = rbDailyRange2Yearly.isChecked();
            getRecurrence().recurrenceRangeSelection3 = rbDailyRange3Yearly.isChecked();
            getRecurrence().recurrenceRangeStartDate = CTools.stringToDate(tvStartDateRangeYearly.getText().toString());
            getRecurrence().recurrenceRangeEndAfterXOccurrences = Integer.parseInt(etEndAfterRangeYearly.getText().toString());
            getRecurrence().recurrenceRangeEndByDate = CTools.stringToDate(tvEndByRangeYearly.getText().toString());
            break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (! visible && isResumed()) {
            // Store the entered values when this page is hidden
            refreshValues();
        }
    }

}
