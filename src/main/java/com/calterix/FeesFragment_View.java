/*
 * Shows the breakdown of one fee receipt. onCreate reads the "recid" and "totalfees" extras placed
 * by the list screen and shows the receipt number. showfeesreceipt then queues a Volley GET for
 * that receipt. On a "success" reply the three amount fields are filled from fees_detail, while
 * the total comes from the intent extra rather than the reply. The refresh menu item repeats the
 * request when a connection is reported.
 */
package com.calterix;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calterix.adapters.AlertListViewAdapter;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.NetworkUtil;
import com.calterix.process.MessageData;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FeesFragment_View extends AppCompatActivity {

    private static final String TAG = "FeesViewFragment";
    private static FeesFragment_View reference;
    /**
     * showfeesreceipt appends "?Receipt_id=" and the receipt id from the intent.
     */
    private static final String url = ConstantCodes.WEB_SERVICE_URL1
            + "fees_collection/individual_fees";
    private Context mContext;

    private AlertListViewAdapter adapter;
    private ProgressDialog ringProgressDialog;

    private List<MessageData> msgList = new ArrayList<MessageData>();
    Handler handler;
    Runnable runnable;
    /**
     * Bound in onCreate before the request is sent, because the response handler writes into them.
     */
    TextView tvreceiptno1, tvamnt1, tvamnt2, tvamnt3, tvtotal;

    String resid, totalfees;

    public static FeesFragment_View getInstance() {
        return reference;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees_fragment__view);

        // set status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from Lollipop, hence the version check. Clearing the
            // translucent flag and adding the system-bar flag lets the color show.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        mContext = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        tvreceiptno1 = (TextView) findViewById(R.id.receiptno1);
        tvamnt1 = (TextView) findViewById(R.id.txtamnt1);
        tvamnt2 = (TextView) findViewById(R.id.txtamnt2);
        tvamnt3 = (TextView) findViewById(R.id.txtamnt3);
        tvtotal = (TextView) findViewById(R.id.txttotal);

        // Extras are read on every create: a screen recreated with saved state, as after a
        // rotation, keeps the same intent.
        Bundle extras = getIntent().getExtras();
        // Without extras, resid is null, totalfees keeps its default of null and no receipt number
        // is shown.
        if (extras == null) {
            resid = null;
        } else {
            // Reads the same bundle again through the intent, so it gives the same value as
            // extras.getString("recid").
            resid = getIntent().getExtras().getString("recid");
            totalfees = extras.getString("totalfees");

            tvreceiptno1.setText(resid);

        }

        try {

            // Exceptions thrown while the request is built or queued are printed, and the screen
            // stays with only the receipt number filled in.
            showfeesreceipt();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the amounts for the receipt id in resid and writes them into the text views when the
     * asynchronous reply arrives.
     */
    private void showfeesreceipt() {

        showProgressBar(FeesFragment_View.this, "Please Wait..");

        Log.e("resid=", resid);

        Log.e("individual fees url==", url + "?Receipt_id=" + resid);

        JsonObjectRequest feesreceipt = new JsonObjectRequest(Request.Method.GET, url
                + "?Receipt_id=" + resid, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The dialog is closed first, so it closes whatever status the reply
                        // carries.
                        hideProgressBar();
                        try {
                            final String status = response.getString("success");
                            // Only "success" updates the views; any other status leaves the fields
                            // as they were.
                            if (status.equals("success")) {


                                // The fields are filled in order, so a missing key stops at that
                                // point. If fees_amount_3 is absent, amounts 1 and 2 are shown and
                                // the total is left unchanged.
                                JSONObject fees_resp = response.getJSONObject("fees_detail");
                                tvamnt1.setText(fees_resp.getString("fees_amount_1"));
                                tvamnt2.setText(fees_resp.getString("fees_amount_2"));
                                tvamnt3.setText(fees_resp.getString("fees_amount_3"));

                                // The total is the value passed from the list screen, so it is not
                                // recomputed from the three amounts.
                                tvtotal.setText(String.valueOf(totalfees));

                            }

                        } catch (JSONException e) {

                            Log.e("jsonexception=====", e.toString());
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged and close the dialog; the fields keep their
                        // earlier text.
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        // hide the progress dialog
                        hideProgressBar();

                    }
                });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(feesreceipt);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the same menu as the list screen, so it offers the same search and refresh items.
        getMenuInflater().inflate(R.menu.menu_fees, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            finish();

            return true;
        }

        else if (id == R.id.action_search) {
            // The search item is consumed without any action.
            return true;

        } else if (id == R.id.action_refresh) {

            // Repeats the receipt request only when a connection is reported; otherwise a toast is
            // shown.
            if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) // if
            // internet
            // available
            {
                showfeesreceipt();
            } else {
                Toast.makeText(mContext,
                        ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Same dialog rules as the list screen: one dialog at a time, closable with the back key but
     * not by touching outside it.
     */
    public void showProgressBar(Context msg, String text) {
        if (ringProgressDialog == null) {
            ringProgressDialog = new ProgressDialog(msg);
            ringProgressDialog.setMessage(text);
            ringProgressDialog.setIndeterminate(true);
            ringProgressDialog.setCancelable(true);
            ringProgressDialog.setCanceledOnTouchOutside(false);
            ringProgressDialog.show();
        }

    }

    /**
     * Clears the field so that the next request can open a new dialog.
     */
    public void hideProgressBar() {
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
            ringProgressDialog = null;
        }
    }


}
