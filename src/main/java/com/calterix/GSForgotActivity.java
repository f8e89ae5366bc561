/*
 * Lets a user ask for a password reset by entering a mobile number. The send button runs
 * attemptRegister, which requires a non-empty value that passes Validation.isPhoneNumber. If a
 * network is connected, it starts ForgotPasswordTask, which calls ServerAccess.forgetPassword on a
 * worker thread. The task shows a progress dialog before the call and hides it after. A reply of
 * "yes" shows the server message and closes the screen; anything else puts an error on the field.
 */
package com.calterix;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.ExceptionHandler;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.ServerAccess;
import com.calterix.commons.SessionC;
import com.calterix.commons.Utilities;
import com.calterix.commons.Validation;
import com.calterix.dataobject.ResponseDO;

public class GSForgotActivity extends AppCompatActivity {
    private Context mContext;
    /**
     * Set in onCreate and read through getInstance.
     */
    private static GSForgotActivity reference;
    private Utilities utilities;

    /**
     * Holds the running request task. It is non-null from the tap that starts it until
     * onPostExecute or onCancelled.
     */
    private ForgotPasswordTask mForgotTask = null;
    private ProgressDialog ringProgressDialog;

    private EditText mViewEmail;
    /**
     * Trimmed field text captured in attemptRegister and read by the background task. It holds the
     * value checked by isPhoneNumber.
     */
    private String mEmail;

    public static GSForgotActivity getInstance() {
        return reference;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In debug sessions an ExceptionHandler becomes the default handler for uncaught
        // exceptions on every thread.
        if (SessionC.todebug())
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // setStatusBarColor exists only from Lollipop (API 21). The flags let the window draw the
        // bar itself in nw_darkblue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.nw_darkblue));
        }

        setContentView(R.layout.activity_tbforgot);

        try {
            mContext = this;
            reference = this;
            utilities = new Utilities();

            // If nothing has focus, getCurrentFocus returns null and this chain throws. The
            // soft-input line is then skipped and the exception ignored.
            try {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            } catch (Exception e) {
                // Keyboard may not be showing; nothing to hide
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Moves focus to the layout so that the number field does not start focused.
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linearLayoutMainRegister);
        mainLayout.requestFocus();

        // Set up the form.
        mViewEmail = (EditText) findViewById(R.id.email);

        View signInButton = findViewById(R.id.send);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the mobile number and, if it is valid, sends the
     * forgot-password request.
     */
    public void attemptRegister() {

        // cancel stops the request from being sent; focusView is the field to focus when a check
        // fails.
        boolean cancel = false;
        View focusView = null;

        try {

            // Reset errors.
            mViewEmail.setError(null);

            // Store values at the time of the attempt.
            mEmail = mViewEmail.getText().toString().trim();

            // Check for a valid mobile
            if (TextUtils.isEmpty(mEmail)) {
                mViewEmail.setError(getString(R.string.error_field_required));
                focusView = mViewEmail;
                cancel = true;
            } else if (!Validation.isPhoneNumber(mViewEmail, true)) {
                mViewEmail.setError(getString(R.string.error_invalid_mobile));
                focusView = mViewEmail;
                cancel = true;
            }
        } catch (Exception e) {
            Utilities.displayAlert(getString(R.string.error_some_problem), mContext);
            e.printStackTrace();
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't send the request and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {

            try {
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                getWindow()
                        .setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            } catch (Exception e) {
                // Keyboard may not be showing; nothing to hide
            }

            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linearLayoutMainRegister);
            mainLayout.requestFocus();
            // Kick off a background task to send the forgot-password request.
            if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                // A valid tap starts a task unless one is still running. mForgotTask is only cleared
                // in onPostExecute or onCancelled.
                if (mForgotTask != null)
                    return;
                mForgotTask = new ForgotPasswordTask();
                mForgotTask.execute();
            } else {
                Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the forgot-password request in the background.
     */
    public class ForgotPasswordTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Filled by doInBackground and read in onPostExecute. It stays null when the server call
         * returns nothing.
         */
        ResponseDO response = null;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the dialog is up before the
            // request goes out.
            showProgressBar(mContext, "Please wait....");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Short delay before the request.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt ends the task with false, which shows the generic error on the
                // field.
                return false;
            }

            ServerAccess sa = new ServerAccess();
            // Runs on a worker thread. A null response counts as failure.
            response = sa.forgetPassword( mEmail, "S");

            if (response == null)
                return false;

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mForgotTask = null;
            hideProgressBar();

            if (success) {
                // The response field is compared case-insensitively with "yes". On a match, the
                // server's msg is shown and the screen closes. Otherwise the server's errmsg, or a
                // generic message when that is null, is set on the field.
                if(response.getResponse().toLowerCase().equals("yes")) {
                    Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_LONG).show();
                    finish();
                } else{
                    if (response.getErrmsg() != null)
                        mViewEmail.setError(response.getErrmsg());
                    else
                        mViewEmail.setError(getString(R.string.error_some_problem));
                    mViewEmail.requestFocus();
                }
            } else {
                mViewEmail.setError(getString(R.string.error_some_problem));
                mViewEmail.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            mForgotTask = null;
            hideProgressBar();
        }
    }

    public String createJsonString(Object obj) {
        String JSONString = null;
        try {
            Gson gson = new Gson();
            JSONString = gson.toJson(obj);
            System.out.println(JSONString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return JSONString;
    }

    @Override
    protected void onDestroy() {
        // After this, getInstance returns null.
        reference = null;
        super.onDestroy();
    }

    /**
     * Makes a dialog only when the field is null, so a call while one is up does nothing. Back can
     * dismiss it, touching outside cannot.
     */
    public void showProgressBar(Context context, String msg) {
        if (ringProgressDialog == null) {
            ringProgressDialog = new ProgressDialog(context);
            ringProgressDialog.setMessage(msg);
            ringProgressDialog.setIndeterminate(true);
            ringProgressDialog.setCancelable(true);
            ringProgressDialog.setCanceledOnTouchOutside(false);
            ringProgressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog is current. Clearing the field lets the next showProgressBar
     * create a new dialog.
     */
    public void hideProgressBar() {
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
            ringProgressDialog = null;
        }
    }

}
