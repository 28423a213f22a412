/*
 * Checks or sets the access PIN. The editor extra picks the mode in initialize; the submit button
 * then goes to performSetPin or performVerify, and cancel only hides the keyboard and closes. Both
 * modes use the same settings key, so a PIN set here is the one that verify mode later checks.
 */
package com.zalratra.smartmoneyreminder.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.contants.CSDefaults;

/**
 * The access PIN. Verify mode returns RESULT_OK once the stored PIN is entered; editor mode asks
 * for a new PIN twice, stores it and returns RESULT_OK. Leaving in any other way gives no result.
 */
public class LockScreenActivity extends SmartMoneyReminderActivity {
    /**
     * Request code for callers that wait for this screen's result.
     */
    public final static int REQ_CODE = 10;
    public final static String EXTRA_EDITOR = "editor";

    // region UI
    EditText etPin;
    /**
     * Shown only in editor mode; verify mode never reads it.
     */
    EditText etConfirmPin;
    // endregion

    boolean isEditor;

    // region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        initialize(savedInstanceState);
    }
    // endregion

    // region Private methods
    private void performVerify() {
        // The entry must match the stored PIN exactly; on a mismatch the field is cleared and the
        // error shown, so the user can try again.
        String pin = getConfig().GetString(CSDefaults.DEFAULT_ACCESS_PIN, "");
        if (!etPin.getText().toString().equals(pin)) {
            etPin.setText("");
            etPin.setError(getResources().getString(R.string.str_lock_wrong_pin));
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * An empty PIN is refused before the confirmation is checked, so the mismatch error appears
     * only for a non-empty PIN.
     */
    private void performSetPin() {
        if (etPin.getText().toString().isEmpty()) {
            etPin.setError(getResources().getString(R.string.error_field_required));
            return;
        }
        if (!etPin.getText().toString().equals(etConfirmPin.getText().toString())) {
            // The mismatch error is shown on the first field, not on the confirmation field.
            etPin.setError(getResources().getString(R.string.error_password_does_not_match));
            return;
        }
        getConfig().SetSettings(CSDefaults.DEFAULT_ACCESS_PIN, etPin.getText().toString());
        setResult(RESULT_OK);
        finish();
    }

    private void initialize(Bundle savedInstanceState) {
        // The extra defaults to false, so a start without it verifies rather than sets a PIN.
        isEditor = getIntent().getBooleanExtra(EXTRA_EDITOR, false);

        TextView tvLockTitle = (TextView) findViewById(R.id.tvLockTitle);
        etPin = (EditText) findViewById(R.id.etPin);
        etConfirmPin = (EditText) findViewById(R.id.etConfirmPin);

        if (isEditor) {
            tvLockTitle.setText(getResources().getString(R.string.str_lock_set_pin));
            etConfirmPin.setVisibility(View.VISIBLE);
        } else {
            tvLockTitle.setText(getResources().getString(R.string.str_lock_enter_pin));
            etConfirmPin.setVisibility(View.GONE);
        }

        // Submit button
        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View vw = getCurrentFocus();
                if (vw != null) CTools.hideSoftKeyboard(vw);
                if (isEditor)
                    performSetPin();
                else
                    performVerify();
            }
        });

        // Cancel button
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View vw = getCurrentFocus();
                if (vw != null) CTools.hideSoftKeyboard(vw);
                finish();
            }
        });
    }
    // endregion
}
