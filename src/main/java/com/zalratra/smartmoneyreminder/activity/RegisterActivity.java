/*
 * Registers a new account on the server from an email and password form, then hands the
 * credentials back to the activity that started it. The submit button runs performRegistration,
 * which checks the fields one at a time, checks the network, and then posts the form in a
 * background task. The background step stores the server's response lines in a field that the
 * post-execute step reads afterwards. The first response line decides the outcome: if it contains
 * "ID:", the id, email and password go into the result intent with RESULT_OK. Any other line, or
 * an exception message, is shown in an error dialog.
 */
package com.zalratra.smartmoneyreminder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.contants.CSRequest;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDataUploader;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELTools;

import java.util.Date;
import java.util.List;

public class RegisterActivity extends SmartMoneyReminderActivity {
    /**
     * Request code exposed to callers; the RESULT_* keys name the extras this activity sets on its
     * result intent after a successful registration.
     */
    public final static int REQ_CODE = 6;
    public final static String RESULT_ID = "id";
    public final static String RESULT_EMAIL = "email";
    public final static String RESULT_PASSWORD = "password";

    // region UI
    EditText etEmail;
    EditText etPassword;
    EditText etConfirmPassword;
    // endregion

    // region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Let touches outside the window pass through and be reported as ACTION_OUTSIDE
        super.onCreate(savedInstanceState);
        // Passing the same value as flag and mask turns on only that bit and leaves the other
        // window flags as they were.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // Create interface and initialize objects
        setContentView(R.layout.activity_register);
        // Runs after setContentView because initialize looks up views that exist only once the
        // layout is inflated.
        initialize(savedInstanceState);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume ACTION_OUTSIDE events so that they're not received by other windows
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            // Returning true ends handling of outside touches here, so super.onTouchEvent never
            // sees them.
            return true;
        }
        // Delegate everything else to Activity.
        return super.onTouchEvent(event);
    }
    // endregion

    // region Private methods
    private void performRegistration(){
        // The checks run in a fixed order, and each sets an error on the first failing field and
        // returns, so one tap shows at most one error and the network is reached only when every
        // check passes.
        if (etEmail.getText().toString().isEmpty()){
            etEmail.setError(getResources().getString(R.string.error_field_required));
            return;
        }
        if (!YELTools.isEmailValid(etEmail.getText().toString())){
            etEmail.setError(getResources().getString(R.string.error_invalid_email));
            return;
        }
        // The confirm field has no emptiness check of its own; with a non-empty password, an empty
        // confirm field fails the match test below.
        if (etPassword.getText().toString().isEmpty()){
            etPassword.setError(getResources().getString(R.string.error_field_required));
            return;
        }

        // The mismatch error is placed on the password field, not the confirm field; for example,
        // "abc" against "abd" stops here and sends no request.
        if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString())){
            etPassword.setError(getResources().getString(R.string.error_password_does_not_match));
            return;
        }

        // Checked before the task starts, so no request or progress dialog appears while offline.
        if (getConfig().isNetworkAvailable() == false){
            YELDialogs.ShowDialog(this,"Oops!", getResources().getString(R.string.str_Internet_Connection_is_require), null);
            return;
        }

        // The string returned by onDoInBackground reaches onPostExecute as err; null means the
        // request completed and the result field holds the response.
        YELAsyncTasks.executeSimpleAsyncTask(
                this,
                getResources().getString(R.string.str_contacting_server),
                getResources().getString(R.string.str_contacting_support),
                new YELAsyncTasks.OnSimpleAysncTask() {
                    // Written on the background step and read in onPostExecute, which is why it is
                    // a field of the task and not a local.
                    List<String> result;

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        try{
                            String charset = "UTF-8";
                            final String requestURL = CSRequest.REQUEST_REGISTRATION;
                            YELDataUploader multipart = new YELDataUploader(requestURL, charset, new YELDataUploader.OnUpload() {
                                @Override
                                public void onProgress(int percentage) {

                                }
                            });
                            // The form carries the current date formatted with the pattern "MMMM
                            // dd, yyyy EEEE" as keyId, together with the typed email and password.
                            multipart.addFormField("keyId", CTools.dateToString(new Date(), "MMMM dd, yyyy EEEE"));
                            multipart.addFormField("email", etEmail.getText().toString());
                            multipart.addFormField("password", etPassword.getText().toString());
                            // finish sends the form and returns the response as a list of lines;
                            // an empty list is turned into a server-problem message, so the error
                            // path handles it.
                            result = multipart.finish();
                            if (result.isEmpty()){
                                return getResources().getString(R.string.str_there_is_a_problem_contacting_zalratra_server);
                            }
                        }
                        catch(Exception ex){
                            // String.valueOf turns a null message into the text "null", so an
                            // exception never returns null and is never mistaken for success.
                            return String.valueOf(ex.getMessage());
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(String err) {
                        if (err == null){
                            // Only the first response line, trimmed, is examined; a line
                            // containing "ID:" counts as success, and its full text becomes the
                            // returned id.
                            final String id = result.get(0).trim();
                            if (id.contains("ID:")){
                                YELDialogs.ShowDialog(
                                        RegisterActivity.this,
                                        getResources().getString(R.string.str_successful),
                                        getResources().getString(R.string.str_account_created),
                                        new YELDialogs.OnDialogResponse() {
                                            @Override
                                            public void onOK(DialogInterface dialog) {
                                                // Reuses the launching intent as the result, so the
                                                // caller gets its own extras plus id, email and
                                                // password in onActivityResult with RESULT_OK, but
                                                // only after the user presses OK.
                                                Intent returnIntent = getIntent();
                                                returnIntent.putExtra(RESULT_ID, id);
                                                returnIntent.putExtra(RESULT_EMAIL, etEmail.getText().toString());
                                                returnIntent.putExtra(RESULT_PASSWORD, etPassword.getText().toString());
                                                setResult(RESULT_OK, returnIntent);
                                                finish();
                                            }
                                        }
                                );
                            }
                            else{
                                // Any first line without "ID:" is treated as the server's error
                                // text and shown as it stands.
                                YELDialogs.ShowDialog(
                                        RegisterActivity.this,
                                        "Oops!",
                                        result.get(0).trim(),
                                        null
                                );
                            }
                        }
                        else{
                            YELDialogs.ShowDialog(
                                    RegisterActivity.this,
                                    "Oops!",
                                    err,
                                    null
                            );
                        }
                    }
                }
        );

    }
    /**
     * Binds the three fields used by performRegistration and wires the submit and cancel buttons.
     */
    private void initialize(Bundle savedInstanceState) {
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);

        // Submit button
        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCurrentFocus returns null when no view has focus, hence the check before
                // hiding the keyboard.
                View vw = getCurrentFocus();
                if (vw != null) CTools.hideSoftKeyboard(vw);
                performRegistration();
            }
        });

        // Cancel button
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View vw = getCurrentFocus();
                if (vw != null) CTools.hideSoftKeyboard(vw);
                // Finishes without calling setResult, so the caller receives RESULT_CANCELED and
                // no extras.
                finish();
            }
        });

    }
    // endregion
}
