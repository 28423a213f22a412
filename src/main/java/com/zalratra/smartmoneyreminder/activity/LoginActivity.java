package com.zalratra.smartmoneyreminder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.classes.CIntents;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.contants.CSDefaults;
import com.zalratra.smartmoneyreminder.contants.CSRequest;
import com.zalratra.smartmoneyreminder.model.Account;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDataUploader;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELTools;

import org.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * Signs in to the backup service. The account the server returns is stored and becomes the default
 * account; RESULT_OK tells the caller it can use it.
 */
public class LoginActivity extends SmartMoneyReminderActivity {
    public final static int REQ_CODE = 5;
    public final static String EXTRA_EMAIL_ADDRESS = "emailAddress";

    // region UI
    EditText etEmail;
    EditText etPassword;
    // endregion

    // region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Let touches outside the window pass through and be reported as ACTION_OUTSIDE
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // Create interface and initialize objects
        setContentView(R.layout.activity_login);
        initialize(savedInstanceState);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume ACTION_OUTSIDE events so that they're not received by other windows
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            return true;
        }
        // Delegate everything else to Activity.
        return super.onTouchEvent(event);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new account signs in at once, so its directory comes from the server like any other.
        if (requestCode == RegisterActivity.REQ_CODE && resultCode == RESULT_OK && data != null) {
            etEmail.setText(data.getStringExtra(RegisterActivity.RESULT_EMAIL));
            etPassword.setText(data.getStringExtra(RegisterActivity.RESULT_PASSWORD));
            performSignIn();
        }
    }
    // endregion

    // region Private methods
    private void performSignIn(){
        if (!YELTools.isEmailValid(etEmail.getText().toString())){
            etEmail.setError(getResources().getString(R.string.error_invalid_email));
            return;
        }
        if (etEmail.getText().toString().isEmpty()){
            etEmail.setError(getResources().getString(R.string.error_field_required));
            return;
        }
        if (etPassword.getText().toString().isEmpty()){
            etPassword.setError(getResources().getString(R.string.error_field_required));
            return;
        }

        if (getConfig().isNetworkAvailable() == false){
            YELDialogs.ShowDialog(this,"Oops!", getResources().getString(R.string.str_Internet_Connection_is_require), null);
            return;
        }

        final String password = etPassword.getText().toString();

        YELAsyncTasks.executeSimpleAsyncTask(
                this,
                getResources().getString(R.string.str_contacting_server),
                getResources().getString(R.string.str_contacting_support),
                new YELAsyncTasks.OnSimpleAysncTask() {
                    List<String> result;

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        try{
                            YELDataUploader multipart = new YELDataUploader(CSRequest.REQUEST_SIGN_IN, CSRequest.REQUEST_CHARACTER_SET, new YELDataUploader.OnUpload() {
                                @Override
                                public void onProgress(int percentage) {

                                }
                            });
                            multipart.addFormField(CSRequest.REQUEST_SIGN_IN_KEY_ID, CTools.dateToString(new Date(), "MMMM dd, yyyy EEEE"));
                            multipart.addFormField(CSRequest.REQUEST_SIGN_IN_EMAIL, etEmail.getText().toString());
                            multipart.addFormField(CSRequest.REQUEST_SIGN_IN_PASSWORD, password);
                            result = multipart.finish();
                            if (result.isEmpty()){
                                return getResources().getString(R.string.str_there_is_a_problem_contacting_zalratra_server);
                            }
                        }
                        catch(Exception ex){
                            return String.valueOf(ex.getMessage());
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(String err) {
                        if (err == null){
                            // The reply line is the account as JSON; any other text is the
                            // server's error message.
                            String reply = result.get(0).trim();
                            Account account = new Account();
                            try {
                                JSONObject object = new JSONObject(reply);
                                account.id = object.getString(CSRequest.REQUEST_SIGN_IN_ID);
                                account.email = object.getString(CSRequest.REQUEST_SIGN_IN_EMAIL);
                                account.url = object.getString(CSRequest.REQUEST_SIGN_IN_DIRECTORY);
                                account.password = password;
                            }
                            catch(Exception ex){
                                YELDialogs.ShowDialog(LoginActivity.this, "Oops!", reply, null);
                                return;
                            }

                            getAccountDataAccess().insertOrUpdate(account);
                            getConfig().SetSettings(CSDefaults.DEFAULT_DEFAULT_ACCOUNT_ID, account.id);
                            getConfig().SetSettings(CSDefaults.DEFAULT_DEFAULT_EMAIL_ADDRESS, account.email);
                            setAccount(account);

                            setResult(RESULT_OK);
                            finish();
                        }
                        else{
                            YELDialogs.ShowDialog(
                                    LoginActivity.this,
                                    "Oops!",
                                    err,
                                    null
                            );
                        }
                    }
                }
        );

    }
    private void initialize(Bundle savedInstanceState) {
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);

        String emailAddress = getIntent().getStringExtra(EXTRA_EMAIL_ADDRESS);
        if (emailAddress != null) etEmail.setText(emailAddress);

        // Sign in button
        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View vw = getCurrentFocus();
                if (vw != null) CTools.hideSoftKeyboard(vw);
                performSignIn();
            }
        });

        // Register button
        Button btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View vw = getCurrentFocus();
                if (vw != null) CTools.hideSoftKeyboard(vw);
                CIntents.showRegisterScreen(LoginActivity.this);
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
