/*
 * An Android activity that shows a student's hostel fee records in a pull-to-refresh list, with
 * the student's hostel details in text views above it. ServerTask fetches the fee list for the
 * student held in SessionC and rewrites the local SQLite table with it. UserSyncTask then reads
 * the first page from that table into the adapter, and UserMoreSyncTask appends further pages when
 * the list is pulled up from its end. The tasks share the database handle, the adapter, the
 * `start`/`end` paging counters and a single progress dialog. Each task field stays non-null while
 * that task runs, so only one task of each kind is started at a time.
 */
package com.calterix;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterix.adapters.HostelFeesLvAdapter;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.FontUtils;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.ServerAccess;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.HostelFeesDataobject;
import com.calterix.dataobject.HostelFeesEntityDataobject;
import com.calterix.dataobject.ResponseDO;

import java.util.ArrayList;
import java.util.logging.Handler;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HostelFeesFragment extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "HostelFeesFragment";
    private OnFragmentInteractionListener mListener;
    private PullToRefreshListView mPullToRefreshLayout;
    Runnable runnable;
    Handler handler;
    private ArrayList<HostelFeesDataobject> mData;
    private ProgressDialog ringProgressDialog;
    /**
     * the adapter used to bind our list view
     */
    private HostelFeesLvAdapter mAdapter;

    /**
     * true while more data is being loaded
     */
    private boolean mHasRequestedMore;
    /**
     * A task field is null when no task of that kind is running. Every launcher checks for null
     * before creating one, and the task sets the field back to null in onPostExecute or
     * onCancelled, so repeated taps or pulls never start a second task of the same kind.
     */
    private UserSyncTask mAuthTask = null;
    private UserMoreSyncTask mMoreAuthTask = null;
    private ServerTask mServerTask = null;
    /**
     * `start` is the offset passed for the next page and `end` is passed as the second bound.
     * After each non-null page, `start` grows by `end`, so successive reads use start 0, 30 and
     * 60.
     */
    public int start = 0;
    public int end = 30;
    private Context mContext;
    /**
     * This view is shown when a problem occured (no network present etc)
     */
    private LinearLayout mProblemLayout;

    /**
     * the textview used to show problem messages, and the hostel detail views
     */
    private TextView mProblemTextView, mViewHostelName, mViewHostelCharge, mViewHostelFloor, mViewHostelRoom, mViewJoiningDate;
    /**
     * the textview used to show problem details
     */
    private TextView mProblemDetailTextView;
    private Utilities utilities = null;
    int count_list = 0;
    private SqlData sqlDataObject = null;
    public SQLiteDatabase sqd = null;

    /**
     * Set in onCreate, so getInstance returns the most recently created screen, or null before any
     * has been created.
     */
    private static HostelFeesFragment reference;

    /**
     * Creates the SqlData helper once and returns the same object on later calls. onCreate calls
     * this before createDataBase, which uses the field directly.
     */
    private SqlData createObject() {
        if (sqlDataObject == null) {
            sqlDataObject = new SqlData();
        }
        return sqlDataObject;
    }

    /**
     * Closes any open handle first. After that block `sqd` is always null, so a fresh handle is
     * always opened. The database name is a fixed prefix plus the current student's id, so each
     * student id gets its own database.
     */
    private void createDataBase() {
        if (sqd != null) {
            sqd.close();
            sqd = null;
        }
        if (sqd == null) {
            sqd = sqlDataObject.create_database("appmahdi_gschool_" + SessionC.getCuStudentDataobject().getIstudentid(), mContext);
        }
    }

    /**
     * @return the last created instance of this screen
     */
    public static HostelFeesFragment getInstance() {
        return reference;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_hostelfees);
        mContext = HostelFeesFragment.this;
        reference = this;
        utilities = new Utilities();
        createObject();
        createDataBase();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        try {
            mViewHostelName = (TextView) findViewById(R.id.txtHostelName);
            mViewHostelFloor = (TextView) findViewById(R.id.txtHostelFloor);
            mViewHostelRoom = (TextView) findViewById(R.id.txtHostelRoom);
            mViewHostelCharge = (TextView) findViewById(R.id.txtHostelCharge);
            mViewJoiningDate = (TextView) findViewById(R.id.txtHostelJoiningDate);
            mPullToRefreshLayout = (PullToRefreshListView) findViewById(R.id.ItemsListview);
            // Only pulling up from the end of the list triggers a refresh, which loads the next
            // local page. The pull-down callback is empty.
            mPullToRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

            // //-- used to show errors
            mProblemLayout = (LinearLayout) findViewById(R.id.login_status);
            mProblemTextView = (TextView) findViewById(R.id.login_status_message);
            mProblemDetailTextView = (TextView) findViewById(R.id.login_status_message_detail);

            // An adapter that already exists is kept, so rows it already holds are not lost.
            if (mAdapter == null)
                mAdapter = new HostelFeesLvAdapter(mContext, R.layout.list_item_hostelfees);
            mPullToRefreshLayout.setAdapter(mAdapter);
            mPullToRefreshLayout.setOnItemClickListener(this);


            mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // ok lets go ahead and add to our list
                    mHasRequestedMore = true;
                    // The current date and time become the "last updated" label shown under the
                    // pull indicator.
                    String label = DateUtils.formatDateTime(
                            mContext,
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME |
                                    DateUtils.FORMAT_SHOW_DATE |
                                    DateUtils.FORMAT_ABBREV_ALL);
                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // A pull that arrives while a page is still loading is ignored.
                    if (mMoreAuthTask == null) {
                        mMoreAuthTask = new UserMoreSyncTask();
                        mMoreAuthTask.execute();
                    }
                }

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                }
            });

            // Cached rows are shown without any network call. An empty table triggers a server
            // fetch when a connection exists.
            if (utilities.getTableRowCount(sqd, ConstantCodes.TBL_HOSTEL_FEES_DETAILS) != 0) {
                if (mAuthTask == null) {
                    mAuthTask = new UserSyncTask();
                    mAuthTask.execute();
                }
            } else if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                if (mServerTask == null) {
                    mServerTask = new ServerTask();
                    mServerTask.execute();
                }
            } else {
                // When the table is empty and there is no connection, this local load finds no
                // rows, and its onPostExecute shows the no-data layout.
                if (mAuthTask == null) {
                    mAuthTask = new UserSyncTask();
                    mAuthTask.execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hostel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // The search item is consumed without any action.
        if (id == R.id.action_search) {
            return true;
        }
        if (id == R.id.action_refresh) {
            // server call here
            if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                // The list is given a new, empty adapter before fetching, so old rows are cleared
                // and the reload after the fetch fills it from offset 0. If a fetch is already
                // running, the tap is consumed and nothing changes.
                if (mServerTask == null) {
                    mAdapter = new HostelFeesLvAdapter(mContext, R.layout.list_item_hostelfees);
                    mPullToRefreshLayout.setAdapter(mAdapter);
                    mServerTask = new ServerTask();
                    mServerTask.execute();
                }
            } else {
                Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards the uri only when a listener has been set, and does nothing otherwise.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HostelFeesEntityDataobject entityDataobject = (HostelFeesEntityDataobject) parent.getAdapter().getItem(position);
    }

    /*
      Setting up the Progress Dialog */
    public void showProgressBar(Context ctx, String msg) {
        // Only one dialog exists at a time. A call made while one is showing is ignored, along
        // with its message. hideProgressBar clears the field, so the next call builds a new
        // dialog.
        if (ringProgressDialog == null) {
            ringProgressDialog = new ProgressDialog(ctx);
            ringProgressDialog.setMessage(msg);
            ringProgressDialog.setIndeterminate(true);
            ringProgressDialog.setCancelable(true);
            //when the user touches outside the dialog box then the diolog doesnt clear.
            ringProgressDialog.setCanceledOnTouchOutside(false);
            ringProgressDialog.show();
        }
    }

    /*
    Closing the Progress Dialog*/
    public void hideProgressBar() {
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
            ringProgressDialog = null;
        }

    }

    /**
     * Hides the list and shows the problem layout with the no-fees texts. Its Retry button starts
     * a server fetch when a connection exists and no fetch is running, and shows a toast
     * otherwise.
     */
    public void setLayoutifnodata() {
        try {
            // no data found
            mPullToRefreshLayout.setVisibility(View.INVISIBLE);
            mProblemLayout.setVisibility(View.VISIBLE);
            mProblemTextView.setText(ConstantCodes.NO_FEES_FOUND);
            mProblemDetailTextView.setText(ConstantCodes.NO_FEES_FOUND_DETAIL);
            FontUtils.setRobotoFont(mContext, mProblemTextView, "BoldItalic");
            FontUtils.setRobotoFont(mContext, mProblemDetailTextView, "LightItalic");

            final Button retry_button = (Button) findViewById(R.id.try_again_button);
            retry_button.setText("Retry");
            retry_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                        if (mServerTask == null) {
                            mServerTask = new ServerTask();
                            mServerTask.execute();
                        }
                    } else {
                        Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // get Server data
    public class ServerTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Kept in a field so that onPostExecute, on the UI thread, can read what doInBackground
         * received.
         */
        ResponseDO response = null;

        @Override
        protected void onPreExecute() {
            showProgressBar(mContext, ("Please wait...."));
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A 500 ms pause before the request. If the thread is interrupted, the task
                // returns false, which onPostExecute treats as a failed fetch.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return false;
            }
            ServerAccess sreq = new ServerAccess();
            // The request is keyed by the session student's class, division and student id.
            response = sreq.getHostelFeesCollection(SessionC.getCuStudentDataobject().getClasss(), SessionC.getCuStudentDataobject().getVdivision(), SessionC.getCuStudentDataobject().getIstudentid());

            // `true` only means a response object arrived. Its content is checked in
            // onPostExecute.
            if (response == null) {
                return false;
            } else {
                return true;
            }

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mServerTask = null;
            hideProgressBar();
            // The table is replaced only when the request succeeded, the response reads "yes" in
            // any letter case, and a fee list came back. The `success` check comes first, so
            // `response` is never dereferenced when it is null. On any other outcome the cached
            // rows stay as they were.
            if (success && response.getResponse().toLowerCase().equals("yes") && (response.getLstHostelFees() != null)) {
                // Dropping and recreating the table means the server's list replaces the old rows
                // rather than adding to them.
                sqlDataObject.drop_table(ConstantCodes.TBL_HOSTEL_FEES_DETAILS, sqd); // drop if already there
                sqlDataObject.create_table(ConstantCodes.TBL_HOSTEL_FEES_DETAILS, ConstantCodes.TBL_HOSTEL_FEES_DETAILS_FIELDS, ConstantCodes.TBL_HOSTEL_FEES_DETAILS_DATATYPES, null, null, null, ConstantCodes.TBL_HOSTEL_FEES_DETALS_PK, null, sqd);

                // Fees are inserted one at a time, in the order the server returned them.
                for (int i = 0; i < response.getLstHostelFees().length; i++) {
                    utilities.insertHostelFeeaDetails(sqd, response.getLstHostelFees()[i]);
                }
            }
            // The stored rows decide, whatever the reply was: none shows the no-data layout, any are
            // loaded from sqlite.
            if (utilities.getTableRowCount(sqd, ConstantCodes.TBL_HOSTEL_FEES_DETAILS) == 0) {
                setLayoutifnodata();
            } else {
                // A successful fetch, or existing rows after a failed one, are shown by reloading
                // the list from the table.
                if (mAuthTask == null) {
                    mAuthTask = new UserSyncTask();
                    mAuthTask.execute();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the field on cancel lets a later refresh or retry start a new fetch.
            mServerTask = null;
            hideProgressBar();
        }
    }

    /**
     * Loads the first page of hostel fees from the local database.
     */
    public class UserSyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                showProgressBar(mContext, getString(R.string.progress_please_wait));
                // Reset to 0 so this load always starts from the first row of the table, even
                // after earlier pages were appended.
                start = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A one-second pause before reading. An interruption ends the task with false and
                // skips the read.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }
            try {
                // Reads one page from the local table, using the current `start` and `end`.
                mData = utilities.getHostelFeesList(sqd, true, start, end, false, "");
                if (mData != null) {
                    // Advancing the offset here lets a later pull-up continue after this page:
                    // with `end` at 30, the next page begins at 30.
                    start += end;
                    mHasRequestedMore = true;
                    // The adapter and views may only be touched on the UI thread, so the rows are
                    // posted there. onPostExecute then calls notifyDataSetChanged.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            for (HostelFeesDataobject hostelFeesDO : mData) {
                                mAdapter.add(hostelFeesDO);
                            }
                            // The header texts are taken from the page's element at index 1, cast
                            // to the entity subtype.
                            mViewHostelName.setText(((HostelFeesEntityDataobject) mData.get(1)).getHostel());
                            mViewHostelFloor.setText("Floor: " + ((HostelFeesEntityDataobject) mData.get(1)).getFloorNo());
                            mViewHostelRoom.setText("Room: " + ((HostelFeesEntityDataobject) mData.get(1)).getRoomNo());
                            mViewHostelCharge.setText("Rs. " + ((HostelFeesEntityDataobject) mData.get(1)).getCharge());
                            mViewJoiningDate.setText("Joining Date: " + ((HostelFeesEntityDataobject) mData.get(1)).getJoiningDate());
                        }
                    });
                }
            } catch (Exception e) {
            }

            // Returns true whether or not the read produced rows. onPostExecute decides what to
            // show from `mData` and the table row count instead.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            mAdapter.notifyDataSetChanged();
            mHasRequestedMore = false;
            // The list replaces the problem layout whenever a page object came back, even an empty
            // one.
            if (mData != null) {
                mPullToRefreshLayout.setVisibility(View.VISIBLE);
                mProblemLayout.setVisibility(View.INVISIBLE);
            }
            // An empty table still shows the no-data layout, even when `mData` was non-null.
            count_list = utilities.getTableRowCount(sqd, ConstantCodes.TBL_HOSTEL_FEES_DETAILS);
            if (count_list == 0) {
                setLayoutifnodata();
            }
            // Closes the dialog that onPreExecute opened.
            hideProgressBar();
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            hideProgressBar();
        }
    }

    /**
     * loads the next page from the local database and adds the results to the adapter
     */
    public class UserMoreSyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }
            try {
                // Uses `start` as left by the previous load, so a first pull after the initial
                // page reads from 30, and the next pull reads from 60.
                mData = utilities.getHostelFeesList(sqd, true, start, end, false, "");
                if (mData != null) {
                    // Moves the offset forward only when a page came back, so a null result lets
                    // the next pull retry the same offset.
                    start += end;
                    mHasRequestedMore = true;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Appends rows without clearing the adapter, so earlier pages stay
                                // in the list.
                                for (HostelFeesDataobject hostelFeesDO : mData) {
                                    mAdapter.add(hostelFeesDO);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mMoreAuthTask = null;
            mAdapter.notifyDataSetChanged();
            mHasRequestedMore = false;
            // Tells the list that the pull has finished, so the loading indicator is hidden.
            mPullToRefreshLayout.onRefreshComplete();
        }

        @Override
        protected void onCancelled() {
            mMoreAuthTask = null;
        }

    }

    /**
     * this interface allows a host to receive interaction events from this screen
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the uri that onButtonPressed forwards from this screen.
         */
        void onFragmentInteraction(Uri uri);
    }

}
