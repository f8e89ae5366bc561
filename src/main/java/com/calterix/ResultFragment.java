/*
 * Shows the session student's exam results in a pull-to-refresh list backed by a per-student
 * SQLite cache. onCreate opens the database and picks a loader. If the details table has rows,
 * UserSyncTask pages them in from the cache. If it is empty and a network is available, ServerTask
 * fetches results, rewrites the result tables and then starts UserSyncTask. Pulling the list up
 * runs UserMoreSyncTask for the next page, and both sync tasks share the start and end paging
 * fields. Tapping a row opens a dialog of that exam's detail rows and marks it read.
 */
package com.calterix;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterix.adapters.ResultDetailListViewAdapter;
import com.calterix.adapters.ResultListviewAdapter;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.FontUtils;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.ServerAccess;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.ResponseDO;
import com.calterix.dataobject.ResultDataobject;
import com.calterix.dataobject.ResultEntryDataobject;
import com.calterix.dataobject.ResultDetailDataobject;

import java.util.ArrayList;
import java.util.logging.Handler;

/**
 * Activity showing the student's exam results, cached in a local SQLite database.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ResultFragment extends AppCompatActivity implements AdapterView.OnItemClickListener {


    private static final String TAG = "ResultFragment";

    private OnFragmentInteractionListener mListener;
    private LinearLayout mProblemLayout;
    private TextView mProblemTextView;
    private TextView mProblemDetailTextView;
    private PullToRefreshListView mPullToRefreshLayout;
    /**
     * Each task field is non-null only while its task is pending. Every launch site checks for
     * null first, and each task clears its field in onPostExecute and onCancelled, so taps or
     * pulls during a run do not start a second copy.
     */
    private UserSyncTask mAuthTask = null;
    private  UserMoreSyncTask mMoreAuthTask = null;

    /**
     * Holds the page most recently read by either sync task. It is written on the background
     * thread and read by the Runnable posted to the UI thread; UserSyncTask's onPostExecute checks
     * it for null to decide whether to show the list.
     */
    private ArrayList<ResultDataobject> mData;
    private  boolean mHasRequestedMore;
    private ResultListviewAdapter mAdapter;
    private Context mContext;
    //Progress dialog
    private ProgressDialog ringProgressDialog;
    private ServerTask mServerTask = null;
    Handler handler;
    Runnable runnable;
    /**
     * start is the offset of the next page and end is the page size, not an end index. After each
     * non-null page, start grows by end, so loads read from 0, then 30, then 60. UserSyncTask
     * resets both to 0 and 30.
     */
    public int start = 0;
    public int end = 30;
    int count_list=0;

    private static ResultFragment reference;
    private Utilities utilities = null;
    private SqlData sqlDataObject = null;
    public SQLiteDatabase sqd = null;

    public static ResultFragment getInstance() {
        return reference;
    }

    /**
     * Lazily creates the SqlData helper once and returns the same one on later calls;
     * createDataBase and ServerTask both read the field directly.
     */
    private SqlData createObject() {
        if (sqlDataObject == null) {
            sqlDataObject = new SqlData();
        }
        return sqlDataObject;
    }

    /**
     * Each student id gets its own database file, so cached results never mix between students.
     * Any open handle is closed first so a reopen does not leak it. This requires createObject to
     * have run, since sqlDataObject is used directly.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_result);
        // getInstance returns the most recently created activity, or null before the first
        // onCreate and after its onDestroy.
        reference = this;
        mContext = this;

        utilities=new Utilities();
        // Must precede createDataBase, which dereferences sqlDataObject.
        createObject();
        createDataBase();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        try {
            mPullToRefreshLayout = (PullToRefreshListView) findViewById(R.id.ItemsListview);
            // Only pulling from the bottom is enabled, so onPullUpToRefresh is the callback that
            // drives paging and the pull-down handler is left empty.
            mPullToRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

            mProblemLayout = (LinearLayout) findViewById(R.id.login_status);
            mProblemTextView = (TextView) findViewById(R.id.login_status_message);
            mProblemDetailTextView = (TextView) findViewById(R.id.login_status_message_detail);
            if (mAdapter == null)
                mAdapter = new ResultListviewAdapter(mContext, R.layout.list_item_result);
            mPullToRefreshLayout.setAdapter(mAdapter);
            mPullToRefreshLayout.setOnItemClickListener(this);
            mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    mHasRequestedMore = true;

                    // Update the LastUpdatedLabel
                    String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                    // A pull while a page is still loading starts nothing new. The indicator then
                    // stays until the running task's onPostExecute calls onRefreshComplete.
                    if (mMoreAuthTask == null) {
                        mMoreAuthTask = new UserMoreSyncTask();
                        mMoreAuthTask.execute();
                    }
                }
            });


            // Cache first: any row in the details table means results come from the database
            // without contacting the server. A server fetch happens only here when the table is
            // empty and a connection exists, from the refresh menu item, or from Retry.
            if (utilities.getTableRowCount(sqd, ConstantCodes.TBL_RESULT_DETAILS) != 0) {
                if (mAuthTask == null) {
                    mAuthTask = new UserSyncTask();
                    mAuthTask.execute();
                }
            } else {
                if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                    if (mServerTask == null) {
                        mServerTask = new ServerTask();
                        mServerTask.execute();
                    }
                } else {
                    // With no cache and no connection, UserSyncTask still runs, so its
                    // onPostExecute finds zero rows and shows the no-data panel with its Retry
                    // button.
                    if (mAuthTask == null) {
                        mAuthTask = new UserSyncTask();
                        mAuthTask.execute();
                    }
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // A newer instance keeps its own reference.
        if (reference == this) {
            reference = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_result, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchmenuItem = menu.findItem( R.id.action_search );
        SearchView searchView = (SearchView) searchmenuItem.getActionView();

        SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(info);

        // Each keystroke runs the current adapter's filter on the new text. Submitting returns
        // true, so the query counts as handled and the SearchView takes no default submit action.
        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newQuery) {
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(newQuery);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_settings) {
            return true;
        }

        if ( id==R.id.action_refresh) {
            if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                if (mServerTask == null) {

                    // A fresh, empty adapter replaces the old one before the fetch, so the reload
                    // does not append to rows already listed. ServerTask later starts
                    // UserSyncTask, which resets start to 0 and fills this new adapter; the search
                    // listener reads mAdapter when called, so it filters the new one.
                    mAdapter = new ResultListviewAdapter(mContext, R.layout.list_item_result);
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

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ResultEntryDataobject entry = (ResultEntryDataobject) adapterView.getAdapter().getItem(position);
        if (entry != null) {
            showDetail(entry);
        }
    }

    /**
     * Forwards to the interaction listener only when one has been set; otherwise the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The dialog is created and shown only if none is open, so a second caller's title is ignored.
     * Back cancels it but an outside touch does not; hideProgressBar dismisses it.
     */
    public void showProgressBar(Context context, String title) {
        if (ringProgressDialog == null) {
            ringProgressDialog = new ProgressDialog(context);
            ringProgressDialog.setMessage(title);
            ringProgressDialog.setIndeterminate(true);
            ringProgressDialog.setCancelable(true);
            ringProgressDialog.setCanceledOnTouchOutside(false);
            ringProgressDialog.show();
        }
    }

    public void hideProgressBar() {
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
            ringProgressDialog = null;
        }
    }
    /**
     * Swaps the list for the problem panel with the no-result messages. It wires the button so
     * that, when online, it starts a ServerTask unless one is already running, and otherwise shows
     * the no-internet toast. The listener is set again on every call, replacing the previous one.
     */
    public void setLayoutifnodata()
    {
        try {
            mPullToRefreshLayout.setVisibility(View.INVISIBLE);
            mProblemLayout.setVisibility(View.VISIBLE);
            mProblemTextView.setText(ConstantCodes.NO_RESULT_FOUND);

            mProblemDetailTextView.setText(ConstantCodes.NO_RESULT_DETAIL);
            FontUtils.setRobotoFont(mContext, mProblemTextView, "BoldItalic");
            FontUtils.setRobotoFont(mContext, mProblemDetailTextView, "LightItalic");

            Button mTryAgainButton = (Button) findViewById(R.id.try_again_button);
            mTryAgainButton.setText("Retry");
            mTryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                        if (mServerTask == null) {
                            mServerTask = new ServerTask();
                            mServerTask.execute();
                        }
                    } else
                        Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a borderless dialog summarising one exam. Marks are shown as obtained over total, for
     * example 420/500, and the percentage gets a " %" suffix. Each field passes through
     * Html.fromHtml, so markup in the stored strings is rendered. After showing, the entry is
     * marked read by id and the list is asked to redraw.
     */
    public void showSummary(ResultEntryDataobject exams) {
        try {
            Dialog dialog = new Dialog(mContext);
            dialog.getWindow();
            // requestWindowFeature must be called before setContentView, which is why it comes
            // ahead of the layout call.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color
                    .TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_result_detail_o);

            TextView txt_ExamName = (TextView) dialog.findViewById(R.id.txt_ExamName);
            txt_ExamName.setText((Html.fromHtml(exams.getExamName())));

            TextView txt_date = (TextView) dialog.findViewById(R.id.txt_date);
            txt_date.setText((Html.fromHtml(exams.getResultDate())));

            TextView txt_obtained_marks = (TextView) dialog.findViewById(R.id.txt_obtained_marks);
            txt_obtained_marks.setText((Html.fromHtml(exams.getAllObtainMarks() + "/" + exams.getAllTotalmarks())));

            TextView txt_grade = (TextView) dialog.findViewById(R.id.txt_grade);
            txt_grade.setText((Html.fromHtml(exams.getGrade())));

            TextView txt_percentage = (TextView) dialog.findViewById(R.id.txt_percentage);
            txt_percentage.setText((Html.fromHtml(exams.getPercentage())) + " %");

            TextView txt_result = (TextView) dialog.findViewById(R.id.txt_result);
            txt_result.setText((Html.fromHtml(exams.getResult1())));

            TextView txt_presentDays = (TextView) dialog.findViewById(R.id.txt_presentDays);
            txt_presentDays.setText((Html.fromHtml(exams.getPresentDays())));

            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.show();

            // Because this runs after show, a database failure here is caught below while the
            // dialog stays open.
            utilities.updateResultReadStatus(sqd, exams.getId());
            mAdapter.notifyDataSetChanged();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    /**
     * Lists the detail rows returned for this exam's name and year in a dialog through the detail
     * adapter. A null result leaves that list empty, but the dialog still opens. The entry is then
     * marked read by id and the main list is asked to redraw.
     */
    public void showDetail(ResultEntryDataobject exams) {
        try {
            Dialog dialog = new Dialog(mContext);
            dialog.getWindow();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color
                    .TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_result_detail);

            ListView lv_result_detail = (ListView) dialog.findViewById(R.id.lv_result_detail);
            ResultDetailListViewAdapter detailAdapter=new ResultDetailListViewAdapter(mContext,R.layout.list_item_result_detail);
                ArrayList<ResultDetailDataobject> details = utilities.getResultMoreDetails(sqd, exams.getExamName(), exams.getYear());
            if(details != null){
                for (int i = 0; i < details.size(); i++) {
                    detailAdapter.add(details.get(i));

                }
            }
            lv_result_detail.setAdapter(detailAdapter);
            detailAdapter.notifyDataSetChanged();

            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.show();

            utilities.updateResultReadStatus(sqd, exams.getId());
            mAdapter.notifyDataSetChanged();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Loads the first page of cached results from the local database into the list.
     */
    public class UserSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Resetting start and end here makes every run load from the first page, which is how a
         * server refresh repaints the list from the top.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                showProgressBar(mContext, getString(R.string.progress_please_wait));
                start = 0;
                end = 30;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // An interrupt during the pause ends the task with false before any database read.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
            try {
                // When a page comes back, start moves on by the page size and the rows are added
                // through runOnUiThread, because the adapter must be changed on the UI thread. Any
                // exception here is swallowed, and the task still reports true.
                mData = utilities.getResultList(sqd, true, start, end, false,"");
                if (mData != null) {
                    start += end;

                    mHasRequestedMore = true;

                    runOnUiThread(new Runnable() {
                        public void run() {
                            for (ResultDataobject objs : mData) {
                                mAdapter.add(objs);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            } catch (Exception ex) {
            }
            return true;
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing mAuthTask first lets the next launch site start a new load. Visibility is
            // decided twice: a non-null page shows the list, then a zero row count in the details
            // table overrides that with the no-data panel. The progress dialog is closed last in
            // both cases.
            mAuthTask = null;
            mAdapter.notifyDataSetChanged();
            mHasRequestedMore = false;
            if (mData != null) {
                mPullToRefreshLayout.setVisibility(View.VISIBLE);
                mProblemLayout.setVisibility(View.INVISIBLE);
            }
            // The check uses the table's row count, not the page's size, so an empty page past the
            // end of a non-empty table keeps the list visible.
            count_list=utilities.getTableRowCount(sqd, ConstantCodes.TBL_RESULT_DETAILS);
            if(count_list==0)
            {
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
     * Loads the next page of cached results when the list is pulled up.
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
                mData = utilities.getResultList(sqd, true, start, end, false,"");
                if (mData != null) {
                    start += end;

                    mHasRequestedMore = true;

                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                for (ResultDataobject objs : mData) {
                                    mAdapter.add(objs);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            } catch (Exception ex) {
            }
            return true;
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            mMoreAuthTask = null;
            mAdapter.notifyDataSetChanged();
            if (mData != null) {

            }

            // onRefreshComplete hides the pull-up indicator; it runs on each normal finish,
            // whether or not a page was found.
            mPullToRefreshLayout.onRefreshComplete();
        }
        @Override
        protected void onCancelled() {
            mMoreAuthTask = null;
        }
    }
    /**
     * Fetches the student's results from the server and stores them in the local database.
     */
    public class ServerTask extends AsyncTask<Void, Void, Boolean> {
        ResponseDO response = null;
        @Override
        protected void onPreExecute() {
            showProgressBar(mContext,"Please wait....");
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return false;
            }
            //Getting data from server
            ServerAccess serverAccessObject = new ServerAccess();
            // Sends the session student's class, division and student id to getStudentResult from
            // the background thread, so the network call does not block the UI. A null response,
            // like an interrupt during the pause, makes the task return false.
            response = serverAccessObject.getStudentResult(SessionC.getCuStudentDataobject().getClasss(),SessionC.getCuStudentDataobject().getVdivision(),SessionC.getCuStudentDataobject().getIstudentid());
            if (response == null) {
                return false;
            }
            return true;
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            mServerTask = null;
            hideProgressBar();
            //Adding Response to Sqlite
            if (success && response.getResponse().toLowerCase().equals("yes")) {
                if (response.getLstResult() != null) {
                    sqlDataObject.drop_table(ConstantCodes.TBL_RESULT_DETAILS, sqd);
                    sqlDataObject.drop_table(ConstantCodes.TBL_RESULT_MORE, sqd);
                    sqlDataObject.create_table(ConstantCodes.TBL_RESULT_DETAILS, ConstantCodes.TBL_RESULT_DETAILS_FIELDS,
                            ConstantCodes.TBL_RESULT_DETAILS_DATATYPES, null, null, null, ConstantCodes.TBL_RESULT_DETAILS_PK, null, sqd);
                    sqlDataObject.create_table(ConstantCodes.TBL_RESULT_MORE, ConstantCodes.TBL_RESULT_MORE_FIELDS,
                            ConstantCodes.TBL_RESULT_MORE_DATATYPES, null, null, null, ConstantCodes.TBL_RESULT_MORE_PK, null, sqd);
                for (int i = 0; i < response.getLstResult().length; i++) {
                    utilities.insertResultDetails(sqd, response.getLstResult()[i]);
                }

            }
            }
            // Whatever the server said, the next screen depends on the details table. If it is
            // empty, the no-data panel is shown; otherwise UserSyncTask reloads from the first
            // page into the current adapter.
            if(utilities.getTableRowCount(sqd, ConstantCodes.TBL_RESULT_DETAILS)==0)
            {
                setLayoutifnodata();
            }
            else
            {
                if (mAuthTask == null) {
                    mAuthTask = new UserSyncTask();
                    mAuthTask.execute();
                }
            }
        }
        @Override
        protected void onCancelled() {
            // A cancelled fetch clears its field and closes the dialog but leaves the cached
            // tables and the list as they were.
            mServerTask = null;
            hideProgressBar();
        }
    }
}
