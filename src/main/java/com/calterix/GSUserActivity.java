/*
 * Login screen for a student account. On start it colours the status bar, asks for missing storage
 * permissions, loads the school logo from get_profile, and opens the local database. It also drops
 * and recreates the student table, so no cached student is left. Submitting the form checks both
 * fields and posts the credentials as JSON to student_login. A good answer stores the returned
 * student, then reports the device id to update_device_id. When that call succeeds, the activity
 * saves the user name, opens the home screen and finishes itself. One progress dialog stays up
 * from the login post until an error branch or the device-id answer dismisses it.
 */
package com.calterix;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.ExceptionHandler;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.Msg_DO;
import com.calterix.dataobject.ResponseDO;
import com.calterix.dataobject.StudentDataobject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via user name/password.
 */

public class GSUserActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate before any network or database work, because the dialogs,
     * intents, toasts and connectivity check all take it.
     */
    private Context mContext;
    private Utilities utilities;

    /**
     * Filled with the trimmed field text in attemptRegister. Later it is reused as the reg_id
     * query value and as the saved "umsgid" preference.
     */
    private String mUName;
    private String mPassword;

    private EditText mViewUName;
    private EditText mViewPassword;
    private TextView  mViewForget;

    /**
     * Holds a dialog only while one is showing. showProgressBar and hideProgressBar use null as
     * the "nothing shown" flag, so at most one dialog exists at a time.
     */
    private ProgressDialog ringProgressDialog;

    /**
     * Assigned in onCreate and set back to null in onDestroy, so getInstance returns null before
     * creation and after destruction.
     */
    private static GSUserActivity reference;

    /**
     * regId is read from the "ah_firebase" preferences just before updatedeviceid runs. If the
     * preference is absent it is null, and string concatenation then puts the text "null" into the
     * query.
     */
    String imglogo, regId;
    /**
     * Both service URLs are built from WEB_SERVICE_URL1, while the login post in invokeGetProfile
     * uses WEB_SERVICE_URL.
     */
    private static final String url = ConstantCodes.WEB_SERVICE_URL1+"update_device_id";
    private static final String profileUrl = ConstantCodes.WEB_SERVICE_URL1+"get_profile";

    NetworkImageView schoolImage;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /******************************** Local database ***********************/

    private SqlData sqlDataObject = null;
    private SQLiteDatabase sqd = null;

    /**
     * checkPermissions walks this array in order and requests only the entries not yet granted.
     */
    String[] permissions = {Manifest.permission.INTERNET,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /*********************************************************************/

    private SqlData createObject() {
        // Creating Objects

        if (sqlDataObject == null)
            sqlDataObject = new SqlData();

        return sqlDataObject;
    }

    /**
     * Any open handle is closed first, so calling this again reopens the database rather than
     * keeping two connections.
     */
    private void createDataBase() {

        if (sqd != null) {
            sqd.close();
            sqd = null;
        }

        if (sqd == null)
            sqd = sqlDataObject.create_database(
                    ConstantCodes.DATABASE_NAME, mContext);

    }

    /**
     * The cached session student is cleared and the student table is dropped and rebuilt, so every
     * visit to this screen starts with no stored student. The splash screen treats a stored row as
     * "already logged in", so reaching login effectively logs out.
     */
    public void createAllTables() {

        SessionC.setCuStudentDataobject(null);

        sqlDataObject.drop_table(ConstantCodes.TBL_STUDENT_DETAIL, sqd);

        sqlDataObject.create_table(ConstantCodes.TBL_STUDENT_DETAIL,
                ConstantCodes.TBL_STUDENT_DETAIL_FIELDS,
                ConstantCodes.TBL_STUDENT_DETAIL_DATATYPES, null, null, null,
                ConstantCodes.TBL_STUDENT_DETAIL_PK, null, sqd);
    }

    /*****************************************************************************************/

    public static GSUserActivity getInstance(){
        // May return null when no login screen is alive, so callers must check.
        return  reference;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The global crash handler is installed only when the session's debug flag is on; the
        // splash screen sets that flag to false.
        if (SessionC.todebug()) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                    this));
        }

        // setStatusBarColor exists only from API 21, hence the version check; the system bar must
        // draw its own background for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.nw_darkblue));
        }

        setContentView(R.layout.activity_gsuser);

        // The request is asynchronous; onCreate continues building the screen without waiting for
        // the user's answer.
        checkPermissions();

        schoolImage = (NetworkImageView) findViewById(R.id.schoolImage);

        // Reads the shared loader again if the field initializer produced null.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        schoolImage = (NetworkImageView) findViewById(R.id.schoolImage);

        // mContext and reference are set first because showlogo and createDataBase depend on
        // mContext. If anything in this block throws, the rest of onCreate still wires up the form
        // listeners.
        try {

            mContext = GSUserActivity.this;
            reference = GSUserActivity.this;
            utilities = new Utilities();

            try {
                // When no view has focus yet, getCurrentFocus returns null. The resulting
                // exception is swallowed, which also skips the setSoftInputMode call.
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } catch (Exception e) {

            }
            // The logo request is asynchronous and only needs the view, so it can start before the
            // tables are rebuilt.
            showlogo();

            createObject();
            createDataBase();
            createAllTables();

        } catch (Exception e) {
            e.printStackTrace();
        }

        (findViewById(R.id.linearLayoutMainRegister)).requestFocus();
        mViewUName = (EditText) findViewById(R.id.username);
        mViewPassword = (EditText) findViewById(R.id.password);
        mViewForget = (TextView) findViewById(R.id.txtForgotPwd);


        View mRegButton = findViewById(R.id.login);
        mRegButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });

        // The keyboard's Done key on the password field runs the same login as the button.
        // Returning false lets the default editor handling continue.
        mViewPassword
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id,
                                                  KeyEvent keyEvent) {
                        if (id == EditorInfo.IME_ACTION_DONE) {
                            attemptRegister();
                        }
                        return false;
                    }
                });

        mViewForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GSForgotActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * A GET to get_profile reads "school_logo" and hands that URL to the NetworkImageView with the
     * shared ImageLoader. A missing key or a network error is only logged, so the view keeps
     * whatever image it had.
     */
    private void showlogo() {

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                profileUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    imglogo =  response.getString("school_logo");
                    schoolImage.setImageUrl(imglogo,imageLoader);

                } catch (JSONException e) {
                    Log.e("jsonexception=====", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }



    private void updatedeviceid() {
        // The values are concatenated without URL encoding. For example, user "s101" with regId
        // "abc" gives "…update_device_id?reg_id=s101&device_id=abc&status=login".
        String query = "?reg_id=" + mUName + "&device_id=" + regId+ "&status=" + "login";

        Log.e("update device id url===", url + query);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url + query, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is hidden before the response is examined, so it closes whatever the
                // "success" field holds.
                hideProgressBar();
                try {
                    // Only the exact text "success" counts. A missing key throws JSONException and
                    // is only logged, leaving the user on the login screen.
                    if (response.getString("success").equals("success")) {

                        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("umsgid",mUName);
                        // commit writes synchronously, so the value is on disk before the home
                        // screen starts.
                        editor.commit();

                        Intent intent = new Intent(mContext, GSHomeActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack, so Back from
                        // home does not return here.
                        GSUserActivity.this.finish();

                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Parameter Missing", Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    Log.e("jsonexception=====", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: " + error.getMessage());
                hideProgressBar();
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gsuser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Attempts to sign in or register the account specified by the login form.
     * If there are form errors (missing fields), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptRegister() {

        View focusView = null;

        boolean cancel = false;

        try {

            mViewUName.setError(null);
            mViewPassword.setError(null);


            mUName = mViewUName.getText().toString().trim();
            mPassword = mViewPassword.getText().toString().trim();

            if (TextUtils.isEmpty(mUName)) {
                mViewUName.setError(getString(R.string.error_field_required));
                focusView = mViewUName;
                cancel = true;

            }

            if (TextUtils.isEmpty(mPassword)) {
                mViewPassword.setError(getString(R.string.error_field_required));
                focusView = mViewPassword;
                cancel = true;

            }

        } catch (Exception e) {
            Utilities.displayAlert(getString(R.string.error_some_problem),
                    mContext);
            e.printStackTrace();
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {

            try {
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } catch (Exception e) {

            }
            (findViewById(R.id.linearLayoutMainRegister)).requestFocus();

            // Without a connection the credentials are never sent; only a toast appears.
            if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {

                // The credentials travel in a StudentDataobject wrapped in a Msg_DO, and that
                // wrapper is serialized to JSON in invokeGetProfile.
                StudentDataobject studentDO = new StudentDataobject();

                studentDO.setVusername(mUName);
                studentDO.setPassword(mPassword);

                invokeGetProfile(studentDO);

            } else {
                Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the progress dialog, serializes the wrapped credentials and posts them to
     * student_login. The reply is parsed into a ResponseDO. A non-error reply whose student is
     * stored locally continues to updatedeviceid with the dialog still visible. Every other
     * outcome hides the dialog and shows an alert: a failed insert, an error flag (showing the
     * server's message), an unparsable body or a failed request.
     */
    public void invokeGetProfile(StudentDataobject studentDO) {

        showProgressBar(mContext,
                getString(R.string.progress_please_wait));

        AsyncHttpClient client = new AsyncHttpClient();
        StringEntity entity = null;

        try {
            try {

                Msg_DO mdo = new Msg_DO();

                mdo.setMsg(studentDO);


                // If createJsonString returned null, this constructor throws. The outer catch only
                // prints it, so the post then goes out with a null entity.
                entity = new StringEntity(createJsonString(mdo));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = ConstantCodes.WEB_SERVICE_URL + "student_login";

        try {
            try {

                try {

                    client.post(mContext, url, entity, "application/json",
                            new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    // called when response HTTP status is "200
                                    // OK"
                                    System.out.println("Response Reg : "
                                            + new String(response));
                                    try {
                                        ResponseDO rdo = null;
                                        try {
                                            // This parser is built with serializeNulls; that
                                            // setting affects output only, not how the reply is
                                            // read.
                                            Gson gson = new GsonBuilder().serializeNulls().create();
                                            rdo = gson.fromJson(new String(response),
                                                    ResponseDO.class);

                                            if (rdo != null) {
                                                if (!rdo.isError()) {
                                                    // A false result means the returned student was not
                                                    // saved, which is reported as a server connection
                                                    // problem.
                                                    if(utilities.insertStudentData(sqd, rdo.getStudent_object())){

                                                        utilities.getStudentData(sqd);

                                                        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
                                                        // The stored registration id is fetched only now,
                                                        // right before it is sent with the device-id update.
                                                        regId = pref.getString("regId", null);

                                                        updatedeviceid();

                                                    } else {
                                                        hideProgressBar();
                                                        Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION,mContext);
                                                    }
                                                } else {
                                                    hideProgressBar();
                                                    // When the server flags an error, its own message
                                                    // text is shown to the user.
                                                    Utilities.displayAlert(rdo.getMessage(),mContext);
                                                }
                                            } else {
                                                hideProgressBar();
                                                Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION,mContext);
                                            }
                                        } catch (Exception e) {
                                            hideProgressBar();
                                            Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION,mContext);
                                        }
                                    } finally {
                                    }

                                }

                                // Runs for non-2xx statuses and transport failures; the response
                                // body is ignored.
                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      byte[] errorResponse, Throwable e) {
                                    // called when the request fails or the
                                    // response status is not successful
                                    hideProgressBar();
                                    Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION,mContext);
                                }
                            });


                } finally {
                }

            } catch (Exception e) {
                hideProgressBar();
                Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION,mContext);
                e.printStackTrace();
            }
        } finally {
        }
    }

    /**
     * Uses a default Gson, which omits null fields, unlike the reply parser. Returns null instead
     * of throwing when serialization fails.
     */
    public String createJsonString(Object obj) {
        String jsonString = null;
        try {
            Gson gson = new Gson();
            jsonString = gson.toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
            jsonString = null;
        }
        return jsonString;

    }

    /**
     * If a dialog is already showing, nothing happens, so the first message stays. Back can cancel
     * the dialog, but touching outside it cannot.
     */
    public void showProgressBar(Context context, String message) {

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
     * Calling this when no dialog is showing does nothing, so several branches can call it without
     * tracking state.
     */
    public void hideProgressBar() {

        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
            ringProgressDialog = null;
        }
    }



    @Override
    protected void onDestroy() {
        try {
            // Clearing the static reference stops getInstance from handing out a destroyed
            // activity. The database is then closed before the superclass teardown.
            reference = null;

            if (sqd != null) {
                sqd.close();
                sqd = null;
            }

            if (sqlDataObject != null)
                sqlDataObject = null;

        } catch (Exception ex) {

        }
        super.onDestroy();
    }

    /**
     * On each successful load it sets a white background on the image. The first time a given URI
     * is shown it also fades the bitmap in over 500 ms; later loads of the same URI appear without
     * the fade because the URI is remembered in displayedImages.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                imageView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
        }
    }
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Collects every permission not yet granted and requests them all at once with request code
     * 100. Returns false when a request was made and true when all were already held.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p:permissions) {
            result = ContextCompat.checkSelfPermission(this,p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),100);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 100, the one checkPermissions uses, is matched.
        switch (requestCode) {
            case 100: {

                if (grantResults.length > 0) {
                    int lockPermission = grantResults[0];
                }
                return;
            }
        }
    }


}
