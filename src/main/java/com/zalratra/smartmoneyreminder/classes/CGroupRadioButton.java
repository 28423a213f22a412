package com.zalratra.smartmoneyreminder.classes;

import android.view.View;
import android.widget.RadioButton;

import java.util.ArrayList;

/**
 * Keeps radio buttons that sit on separate rows, outside one RadioGroup, mutually exclusive: a tap
 * on one checks it and unchecks the others. Only taps and select go through the group, so
 * setChecked calls made on the buttons directly are left as they are.
 */
public class CGroupRadioButton {
    private ArrayList<RadioButton> radioButtons = new ArrayList<>();

    public CGroupRadioButton(View root, int... radioButtonIds) {
        for (int i = 0; i < radioButtonIds.length; i++) {
            RadioButton radioButton = (RadioButton) root.findViewById(radioButtonIds[i]);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(v.getId());
                }
            });
            radioButtons.add(radioButton);
        }
    }

    /**
     * Checks the button with this id and unchecks every other button of the group.
     */
    public void select(int radioButtonId) {
        for (int i = 0; i < radioButtons.size(); i++) {
            RadioButton radioButton = radioButtons.get(i);
            radioButton.setChecked(radioButton.getId() == radioButtonId);
        }
    }
}
