/*
 * Shows a student's transport fee details: a header with route, fee, vehicle, driver and contact,
 * and a paged list, all read from a per-student local SQLite database. On create, if the fee table
 * already has rows or the device is offline, UserSyncTask loads the first page from the database.
 * Otherwise ServerTask downloads the records, stores them, and then starts UserSyncTask. Pulling
 * up runs UserMoreSyncTask for the next page, using the shared start and end fields as the paging
 * window. Each task field is non-null while that task runs, so a second request of the same kind
 * is ignored until onPostExecute or onCancelled clears it.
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
import com.calterix.adapters.TransportFeesLvAdapter;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.FontUtils;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.ServerAccess;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.ResponseDO;
import com.calterix.dataobject.TransportFeesDataobject;
import com.calterix.dataobject.TransportFeesEntryDataobject;

import java.util.ArrayList;
import java.util.logging.Handler;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TransportFeesFragment extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "TransportFeesFragment";
    Handler handler;
    Runnable runnable;
    /**
     * Only one dialog exists at a time; null means none is showing, which both showProgressBar and
     * hideProgressBar rely on.
     */
    private ProgressDialog ringProgressDialog;
    /**
     * Each of these three task references is non-null only while its task runs, and callers test
     * it for null to avoid starting a second copy.
     */
    private UserSyncTask mAuthTask = null;
    private UserMoreSyncTask mMoreAuthTask = null;
    private ServerTask mServerTask = null;
    private PullToRefreshListView mPullToRefreshLayout;
    private TransportFeesLvAdapter mAdapter;
    /**
     * Holds the latest page read from the database; each load replaces it, and the UI runnable
     * posted by the same task reads this field when it runs.
     */
    private ArrayList<TransportFeesDataobject> mData;
    private boolean mHasRequestedMore;
    /**
     * Offset of the next page to read. UserSyncTask resets it to 0 and each successful read
     * advances it by end, so with end at 30 the reads use offsets 0, 30, 60 and so on.
     */
    public int start = 0;
    /**
     * Passed together with start as the page size rather than an end index, since start grows by
     * this amount after each read.
     */
    public int end = 30;
    int count_list=0;
    private LinearLayout mProblemLayout;
    private TextView mProblemTextView;
    private TextView mProblemDetailTextView;
    private TextView mViewSourceName;
    private TextView mViewDestinationName;
    private TextView mViewHostelCharge;
    private TextView mViewJoiningDate;
    private TextView mViewVehicle;
    private TextView mViewDriver;
    private TextView mViewContact;

    /**
     * Set in onCreate to the most recently created instance, so getInstance returns null until one
     * has been created.
     */
    private static TransportFeesFragment reference;
    private Context mContext;
    private Utilities utilities=null;
    private SqlData sqlDataObject=null;
    public SQLiteDatabase sqd=null;
    /**
     * Creates the SqlData helper lazily and returns the same one on later calls; createDataBase
     * uses the field directly, so this must run first.
     */
    private SqlData createObject()
    {
        if(sqlDataObject==null)
        {
            sqlDataObject=new SqlData();


        }

        return sqlDataObject;
    }
    /**
     * Opens the database whose name ends with the current student's id, so each student gets a
     * separate file; SessionC must already hold a student.
     */
    private void createDataBase()
    {
        if(sqd!=null)
        {
            sqd.close();
            sqd=null;

        }
        // After the close above, sqd is always null here, so the database is reopened on every
        // call.
        if(sqd==null)
        {
            sqd =sqlDataObject.create_database("appmahdi_gschool_"+ SessionC.getCuStudentDataobject().getIstudentid(), mContext);

        }

    }
    public static TransportFeesFragment getInstance()
    {
        return reference;
    }

    /**
     * The helper and database are set up before the views are bound, and the views before any task
     * starts, because the tasks query sqd and write into these views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_transportfees);
        mContext=this;
        reference=this;
        utilities=new Utilities();
        createObject();
        createDataBase();
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
        try {
            mViewSourceName = (TextView)findViewById(R.id.txtHostelName);
            mViewDestinationName = (TextView)findViewById(R.id.txtHostelFloor);
            // The route line set by UserSyncTask already includes the destination, so this
            // separate field stays hidden.
            mViewDestinationName.setVisibility(View.GONE);
            mViewHostelCharge= (TextView)findViewById(R.id.txtHostelCharge);
            mViewJoiningDate= (TextView)findViewById(R.id.txtHostelJoiningDate);
            mViewVehicle= (TextView)findViewById(R.id.txtVehicle);
            mViewDriver= (TextView)findViewById(R.id.txtDriver);
            mViewContact= (TextView)findViewById(R.id.txtContact);
            mPullToRefreshLayout = (PullToRefreshListView)findViewById(R.id.ItemsListview);
            // Only pulling from the end of the list triggers loading, which matches appending
            // pages; the pull-down handler below is empty.
            mPullToRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            mProblemLayout = (LinearLayout)findViewById(R.id.login_status);
            mProblemTextView = (TextView)findViewById(R.id.login_status_message);
            mProblemDetailTextView = (TextView)findViewById(R.id.login_status_message_detail);
            if (mAdapter == null) {
                mAdapter = new TransportFeesLvAdapter(mContext, R.layout.list_item_transportfees);
            }
            mPullToRefreshLayout.setAdapter(mAdapter);
            mPullToRefreshLayout.setOnItemClickListener(this);
            mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    mHasRequestedMore =true;
                    String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // If a page load is already running, the pull starts nothing new; the running
                    // task's onPostExecute still ends the refresh animation.
                    if(mMoreAuthTask ==null) {
                        mMoreAuthTask =new UserMoreSyncTask();
                        mMoreAuthTask .execute();
                    }
                }
            });

            // Rows already cached are shown without using the network. With an empty table and no
            // connection, UserSyncTask still runs, and its onPostExecute then shows the no-data
            // layout because the row count is 0.
            if(utilities.getTableRowCount(sqd, ConstantCodes.TBL_TRANSPORT_FEES_DETAILS)!=0) {
                if(mAuthTask ==null) {
                    mAuthTask =new UserSyncTask();
                    mAuthTask .execute();
                }
            }
            else
            {
                int status = NetworkUtil.getConnectivityStatus(mContext);
                if (status != NetworkUtil.TYPE_NOT_CONNECTED) {

                    if(mServerTask ==null) {
                        mServerTask =new ServerTask();
                        mServerTask.execute();
                    }

                }
                else
                {
                    if(mAuthTask ==null) {
                        mAuthTask =new UserSyncTask();
                        mAuthTask .execute();
                    }
                }
            }

        } catch (Exception e) {
            // A failure during setup is only printed, and the screen keeps whatever views were
            // already configured.
            e.printStackTrace();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hostel, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen and search is consumed without further action. Refresh fetches
        // from the server only when online and no fetch is already running.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else  if (id == R.id.action_search)
        {
            return true;
        }
        else  if (id == R.id.action_refresh)
        {
            int status = NetworkUtil.getConnectivityStatus(mContext);
            if (status != NetworkUtil.TYPE_NOT_CONNECTED) {

                if(mServerTask ==null) {
                    // The new empty adapter means the rows UserSyncTask loads after the fetch are
                    // not appended to the previous list.
                    mAdapter = new TransportFeesLvAdapter(mContext, R.layout.list_item_transportfees);
                    mPullToRefreshLayout.setAdapter(mAdapter);
                    mServerTask =new ServerTask();
                    mServerTask.execute();
                }

            }
            else
            {
                Toast.makeText(mContext,ConstantCodes.INTERNET_NOT_AVAILABLE,Toast.LENGTH_LONG).show();
            }

            return true;
        }


        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public void onButtonPressed(Uri uri) {
        // The Uri is forwarded only when a listener has been set.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        TransportFeesEntryDataobject data = (TransportFeesEntryDataobject) parent.getAdapter().getItem(position);

    }



    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    /**
     * This shows the progress bar
     */
    public void showProgressBar(Context context,  String progressText)
    {
        // Does nothing while a dialog is showing, so the first caller's text stays. The dialog can
        // be cancelled with back but not by touching outside it.
        if (ringProgressDialog == null) {

            ringProgressDialog = new ProgressDialog(context);
            ringProgressDialog.setMessage(progressText);
            ringProgressDialog.setIndeterminate(true);
            ringProgressDialog.setCancelable(true);
            ringProgressDialog.setCanceledOnTouchOutside(false);
            ringProgressDialog.show();
        }
    }
    /**
     * This hides the progress bar
     */
    public void hideProgressBar()
    {
        if (ringProgressDialog != null) {
            // Resetting the field to null lets the next showProgressBar call create a fresh
            // dialog.
            ringProgressDialog.dismiss();
            ringProgressDialog = null;
        }
    }
    /**
     * Appends the next page to the list without a progress dialog, and ends the pull-to-refresh
     * animation when done.
     */
    public class UserMoreSyncTask extends AsyncTask<Void, Void, Boolean> {



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Waits one second before reading. If interrupted, the task returns false, but
                // onPostExecute does not look at the result.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }
            //non ui thread.
            try {
                mData =utilities.getTransportFeesList(sqd, true, start, end, false, "");
                // start advances only when a list comes back, so a failed read repeats the same
                // offset on the next pull.
                if (mData != null) {
                    start=start+end;
                    mHasRequestedMore = true;
                    //ui thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                for (TransportFeesDataobject data : mData) {
                                    mAdapter.add(data);
                                }
                            }catch (Exception e)
                            {

                            }

                        }
                    });


                }
            } catch (Exception e) {


            }
            // Returns true even when the read failed or threw, since exceptions here are
            // swallowed.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing the reference first lets the next pull start a new load. onRefreshComplete
            // then stops the pull indicator.
            mMoreAuthTask = null;
            mAdapter.notifyDataSetChanged();
            mHasRequestedMore = false;
            mPullToRefreshLayout.onRefreshComplete();

        }

        @Override
        protected void onCancelled() {
            mMoreAuthTask = null;
        }
    }
    /**
     * Loads the first page from the database under a progress dialog, fills the list, and fills
     * the header from one entry of that page.
     */
    public class UserSyncTask extends AsyncTask<Void, Void, Boolean> {



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                showProgressBar(mContext, getString(R.string.progress_please_wait));
                // Resetting to 0 makes every run start from the first row, even after earlier
                // paging or a refresh.
                start = 0;
            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }
            //non ui thread.
            try {
                mData =utilities.getTransportFeesList(sqd, true, start, end, false, "");
                if (mData != null) {
                    start=start+end;
                    mHasRequestedMore = true;
                    //ui thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            for (TransportFeesDataobject data : mData) {
                                mAdapter.add(data);
                            }
                            // The header comes from the entry at index 1, which is the second item
                            // on the page, cast to TransportFeesEntryDataobject, so the page needs
                            // at least two such entries. For example, route "A" and destination
                            // "B" give "A - B".
                            mViewSourceName.setText(((TransportFeesEntryDataobject) mData.get(1)).getRoute()+" - "+((TransportFeesEntryDataobject) mData.get(1)).getDestination());
                            mViewDestinationName.setText("Destination: "+((TransportFeesEntryDataobject) mData.get(1)).getDestination());
                            mViewHostelCharge.setText("Rs. "+((TransportFeesEntryDataobject) mData.get(1)).getFeesAmt());
                            mViewJoiningDate.setText("Joining Date: "+((TransportFeesEntryDataobject) mData.get(1)).getStartDate());
                            mViewVehicle.setText("Vehicle: "+((TransportFeesEntryDataobject) mData.get(1)).getVehicleNo());
                            mViewDriver.setText("Driver: "+((TransportFeesEntryDataobject) mData.get(1)).getDriver());
                            mViewContact.setText("Contact No.: "+((TransportFeesEntryDataobject) mData.get(1)).getContactNo());
                        }
                    });


                }
            } catch (Exception e) {


            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            mAdapter.notifyDataSetChanged();
            mHasRequestedMore = false;

            // The list is shown only when the read returned a list. The row count check below can
            // still replace it with the no-data layout.
            if (mData != null) {
                mPullToRefreshLayout.setVisibility(View.VISIBLE);
                mProblemLayout.setVisibility(View.INVISIBLE);

            }
            // The decision uses the table's row count, not the size of mData.
            count_list = utilities.getTableRowCount(sqd, ConstantCodes.TBL_TRANSPORT_FEES_DETAILS);
            if(count_list==0) {
                setLayoutifnodata();
            }

            hideProgressBar();
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            hideProgressBar();
        }
    }
    /**
     * Downloads the current student's transport fee records using class, division and student id,
     * inserts each one into the local table, and then starts UserSyncTask or shows the no-data
     * layout.
     */
    public class ServerTask extends AsyncTask<Void, Void, Boolean> {

        ResponseDO response = null;

        @Override
        protected void onPreExecute() {

            showProgressBar(mContext, "Please wait....");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Waits half a second before the network call; if interrupted, the task returns
                // false.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return false;
            }
            ServerAccess access=new ServerAccess();

            response =access.getTransportFeesCollection(SessionC.getCuStudentDataobject().getClasss(),SessionC.getCuStudentDataobject().getVdivision(),SessionC.getCuStudentDataobject().getIstudentid());
            // A null response gives false, so onPostExecute skips saving and only checks the
            // table.
            if(response ==null)
            {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mServerTask = null;
            hideProgressBar();
            // Records are saved only when the task succeeded and the response text equals "yes" in
            // any case. Because success is checked first, a null response is never dereferenced.
            if (success && response.getResponse().toLowerCase().equals("yes")) {

                if (response.getLstTransportFees() != null) {
                    for (int i = 0; i < response.getLstTransportFees().length; i++) {
                        // Each record in the array is inserted by a separate call.
                        utilities.insertTrasportFeesDetails(sqd, response.getLstTransportFees()[i]);
                    }
                }

            }


            // This branch depends on the table contents, so rows cached earlier are still shown
            // even when this download failed.
            if(utilities.getTableRowCount(sqd, ConstantCodes.TBL_TRANSPORT_FEES_DETAILS)==0) {
                setLayoutifnodata();
            }
            else
            {

                // If a database load is already running, no second one is started.
                if(mAuthTask ==null) {
                    mAuthTask =new UserSyncTask();
                    mAuthTask.execute();
                }

            }


        }

        @Override
        protected void onCancelled() {
            mServerTask = null;
            hideProgressBar();
        }
    }
    /**
     * Replaces the list with the problem panel, sets the no-fees messages and fonts, and wires
     * Retry to run ServerTask again when online. Otherwise Retry shows a toast.
     */
    public void setLayoutifnodata()
    {
        try {
            mPullToRefreshLayout.setVisibility(View.INVISIBLE);
            mProblemLayout.setVisibility(View.VISIBLE);
            mProblemTextView.setText(ConstantCodes.NO_FEES_FOUND);
            mProblemDetailTextView.setText(ConstantCodes.NO_FEES_FOUND_DETAIL);
            FontUtils.setRobotoFont(mContext, mProblemTextView, "BoldItalic");
            FontUtils.setRobotoFont(mContext, mProblemDetailTextView, "LightItalic");
            Button tryAgainButton = (Button) findViewById(R.id.try_again_button);
            tryAgainButton.setText("Retry");
            // Each call installs a new click listener, replacing any earlier one.
            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int status = NetworkUtil.getConnectivityStatus(mContext);
                    if (status != NetworkUtil.TYPE_NOT_CONNECTED) {

                        // A Retry press is ignored while a fetch is still running.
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

}
