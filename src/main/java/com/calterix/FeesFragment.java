/*
 * Shows a pull-to-refresh list of fee receipts fetched from a web service and opens a detail
 * screen for a tapped row. onCreate wires the list, the problem layout and the adapter, then calls
 * showfeesinfo. That method reads a stored registration id from shared preferences and queues a
 * Volley GET. The response handler rebuilds feesList, which the adapter shares, and fills
 * receiptIds and totals, which onItemClick reads by position to pass a receipt id and a total to
 * FeesFragment_View. Pulling the list, the refresh menu item and the Retry button all lead back to
 * showfeesinfo, and an "error" status switches to the no-data layout.
 */
package com.calterix;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterix.adapters.FeesLvAdapter;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.FontUtils;
import com.calterix.commons.NetworkUtil;
import com.calterix.process.FeesData;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a full-screen activity that hosts the fees list, and acts as its own row click listener.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FeesFragment extends AppCompatActivity implements
        AdapterView.OnItemClickListener {

    private static final String TAG = FeesFragment.class.getSimpleName();
    /**
     * Holds the most recently created instance, set in onCreate and returned by getInstance; it is
     * null before the first onCreate.
     */
    private static FeesFragment reference;
    /**
     * Base service address plus the path; showfeesinfo appends "?reg_id=" and the stored id.
     */
    private static final String url = ConstantCodes.WEB_SERVICE_URL1
            + "fees_collection";
    private Context mContext;
    private LinearLayout mProblemLayout;
    private TextView mProblemTextView;
    private TextView mProblemDetailTextView;
    private PullToRefreshListView mPullToRefreshLayout;

    private FeesLvAdapter adapter;
    private ProgressDialog ringProgressDialog;

    /**
     * The same list object is handed to the adapter in onCreate, so clearing and adding here
     * changes the rows shown once notifyDataSetChanged is called.
     */
    private List<FeesData> feesList = new ArrayList<FeesData>();
    Handler handler;
    Runnable runnable;
    /**
     * Indexed like the list rows: onItemClick reads the same index from receiptIds and from
     * totals.
     */
    private ArrayList<String> receiptIds = new ArrayList<String>();
    private ArrayList<String> totals = new ArrayList<String>();

    public int start = 0, end = 30;
    int count_list = 0;

    public static FeesFragment getInstance() {
        return reference;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_fees);

        mContext = this;
        // Published so that other code can reach this screen through getInstance.
        reference = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        try {

            mPullToRefreshLayout = (PullToRefreshListView) findViewById(R.id.ItemsListview);
            // Only pulling down from the top of the list starts a refresh.
            mPullToRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // Pulling the list down fetches it again; the reply ends the refresh.
            mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    showfeesinfo();
                }
            });

            mProblemLayout = (LinearLayout) findViewById(R.id.login_status);
            mProblemTextView = (TextView) findViewById(R.id.login_status_message);
            mProblemDetailTextView = (TextView) findViewById(R.id.login_status_message_detail);

            // The adapter has to exist before showfeesinfo runs, because the response handler
            // calls adapter.notifyDataSetChanged.
            adapter = new FeesLvAdapter(FeesFragment.this, feesList);
            mPullToRefreshLayout.setAdapter(adapter);
            mPullToRefreshLayout.setOnItemClickListener(this);

            // The first load runs without the connectivity check that the menu item and the Retry
            // button make.
            showfeesinfo();

        } catch (Exception e) {
            // If setup throws, the stack trace is printed and the screen keeps whatever was set up
            // before the failure.
            e.printStackTrace();
        }

    }

    /**
     * Fetches the receipt list for the stored registration id and fills the list from the reply.
     * Results arrive asynchronously through the two listeners below.
     */
    private void showfeesinfo() {

        // A dialog is created only when none is open, so calling this again before a reply arrives
        // does not stack dialogs.
        showProgressBar(FeesFragment.this, "Please Wait..");
        SharedPreferences prf = getApplicationContext()
                .getSharedPreferences("ah_firebase", MODE_PRIVATE);
        // The id is null when nothing is stored under "umsgid", and string concatenation then puts
        // the text "null" into the URL.
        String regid = prf.getString("umsgid", null);
        Log.e("reg id=", String.valueOf(regid));

        Log.e("feesinfo url==", url + "?reg_id=" + regid);

        JsonObjectRequest feesinfo = new JsonObjectRequest(Request.Method.GET, url
                + "?reg_id=" + regid, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Both the success path and the error path close the dialog and end the
                        // pull animation, so neither keeps spinning after a reply.
                        hideProgressBar();
                        mPullToRefreshLayout.onRefreshComplete();
                        try {
                            // The "success" key holds a status word. "success" rebuilds the list
                            // and "error" shows the no-data layout. Any other value leaves the
                            // screen as it was.
                            final String status = response.getString("success");
                            if (status.equals("success")) {

                                // Entries are keyed fees_1 to fees_count inside fees_detail; a
                                // count of 3 reads fees_1, fees_2 and fees_3. A count of 0 leaves
                                // an empty but visible list.
                                int count = response.getInt("count");
                                // Cleared so that a refresh replaces the rows instead of appending
                                // to them.
                                feesList.clear();
                                mPullToRefreshLayout.setVisibility(View.VISIBLE);
                                mProblemLayout.setVisibility(View.INVISIBLE);
                                int j = 0;
                                for (int k = 1; k <= count; k++) {
                                    // A missing key throws JSONException, which is caught below
                                    // and ends the loop with the rows added so far still in place.
                                    JSONObject fees_entry = response.getJSONObject(
                                            "fees_detail").getJSONObject(
                                            "fees_" + Integer.toString(k));

                                    FeesData feesData = new FeesData();
                                    feesData.setReceiptno(fees_entry
                                            .getString("Receipt_id"));

                                    // The month is shown as a range; from-month "A" and to-month
                                    // "B" give "A-B".
                                    feesData.setFeesmonth(fees_entry.getString("dFromMonth")
                                            + "-"
                                            + fees_entry.getString("dToMonth"));

                                    feesData.setFeesamnt(fees_entry.getString("iTotalFees"));
                                    feesData.setFeesdate(fees_entry
                                            .getString("dFeesReceivedDate"));

                                    // Inserted at index j, which starts at 0 for each response and
                                    // equals k - 1. The entries from the latest response therefore
                                    // sit at the front positions that onItemClick reads.
                                    receiptIds.add(j,
                                            fees_entry.getString("Receipt_id"));
                                    totals.add(j,
                                            fees_entry.getString("iTotalFees"));

                                    j++;

                                    feesList.add(feesData);
                                    // Called inside the loop, so the list redraws after each added
                                    // row.
                                    adapter.notifyDataSetChanged();

                                }

                            } else if (status.equals("error")) {

                                setLayoutifnodata();

                            }

                        } catch (JSONException e) {

                            // JSON errors are only logged; the dialog and the refresh spinner were
                            // already closed above.
                            Log.e("jsonexception=====", e.toString());
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP failure the list keeps its previous contents and
                        // only the dialog and the pull animation are ended.
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        // hide the progress dialog
                        hideProgressBar();
                        mPullToRefreshLayout.onRefreshComplete();

                    }
                });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(feesinfo);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_fees supplies the search and refresh items handled in onOptionsItemSelected.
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

            // Refetches only when a connection is reported; otherwise a toast is shown and the
            // list is left as it is.
            if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) // if
            // internet
            // available
            {
                showfeesinfo();
            } else {
                Toast.makeText(mContext,
                        ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
            }

            return true;
        }

        // Items not handled here go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // the list has a header row, so positions start at 1
        String recno = receiptIds.get(position - 1);

        // Uses the same index into totals, so the detail screen gets the total that belongs to the
        // tapped receipt. FeesFragment_View reads these extras back as "recid" and "totalfees".
        String totalfees = totals.get(position - 1);
        Intent intent = new Intent(FeesFragment.this, FeesFragment_View.class);
        intent.putExtra("recid", recno);
        intent.putExtra("totalfees", totalfees);

        startActivity(intent);
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Builds the dialog from the given context. It can be cancelled with the back key but not by
     * touching outside it, and the call does nothing while a dialog is already open.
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
     * Clears the field so that the next showProgressBar builds a new dialog; it does nothing when
     * no dialog is open.
     */
    public void hideProgressBar() {
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
            ringProgressDialog = null;
        }
    }

    /**
     * Swaps the list for the problem layout, fills in the no-fees messages and arms the Retry
     * button.
     */
    public void setLayoutifnodata() {
        try {
            mPullToRefreshLayout.setVisibility(View.INVISIBLE);
            mProblemLayout.setVisibility(View.VISIBLE);

            mProblemTextView.setText(ConstantCodes.NO_FEES_FOUND);
            mProblemDetailTextView.setText(ConstantCodes.NO_FEES_FOUND_DETAIL);
            // use custom fonts
            FontUtils.setRobotoFont(mContext, mProblemTextView, "BoldItalic");
            FontUtils.setRobotoFont(mContext, mProblemDetailTextView, "LightItalic");

            // setOnClickListener replaces any earlier listener, so calling this method again still
            // leaves only one handler on the button.
            Button tryAgainButton = (Button) findViewById(R.id.try_again_button);
            tryAgainButton.setText("Retry");
            // set onClickListener
            tryAgainButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Retry refetches only when a connection is reported, as the refresh menu item
                    // does.
                    if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) // if
                    // internet
                    // available
                    {
                        showfeesinfo();
                    } else {
                        Toast.makeText(mContext,
                                ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            // Failures here are printed, and the views keep whatever state was set before the
            // exception.
            e.printStackTrace();
        }
    }

}
