/*
 * Shows a list of alert messages fetched from a web service, and refreshes it on demand or when a
 * local broadcast arrives. onCreate wires the list view to an adapter backed by msgList, builds a
 * broadcast receiver and runs a first fetch. onResume registers that receiver for two actions and
 * onPause unregisters it, so broadcasts trigger a refetch only while the screen is in the
 * foreground. showmessages issues a Volley GET keyed by an id read from shared preferences,
 * rebuilds msgList from the numbered message entries in the JSON reply, and switches between the
 * list and a no-data panel. At most one progress dialog is held at a time, through the
 * ringProgressDialog field.
 */
package com.calterix.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterix.AppController;
import com.calterix.R;
import com.calterix.adapters.AlertListViewAdapter;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.FontUtils;
import com.calterix.commons.NetworkUtil;
import com.calterix.process.MessageData;
import com.calterix.util.NotificationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AlertMessageFragment extends AppCompatActivity {
    private static final String TAG = "AlertMessageFragment";
    Runnable runnable;
    Handler handler;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Only the endpoint base; showmessages appends the reg_id query parameter on each request.
     */
    private static final String url = ConstantCodes.WEB_SERVICE_URL1 + "Get_message_detail";
    private PullToRefreshListView mPullToRefreshLayout;
    private static AlertMessageFragment reference;
    private AlertListViewAdapter adapter;
    /**
     * The adapter holds this same list object. showmessages clears and refills it in place and
     * then notifies the adapter, so assigning a new list here would leave the adapter showing the
     * old one.
     */
    private List<MessageData> msgList = new ArrayList<MessageData>();
    private TextView txtMessage;
    private LinearLayout mProblemLayout;
    private TextView mProblemTextView;
    private TextView mProblemDetailTextView;
    /**
     * showProgressBar sets this field and hideProgressBar clears it. While it is non-null, no new
     * dialog is created.
     */
    private ProgressDialog ringProgressDialog;
    private Context mContext;

    public static AlertMessageFragment getInstance() {
        return reference;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_alert_message);

        // The status bar colour calls need Lollipop or later; older devices keep the theme's
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        mContext = this;
        // The up arrow reports its press to onOptionsItemSelected as android.R.id.home, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        try {
            mPullToRefreshLayout = (PullToRefreshListView) findViewById(R.id.ItemsListview);
            mProblemLayout = (LinearLayout) findViewById(R.id.login_status);
            mProblemTextView = (TextView) findViewById(R.id.login_status_message);
            mProblemDetailTextView = (TextView) findViewById(R.id.login_status_message_detail);
            adapter = new AlertListViewAdapter(this, msgList);
            mPullToRefreshLayout.setAdapter(adapter);
            // The receiver is built here but registered only in onResume. "registrationComplete"
            // subscribes to the "global" topic and logs the stored id, while "pushNotification"
            // refetches the list.
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent.getAction().equals("registrationComplete")) {

                        FirebaseMessaging.getInstance().subscribeToTopic("global");

                        displayFirebaseRegId();

                    } else if (intent.getAction().equals("pushNotification")) {
                        showmessages();
                    }
                }
            };

            // The first load runs once on create. Later loads come from broadcasts, the refresh
            // menu item or the Retry button.
            displayFirebaseRegId();
            showmessages();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only logs the value stored under "regId" in the "ah_firebase" preferences. An absent or
     * empty value adds a second log line and changes nothing else.
     */
    private void displayFirebaseRegId() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + regId);

        if (TextUtils.isEmpty(regId)) {
            Log.e(TAG, "error Firebase reg id: " + "Firebase Reg Id is not received yet!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both filters point at the same receiver instance, so the single unregisterReceiver call
        // in onPause removes it for both actions.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,

                new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,

                new IntentFilter("pushNotification"));

        // Runs on every resume, not only on first launch.
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause stops broadcasts from refetching while the activity
        // is in the background.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Shows the dialog, then queues an asynchronous GET; the list changes only inside the response
     * callback. The id comes from the "umsgid" preference, not "regId". If it is absent, string
     * concatenation puts the literal text null into the query.
     */
    private void showmessages() {
        showProgressBar(this, "Please Wait..");
        final SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String msg_reg_id = pref.getString("umsgid", null);

        Log.e("reg id=", String.valueOf(msg_reg_id));
        Log.e("msg url==", url + "?reg_id=" + msg_reg_id);
        JsonObjectRequest serviceRequest = new JsonObjectRequest(Request.Method.GET, url + "?reg_id=" + msg_reg_id,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before parsing, so a JSON error below still removes it.
                hideProgressBar();
                try {
                    // If total_messages is missing, getInt throws before msgList.clear().
                    // Everything after it is skipped, including the no-data panel, and the
                    // previous list stays on screen.
                    int total_messages = response.getInt("total_messages");
                    msgList.clear();

                    if (total_messages >= 1) {
                        mPullToRefreshLayout.setVisibility(View.VISIBLE);
                        mProblemLayout.setVisibility(View.INVISIBLE);
                        // Messages are keyed message_1 to message_N inside the "message" object,
                        // so a total of 3 reads message_1, message_2 and message_3. A missing key
                        // throws and ends the loop, and the entries added before it are kept.
                        for (int i = 1; i <= total_messages; i++) {

                            JSONObject data = response.getJSONObject("message")
                                    .getJSONObject("message_" + Integer.toString(i));

                            MessageData md = new MessageData();

                                // Status codes "1" to "5" map to fixed labels. Any other status
                                // leaves the message type unset.
                                if (data.getString("status").equals("1")) {
                                    md.setMsgtype("Student Birthday");
                                } else if (data.getString("status").equals("2")) {
                                    md.setMsgtype("Employee Birthday");
                                } else if (data.getString("status").equals("3")) {
                                    md.setMsgtype("Fees Pending");
                                } else if (data.getString("status").equals("4")) {
                                    md.setMsgtype("Homework");
                                } else if (data.getString("status").equals("5")) {
                                    md.setMsgtype("Personal Message");
                                }

                                md.setMsgbody(data.getString("massage"));
                                md.setMsgdate(data.getString("date"));
                                msgList.add(md);
                                // Notifying inside the loop redraws after each added item; the
                                // last pass shows the full list.
                                adapter.notifyDataSetChanged();

                        }
                    } else {
                        // A total of zero or less shows the no-data panel instead of the list.
                        // msgList has already been cleared above.
                        setLayoutifnodata();
                    }


                } catch (JSONException jsonException) {
                    Log.e("jsonexception=====", jsonException.toString());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressBar();
            }
        });
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(serviceRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_alert, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // The search item is consumed without doing anything.
            case R.id.action_search:
                return true;
            case R.id.action_refresh:
                // Refresh and Retry both check connectivity first. When offline they show a toast
                // instead of fetching.
                if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                    showmessages();
                } else {
                    Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
                }
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Swaps the list for the problem panel, fills in its texts and fonts, and binds the Retry
     * button on every call. setOnClickListener replaces any earlier listener, so repeated calls do
     * not stack handlers.
     */
    public void setLayoutifnodata() {
        try {

            mPullToRefreshLayout.setVisibility(View.INVISIBLE);
            mProblemLayout.setVisibility(View.VISIBLE);
            mProblemTextView.setText(ConstantCodes.NO_MSG_FOUND);
            mProblemDetailTextView.setText(ConstantCodes.NO_MSG_FOUND_DETAIL);
            FontUtils.setRobotoFont(mContext, mProblemTextView, "BoldItalic");
            FontUtils.setRobotoFont(mContext, mProblemDetailTextView, "LightItalic");
            Button button = (Button) findViewById(R.id.try_again_button);
            button.setText("Retry");
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                        showmessages();
                    } else {
                        Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates and shows a dialog only when none is held, so message is ignored while one is
     * showing. The back key can cancel it, but a touch outside cannot.
     */
    public void showProgressBar(Context mcontext, String message) {
        if (ringProgressDialog == null) {
            ringProgressDialog = new ProgressDialog(mcontext);
            ringProgressDialog.setMessage(message);
            ringProgressDialog.setIndeterminate(true);
            ringProgressDialog.setCancelable(true);
            ringProgressDialog.setCanceledOnTouchOutside(false);
            ringProgressDialog.show();
        }
    }

    /**
     * Clearing the field after dismiss lets the next showProgressBar create a fresh dialog.
     * Calling this with no dialog held does nothing.
     */
    public void hideProgressBar() {
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
            ringProgressDialog = null;
        }
    }
}
