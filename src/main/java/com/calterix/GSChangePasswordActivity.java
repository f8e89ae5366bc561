/*
 * Lets the signed-in student change their password. The Save button runs attemptChangePassword,
 * which trims and checks the three fields. If they all pass and a network is up, it builds a
 * Passworddataobject with the session's student id and passes it to invokeChangePassword. That
 * method wraps the object in Password_DO, turns it into JSON with Gson and posts it asynchronously
 * to the "change_password" endpoint; its handler parses a ResponseDO and shows the returned
 * message. A single ProgressDialog field is shown before the post and cleared through
 * hideProgressBar on each outcome of the request.
 */
package com.calterix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.ExceptionHandler;
import com.calterix.commons.FontUtils;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.SessionC;
import com.calterix.commons.Utilities;
import com.calterix.commons.Validation;
import com.calterix.dataobject.Password_DO;
import com.calterix.dataobject.Passworddataobject;
import com.calterix.dataobject.ResponseDO;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

public class GSChangePasswordActivity extends AppCompatActivity {

	private EditText mEdtOldPassword, mEdtNewPassword, mEdtConfirmPassword;
	private Button mBtnSave;
	/**
	 * These hold the trimmed values from the latest Save attempt, and the request object is built
	 * from them.
	 */
	private String mOldPassword = "", mNewPassword = "", mConfirmPassword = "";
	/**
	 * This is set in onCreate and cleared in onDestroy, so getInstance returns null once the
	 * screen is gone.
	 */
	private static GSChangePasswordActivity refrence;
	private Context mContext;
	/**
	 * Null means no dialog is showing; showProgressBar and hideProgressBar both rely on that.
	 */
	private ProgressDialog ringProgressDialog;
	private Utilities utilities;
	public static GSChangePasswordActivity getInstance()
    {
      return refrence ;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In debug sessions this makes ExceptionHandler the process-wide default for uncaught
		// exceptions on any thread.
		if (SessionC.todebug())
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		try {
			// setStatusBarColor exists only from API 21, and translucent status must be cleared
			// for the colour to show.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				// draw the status bar background and clear FLAG_TRANSLUCENT_STATUS flag:
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

			}
			setContentView(R.layout.activity_change_password);
			mContext = this;
			refrence = this;
			utilities = new Utilities();
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);

			mEdtOldPassword = (EditText) findViewById(R.id.et_oldpassword);
			mEdtNewPassword = (EditText) findViewById(R.id.et_newpassword);
			mEdtConfirmPassword = (EditText) findViewById(R.id.et_confirmpassword);
			mBtnSave = (Button) findViewById(R.id.btn_save);

			FontUtils.setRobotoFont(mContext, mEdtOldPassword, "Raleway-Light");
			FontUtils.setRobotoFont(mContext, mEdtNewPassword, "Raleway-Light");
			FontUtils.setRobotoFont(mContext, mEdtConfirmPassword, "Raleway-Light");
			FontUtils.setRobotoFont(mContext, mBtnSave, "Raleway-SemiBold");

			mBtnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					attemptChangePassword();
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The Up arrow enabled in onCreate just closes this screen.
		if (id == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Fields are checked bottom-up (confirm, then new, then old), and each failure overwrites
	 * focusView, so focus ends on the topmost field with an error. For example, an empty old
	 * password plus a 4-character new one flags both fields, and focus lands on the old one.
	 */
	private void attemptChangePassword() {
		boolean msgflag=true;
		View focusView = null;
		boolean cancel = false;
		try {
			// Reset errors.
			mEdtOldPassword.setError(null);
			mEdtNewPassword.setError(null);
			mEdtConfirmPassword.setError(null);

			// Store values at the time of the Save attempt.
			mOldPassword = mEdtOldPassword.getText().toString().trim();
			mNewPassword = mEdtNewPassword.getText().toString().trim();
			mConfirmPassword = mEdtConfirmPassword.getText().toString().trim();

			// Check for a valid field, if the user entered one.
			if (TextUtils.isEmpty(mConfirmPassword)) {
				mEdtConfirmPassword.setError(getString(R.string.error_field_required));
				focusView = mEdtConfirmPassword;
				cancel = true;
			}
			else if (!mConfirmPassword.equals(mNewPassword)) {
				mEdtConfirmPassword.setError(getString(R.string.password_match));
				focusView = mEdtConfirmPassword;
				cancel = true;
			}

			if (TextUtils.isEmpty(mNewPassword)) {
				mEdtNewPassword.setError(getString(R.string.error_field_required));
				focusView = mEdtNewPassword;
				cancel = true;
			}
			else {
				// The allowed length is 6 to 18 characters inclusive after trimming: "abc12" (5)
				// fails, while "abc123" (6) goes on to the pattern check.
				if (mNewPassword.length()<6 ||mNewPassword.length()>18){
					mEdtNewPassword.setError(getString(R.string.password_length));
					focusView = mEdtNewPassword;
					cancel = true;
				}
				else
				{
					// The pattern check runs only when the length is in range, so each field shows
					// at most one error.
					if (!Validation.isPasswordValid(mEdtNewPassword, msgflag)) {
						mEdtNewPassword.setError(getString(R.string.password_valid));
						focusView = mEdtNewPassword;
						cancel = true;
					}
				}
			}

			if (TextUtils.isEmpty(mOldPassword)) {
				mEdtOldPassword.setError(getString(R.string.error_field_required));
				focusView = mEdtOldPassword;
				cancel = true;
			}
			else
			{
				if(mOldPassword.length()<6 || mOldPassword.length()>18)
				{
					mEdtOldPassword.setError(getString(R.string.password_length));
					focusView = mEdtOldPassword;
					cancel = true;
				}
				else
				{
					if (!Validation.isPasswordValid(mEdtOldPassword,msgflag)) {
						mEdtOldPassword.setError(getString(R.string.password_valid));
						focusView = mEdtOldPassword;
						cancel = true;
					}
				}
			}
		}catch (Exception e){
			// Any exception while reading or checking the fields gives a generic alert and counts
			// as a cancelled attempt. If showing the alert also throws, the method returns at
			// once.
			try {
				Utilities.displayAlert(getString(R.string.error_some_problem), GSChangePasswordActivity.this.mContext);
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			cancel = true;
		}

		try {
			if (cancel) {
				// There was an error; don't attempt the change and focus the
				// form field with an error.
				focusView.requestFocus();

			} else {
				try {

					// getCurrentFocus() returns null when no view has focus; the empty catch lets
					// the save go on even if hiding the keyboard fails.
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				} catch (Exception e) {
				}

				// Focus moves to the root layout, away from the password fields.
				LinearLayout ll_main = (LinearLayout) findViewById(R.id.ll_main);
				ll_main.requestFocus();

				// perform the user  Save attempt.
				if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
					Passworddataobject pd= new Passworddataobject();
					// The student id comes from the current student held by SessionC.
					pd.setIstudentid(SessionC.getCuStudentDataobject().getIstudentid());
					pd.setOldpassword(mOldPassword);
					pd.setNewpassword(mNewPassword);
					pd.setConfirmpassword(mConfirmPassword);
					invokeChangePassword(pd);

				} else {
					Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * A default Gson leaves null fields out of the output. If serialization throws, this returns
	 * null.
	 */
	public String createJsonString(Object obj) {

		String jsonString = null;

		try {
			jsonString = new Gson().toJson(obj);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	public void invokeChangePassword(final Passworddataobject pdo) {
		// The dialog is shown before the request because the post returns at once and the
		// callbacks run later.
		showProgressBar(mContext, getString(R.string.progress_please_wait));

		AsyncHttpClient client = new AsyncHttpClient();
		StringEntity entity = null;
		try {

			Password_DO dataObject = new Password_DO();
			dataObject.setMsg(pdo);


			// Any failure building the entity is printed and leaves entity null; the post below
			// runs either way.
			entity = new StringEntity(createJsonString(dataObject));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The body is posted as application/json to the service base URL from ConstantCodes
			// plus "change_password".
			client.post(mContext, ConstantCodes.WEB_SERVICE_URL + "change_password", entity, "application/json", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {

					ResponseDO  response = null;

					System.out.println("Response Reg : " + new String(responseBody));
					try {
						Gson gson = new GsonBuilder().serializeNulls().create();
						response = gson.fromJson(new String(responseBody), ResponseDO.class);

						// There are three outcomes. Gson gives null for an empty body, which gets
						// the server-connection alert; an error flag shows the server's message
						// with the screen kept open for a retry; success hands the message and
						// this activity to displayAlertFinish.
						if (response != null) {
							if (!response.isError()) {
								hideProgressBar();
								Utilities.displayAlertFinish(response.getMessage(), GSChangePasswordActivity.this.mContext,GSChangePasswordActivity.this);
							} else {
								hideProgressBar();
								Utilities.displayAlert(response.getMessage(), GSChangePasswordActivity.this.mContext);
							}
						} else {
							hideProgressBar();
							Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, GSChangePasswordActivity.this.mContext);
						}
					} catch (Exception e) {
						hideProgressBar();
						Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, GSChangePasswordActivity.this.mContext);
					}
				}

				@Override
				public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable e) {
					hideProgressBar();
					Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, GSChangePasswordActivity.this.mContext);
				}
			});
		} catch (Exception e) {
			// This covers exceptions thrown synchronously by post itself, before any callback.
			hideProgressBar();
			Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, GSChangePasswordActivity.this.mContext);
			e.printStackTrace();
		}
	}


	/**
	 * If a dialog is already showing, this does nothing and keeps that dialog's message, so
	 * repeated calls never stack dialogs. The back key cancels it, but a touch outside does not.
	 */
	private void showProgressBar(Context context, String message) {
		if (ringProgressDialog == null) {
			ringProgressDialog = new ProgressDialog(context);
			ringProgressDialog.setMessage(message);
			ringProgressDialog.setIndeterminate(true);
			ringProgressDialog.setCancelable(true);
			ringProgressDialog.setCanceledOnTouchOutside(false);
			ringProgressDialog.show();
		}
	}

	/**
	 * Calling this again after the first time does nothing.
	 */
	public void hideProgressBar() {
		if (ringProgressDialog != null) {
			ringProgressDialog.dismiss();
			ringProgressDialog = null;
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled; its only button, OK, finishes this activity.
	 */
	public void displayAlert(String msg, Context context) {
		final AlertDialog successAlertDialog = new AlertDialog.Builder(context).create();
		successAlertDialog.setTitle("Message");
		successAlertDialog.setMessage(msg);
		successAlertDialog.setCanceledOnTouchOutside(false);
		successAlertDialog.setCancelable(false);
		successAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		successAlertDialog.show();
	}
	@Override
	protected void onDestroy() {
		refrence=null;
		super.onDestroy();
	}
}
