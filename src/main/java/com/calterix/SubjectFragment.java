/*
 * Shows the current student's subjects in a list backed by a per-student SQLite database. When a
 * network connection exists, invokeGetSubjects posts the session's student object as JSON to the
 * get_subject service, rebuilds the subject table from the reply, and then starts UserSyncTask.
 * Offline, UserSyncTask runs at once on whatever the table already holds. Both sync tasks read
 * rows through Utilities on a background thread and add them to the adapter on the UI thread. An
 * empty table swaps the list for a retry panel, and a single progress dialog, guarded by a null
 * check, spans the network call and the local load.
 */
package com.calterix;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calterix.adapters.SubjectListViewAdapter;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.FontUtils;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.Msg_DO;
import com.calterix.dataobject.ResponseDO;
import com.calterix.dataobject.SubjectDataobject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Handler;

/**
 * An Activity despite its name; it exposes the latest created instance through getInstance and the
 * last tapped subject through the public subjectDataobject field.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SubjectFragment extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Assigned in onCreate to the newest instance; getInstance returns it, or null before any
     * onCreate has run.
     */
    private static SubjectFragment reference;
    private OnFragmentInteractionListener mListener;
    private Context mContext;
    private PullToRefreshListView mPullToRefreshLayout;
    /**
     * Each task field is non-null only while that task runs. Every execute site checks for null
     * first, so at most one task of each kind runs at a time, and onPostExecute or onCancelled
     * resets the field.
     */
    private UserSyncTask mAuthTask = null;
    private UserMoreSyncTask mMoreAuthTask = null;
    /**
     * Holds the row tapped in onItemClick, assigned just before SyllabusFragment is started.
     */
    public SubjectDataobject subjectDataobject;
    private LinearLayout mProblemLayout;
    private TextView mProblemDetailTextView, mProblemTextView;
    private SubjectListViewAdapter mAdapter;
    /**
     * Latest list read from SQLite. It is written on the background thread, iterated in a
     * UI-thread Runnable, and checked in onPostExecute to decide whether the list is shown.
     */
    private ArrayList<SubjectDataobject> mData;
    /**
     * Paging window: UserSyncTask resets it to 0 and 30, and each non-null read advances start by
     * end, e.g. 0 to 30, then 60 after a pull-up load.
     */
    public int start = 0, end = 30;
    private boolean mHasRequestedMore;

    private static final String TAG = "SubjectFragment";

    int count_list = 0;
    Handler handler;
    Runnable runnable;
    private Utilities utilities = null;
    private SqlData sqlDataObject = null;
    public SQLiteDatabase sqd = null;
    /**
     * Only one dialog exists at a time; showProgressBar does nothing while this is non-null, and
     * hideProgressBar clears it.
     */
    private ProgressDialog ringProgressDialog;

    /**
     * Lazily creates the SqlData helper once and then reuses it; createDataBase depends on
     * sqlDataObject already being set.
     */
    private SqlData createObject() {
        if (sqlDataObject == null)
            sqlDataObject = new SqlData();
        return sqlDataObject;
    }

    /**
     * Closes any open handle, then opens the database whose name ends with the session student's
     * id, so each student gets a separate database. SessionC's current student must be set before
     * this runs.
     */
    private void createDataBase() {
        if (sqd != null) {
            sqd.close();
            sqd = null;
        }
        if (sqd == null) {
            sqd = sqlDataObject.create_database("appmahdi_gschool_"
                    + SessionC.getCuStudentDataobject().getIstudentid(), mContext);
        }
    }

    public static SubjectFragment getInstance() {
        return reference;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_exam);

        mContext = this;
        utilities = new Utilities();
        reference = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // createObject must come first, because createDataBase calls create_database on
        // sqlDataObject.
        createObject();
        createDataBase();
        try {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }

            mPullToRefreshLayout = (PullToRefreshListView) findViewById(R.id.ItemsListview);
            mPullToRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

            mProblemLayout = (LinearLayout) findViewById(R.id.login_status);
            mProblemTextView = (TextView) findViewById(R.id.login_status_message);
            mProblemDetailTextView = (TextView) findViewById(R.id.login_status_message_detail);
            if (mAdapter == null) {
                mAdapter = new SubjectListViewAdapter(mContext,
                        R.layout.list_item_subject);
            }

            mPullToRefreshLayout.setAdapter(mAdapter);
            mPullToRefreshLayout.setOnItemClickListener(this);
            // This last setMode overrides the PULL_FROM_END set above, so pull gestures are off
            // and the pull-up listener below is not triggered unless the mode changes again.
            mPullToRefreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
            mPullToRefreshLayout
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                        @Override
                        public void onPullDownToRefresh(
                                PullToRefreshBase<ListView> refreshView) {

                        }

                        @Override
                        public void onPullUpToRefresh(
                                PullToRefreshBase<ListView> refreshView) {
                            // Marks a load-more as in progress; the task's background step sets it
                            // again and onPostExecute clears it.
                            mHasRequestedMore = true;
                            // The abbreviated current date and time become the last-updated text
                            // of the loading footer.
                            String label = DateUtils
                                    .formatDateTime(
                                            mContext,
                                            System.currentTimeMillis(),
                                            DateUtils.FORMAT_SHOW_TIME
                                                    | DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_ALL);
                            refreshView.getLoadingLayoutProxy()
                                    .setLastUpdatedLabel(label);
                            if (mMoreAuthTask == null) {
                                mMoreAuthTask = new UserMoreSyncTask();
                                mMoreAuthTask.execute((Void) null);
                            }
                        }
                    });

            // Online, the server is asked first, and that call itself runs UserSyncTask once rows
            // are stored. Offline, only what the local table already holds is shown.
            if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                invokeGetSubjects();
            } else {
                if (mAuthTask == null) {
                    mAuthTask = new UserSyncTask();
                    mAuthTask.execute((Void) null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_exam, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow just finishes this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_search) {
            return true;
        } else if (id == R.id.action_refresh) {
            if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                // A fresh empty adapter replaces the old one before reloading, so rows read again
                // from the rebuilt table are not appended after the old ones.
                mAdapter = new SubjectListViewAdapter(mContext, R.layout.list_item_subject);
                mPullToRefreshLayout.setAdapter(mAdapter);
                invokeGetSubjects();

            } else {
                Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps the list for the message panel with the no-subject texts and turns the try-again
     * button into a Retry that refetches when online. Every caller reaches this only when the
     * subject table has zero rows.
     */
    public void setLayoutifnodata() {
        try {
            mPullToRefreshLayout.setVisibility(View.INVISIBLE);
            mProblemLayout.setVisibility(View.VISIBLE);

            mProblemTextView.setText(ConstantCodes.NO_SUBJECT_FOUND);
            mProblemDetailTextView.setText(ConstantCodes.NO_SUBJECT_FOUND_DETAIL);

            FontUtils.setRobotoFont(mContext, mProblemTextView, "BoldItalic");
            FontUtils.setRobotoFont(mContext, mProblemDetailTextView, "LightItalic");

            Button tryagain = (Button) findViewById(R.id.try_again_button);
            tryagain.setText("Retry");
            tryagain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry only calls the server; offline it shows a toast, because the local
                    // table is already empty.
                    if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                        invokeGetSubjects();
                    } else {
                        Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the list's own adapter at the clicked position; a null item
        // starts nothing.
        SubjectDataobject subject = (SubjectDataobject) parent.getAdapter().getItem(
                position);
        if (subject != null) {

            subjectDataobject = subject;

            startActivity(new Intent(mContext,SyllabusFragment.class));
        }
    }

    /**
     * Forwards the uri to mListener if one is set, otherwise does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Loads the subject rows from the local table into the adapter behind a please-wait dialog. It
     * then chooses between the list and the no-data panel by the table's row count.
     */
    public class UserSyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                showProgressBar(mContext, getString(R.string.progress_please_wait));
                // Resets the paging window for a full load.
                start = 0;
                end = 30;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Waits one second before reading; an interrupt ends the task early with false.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;

            }
            try {
                // getSubjectList runs on the background thread against sqd. Any exception here is
                // swallowed, and the task still returns true.
                mData = utilities.getSubjectList(sqd);

                if (mData != null) {
                    start = start + end;
                    mHasRequestedMore = true;
                    // Adapter changes must happen on the UI thread, so rows are added there;
                    // notifyDataSetChanged follows in onPostExecute.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            SubjectDataobject subject;
                            Iterator<SubjectDataobject> iterator = mData.iterator();
                            while (iterator.hasNext()) {
                                subject = iterator.next();
                                mAdapter.add(subject);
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
            mAuthTask = null;
            mAdapter.notifyDataSetChanged();
            mHasRequestedMore = false;
            // A non-null mData makes the list visible again after setLayoutifnodata hid it, e.g.
            // after a successful Retry.
            if (mData != null) {
                mPullToRefreshLayout.setVisibility(View.VISIBLE);
                mProblemLayout.setVisibility(View.INVISIBLE);
            }
            // The panel choice uses the table's row count, not mData. A non-null but empty list
            // from a zero-row table still shows the no-data panel.
            count_list = utilities.getTableRowCount(sqd, ConstantCodes.TBL_SUBJECT_TABLE);
            if (count_list == 0) {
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
     * Pull-up load: reads the subject list again and appends each row to the adapter, with no
     * dialog.
     */
    public class UserMoreSyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;

            }
            try {
                // Same read as UserSyncTask, but start is not reset here, so each run moves it on
                // by end.
                mData = utilities.getSubjectList(sqd);
                if (mData != null) {
                    start = start + end;
                    mHasRequestedMore = true;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                SubjectDataobject subject;
                                Iterator<SubjectDataobject> iterator = mData.iterator();
                                while (iterator.hasNext()) {
                                    subject = iterator.next();
                                    mAdapter.add(subject);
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

            // onRefreshComplete is called only when the read produced null, ending the footer's
            // refreshing state in that case.
            if (mData == null) {
                mPullToRefreshLayout.onRefreshComplete();
            }
        }

        @Override
        protected void onCancelled() {
            mMoreAuthTask = null;
        }
    }

    /**
     * On a reply without an error, drops and recreates the subject table and inserts each returned
     * subject. Success, failure and a thrown exception all end the same way: the no-data panel if
     * the table has zero rows, otherwise UserSyncTask.
     */
    public void invokeGetSubjects() {
        showProgressBar(mContext, getString(R.string.progress_please_wait));
        AsyncHttpClient client = new AsyncHttpClient();
        StringEntity entity = null;
        try {

            // The request body is a Msg_DO wrapping the current student object, serialized with
            // Gson.
            Msg_DO mdo = new Msg_DO();
            mdo.setMsg(SessionC.getCuStudentDataobject());
            String jsondata = createJsonString(mdo);
            entity = new StringEntity(jsondata);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            client.post(mContext, ConstantCodes.WEB_SERVICE_URL + "get_subject", entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    System.out.println("Response Reg : " + new String(responseBody));
                    Log.e("Response Reg : ", new String(responseBody));
                    try {
                        // serializeNulls affects only writing; here Gson just parses the body into
                        // ResponseDO.
                        ResponseDO responseDO = new GsonBuilder().serializeNulls().create().fromJson(new String(responseBody), ResponseDO.class);
                        if (responseDO != null) {
                            if (!responseDO.isError()) {
                                // Drop then create empties the table, so the stored rows are
                                // exactly the ones in this reply; an error reply leaves the old
                                // rows in place.
                                sqlDataObject.drop_table(ConstantCodes.TBL_SUBJECT_TABLE, sqd);
                                sqlDataObject.create_table(ConstantCodes.TBL_SUBJECT_TABLE, ConstantCodes.TBL_SUBJECT_FIELDS, ConstantCodes.TBL_SUBJECT_DATATYPES, null, null, null, ConstantCodes.TBL_SUBJECT_PK, null, sqd);
                                // A null subject array leaves the freshly created table empty,
                                // which the finally block turns into the no-data panel.
                                if (responseDO.getSubject_object() != null) {
                                    for (int i = 0; i < responseDO.getSubject_object().length; i++) {
                                        utilities.insertSubjectData(sqd, responseDO.getSubject_object()[i]);
                                    }
                                }
                                // The dialog is hidden before finally runs, so UserSyncTask's
                                // onPreExecute can open a new one.
                                hideProgressBar();
                            } else {
                                hideProgressBar();
                            }
                        } else {
                            hideProgressBar();
                            Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
                        }

                    } catch (Exception e) {
                        hideProgressBar();
                        Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
                    } finally {
                        // Runs after every path through onSuccess, including the caught exception,
                        // so the screen always ends on either the list or the panel.
                        if (utilities.getTableRowCount(sqd, ConstantCodes.TBL_SUBJECT_TABLE) == 0) {
                            setLayoutifnodata();
                        } else {
                            if (mAuthTask == null) {
                                mAuthTask = new UserSyncTask();
                                mAuthTask.execute((Void) null);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // On an HTTP failure, cached rows are still shown if the table has any.
                    hideProgressBar();
                    if (utilities.getTableRowCount(sqd, ConstantCodes.TBL_SUBJECT_TABLE) == 0) {
                        setLayoutifnodata();
                    } else {
                        if (mAuthTask == null) {
                            mAuthTask = new UserSyncTask();
                            mAuthTask.execute((Void) null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while starting the request, using the same row-count
            // fallback.
            hideProgressBar();
            if (utilities.getTableRowCount(sqd, ConstantCodes.TBL_SUBJECT_TABLE) == 0) {
                setLayoutifnodata();
            } else {
                if (mAuthTask == null) {
                    mAuthTask = new UserSyncTask();
                    mAuthTask.execute((Void) null);
                }
            }
            e.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Returns Gson's JSON for msg, or null if serialization throws; the result is also printed to
     * standard output.
     */
    public String createJsonString(Object msg) {
        String message = null;
        try {
            Gson gson = new Gson();
            message = gson.toJson(msg);
            System.out.println("==============" + message);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return message;

    }

    /**
     * The message is applied only when a new dialog is created. The dialog can be cancelled with
     * back but not by touching outside it.
     */
    public void showProgressBar(Context mContext, String message) {
        if (ringProgressDialog == null) {
            ringProgressDialog = new ProgressDialog(mContext);
            ringProgressDialog.setMessage(message);
            ringProgressDialog.setIndeterminate(true);
            ringProgressDialog.setCancelable(true);
            ringProgressDialog.setCanceledOnTouchOutside(false);
            ringProgressDialog.show();
        }
    }

    /**
     * Once the field is cleared, further calls do nothing, so each path above can call this
     * without checking whether a dialog is showing.
     */
    public void hideProgressBar() {
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
            ringProgressDialog = null;
        }
    }

}
