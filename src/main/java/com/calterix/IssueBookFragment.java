/*
 * Shows the current student's issued-book records in a pull-to-refresh list and caches them in a
 * per-student SQLite table. onCreate opens the database, then onActivityCreated wires up the list
 * and picks where to start: ServerTask when the table is empty and the device is online, otherwise
 * UserSyncTask reading the cache. ServerTask replaces the table with the server's rows and then
 * starts UserSyncTask, which resets paging and fills the adapter, while each pull from the list's
 * end runs UserMoreSyncTask for the next page. The tasks share start, end, mData, the adapter and
 * one progress dialog, and every launch site checks the task field for null, so at most one task
 * of each kind runs at a time.
 */
package com.calterix;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterix.adapters.LibIssueBookListViewAdapter;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.FontUtils;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.ServerAccess;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.BookReturnDataobject;
import com.calterix.dataobject.BookReturnEntryDataobject;
import com.calterix.dataobject.ResponseDO;

import java.util.ArrayList;
import java.util.logging.Handler;

/**
 * The item-click callback is implemented only so the fragment can register itself on the list, and
 * onItemClick does nothing with the click.
 */
public class IssueBookFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ArrayList<BookReturnDataobject> mData;
    private boolean mHasRequestedMore;
    private LibIssueBookListViewAdapter mAdapter;
    private PullToRefreshListView mPullToRefreshLayout;
    private Context mContext;
    private LinearLayout mProblemLayout;
    private TextView mProblemTextView;
    private TextView mProblemDetailTextView;

    private UserSyncTask mAuthTask = null;
    private UserMoreSyncTask mMoreAuthTask = null;
    private ServerTask mServerTask;
    private ProgressDialog ringProgressDialog;
    /**
     * start is the position passed to the next SQLite read. After each non-null read it grows by
     * end, so with end at 30 it moves from 0 to 30 to 60 as pages load.
     */
    public int start = 0;
    public int end = 30;
    private final static String TAG = "IssueBookFragment";
    Handler handler;
    /**
     * Set in onCreate, so getInstance returns the most recently created fragment, or null if none
     * has been created yet.
     */
    private static IssueBookFragment reference;
    Runnable runnable;
    /**
     * Holds the table's total row count, refreshed after each UserSyncTask load, and zero means
     * the no-data layout is shown.
     */
    int count_list = 0;
    private Utilities utilities = null;
    private SqlData sqlDataObject = null;
    public SQLiteDatabase sqd = null;

    /**
     * Created lazily and kept, so repeated calls return the same SqlData instance.
     */
    private SqlData createObject() {
        if (sqlDataObject == null) {
            sqlDataObject = new SqlData();
        }
        return sqlDataObject;

    }

    /**
     * Any open handle is closed before reopening, so calling this again never leaves two
     * connections open. The database name is a fixed prefix followed by the current student's id,
     * which gives each student a separate cache. It uses sqlDataObject directly, so createObject
     * must run first.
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

    public static IssueBookFragment getInstance() {
        return reference;
    }

    /**
     * createObject must come before createDataBase, since createDataBase dereferences
     * sqlDataObject without creating it.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mContext = this.getActivity();
        utilities = new Utilities();
        IssueBookFragment.reference = this;

        createObject();// objected created
        createDataBase();
        GSHomeActivity.getInstance().setTitle("Book Issue");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_issue_book, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            this.mPullToRefreshLayout = (PullToRefreshListView) this.getView().findViewById(R.id.ItemsListview);
            // Only pulling from the bottom of the list triggers a refresh, which is why
            // onPullDownToRefresh can stay empty.
            this.mPullToRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

            this.mProblemLayout = (LinearLayout) this.getView().findViewById(R.id.login_status);
            this.mProblemTextView = (TextView) this.getView().findViewById(R.id.login_status_message);
            this.mProblemDetailTextView = (TextView) this.getView().findViewById(R.id.login_status_message_detail);

            // An existing adapter is kept when the view is recreated, so rows already loaded stay
            // in the list.
            if (mAdapter == null) {
                this.mAdapter = new LibIssueBookListViewAdapter(this.mContext, R.layout.list_item_issue_books);
            }
            this.mPullToRefreshLayout.setAdapter(this.mAdapter);
            this.mPullToRefreshLayout.setOnItemClickListener(this);
            this.mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The label records the time of this pull. The next page loads only if no
                    // earlier page load is still running.
                    mHasRequestedMore = true;
                    String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                    if (mMoreAuthTask == null) {
                        mMoreAuthTask = new UserMoreSyncTask();
                        mMoreAuthTask.execute((Void) null);
                    }
                }
            });//pull to refresh bottom

            // An empty cache goes to the server when online, and offline it falls back to
            // UserSyncTask, whose empty result then leads to the no-data layout. A non-empty cache
            // is always read locally, with no server call.
            if (utilities.getTableRowCount(sqd, ConstantCodes.TBL_BOOK_RETURN_DETAILS) == 0) {
                if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                    if (mServerTask == null) {
                        mServerTask = new ServerTask();//async task server call to get data from URL
                        mServerTask.execute((Void[]) null);
                    }
                } else {
                    if (mAuthTask == null) {
                        this.mAuthTask = new UserSyncTask();//async task to get data from sqlite
                        this.mAuthTask.execute((Void[]) null);
                    }
                }
            } else {
                if (mAuthTask == null) {
                    this.mAuthTask = new UserSyncTask();//async task to get data from sqlite
                    this.mAuthTask.execute((Void[]) null);
                }
            }

        } catch (Exception e) {
            // Any failure in the setup above stops the remaining steps, so a missing view can
            // leave the list without an adapter or listeners.
            e.printStackTrace();
        }

    }

    /**
     * Hides the list and shows the message layout with a Retry button. Retry starts a server load
     * when online and no ServerTask is running, and otherwise shows a toast.
     */
    public void setLayoutifnodata() {//setLayoutifnodata no books data found
        try {
            this.mPullToRefreshLayout.setVisibility(View.INVISIBLE);//no list view
            this.mProblemLayout.setVisibility(View.VISIBLE);//no data layout
            this.mProblemTextView.setText(ConstantCodes.NO_BOOKS_FOUND);
            this.mProblemDetailTextView.setText(ConstantCodes.NO_BOOKS_FOUND_DETAIL);
            FontUtils.setRobotoFont(mContext, this.mProblemTextView, "BoldItalic");
            FontUtils.setRobotoFont(mContext, this.mProblemDetailTextView, "LightItalic");
            // Try Again button
            final Button tryAgainButton = (Button) this.getView().findViewById(R.id.try_again_button);
            tryAgainButton.setText("Retry");
            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                        if (mServerTask == null) {
                            mServerTask = new ServerTask();
                            mServerTask.execute((Void[]) null);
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


    /**
     * Swaps in a new empty adapter so that old rows are discarded, then reloads from the server.
     * It does nothing while a ServerTask is already running.
     */
    public void refresh() {
        if (mServerTask == null) {
            this.mAdapter = new LibIssueBookListViewAdapter(this.mContext, R.layout.list_item_issue_books);
            this.mPullToRefreshLayout.setAdapter(this.mAdapter);
            mServerTask = new ServerTask();
            mServerTask.execute((Void[]) null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    //loads the first page of rows from sqlite into the list adapter, starting at 0
    public class UserSyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                showProgressBar(mContext, getString(R.string.progress_please_wait));//please wait
                // start is reset so a full load begins again from the first row, and the adapter
                // is emptied so those rows replace whatever it already holds.
                start = 0;
                mAdapter.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // A one-second pause runs before the read, and an interrupt during it returns
                // false without reading.
                Thread.sleep(1000);
            } catch (final InterruptedException e) {
                return false;
            }
            try {
                // Reads one batch starting at start, which onPreExecute has just set to 0. A
                // non-null result moves start on by end, so the next pull continues at 30.
                mData = utilities.getBookReturnList(sqd, true, start, end, false, "");
                if (mData != null) {
                    start = start + end;
                    mHasRequestedMore = true;
                    // The rows are added on the UI thread because the adapter backs a visible
                    // list, and this method runs on a worker thread.
                    IssueBookFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            for (BookReturnDataobject s : mData) {
                                mAdapter.add(s);//adding dataobject to list adapter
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
            // Clearing the field lets onActivityCreated, ServerTask or a later call start a new
            // full load.
            mAuthTask = null;
            mAdapter.notifyDataSetChanged();
            mHasRequestedMore = false;
            // A non-null batch swaps the message layout back to the list, which matters after an
            // earlier no-data state.
            if (mData != null) {//data found in sqlite
                mPullToRefreshLayout.setVisibility(View.VISIBLE);
                mProblemLayout.setVisibility(View.INVISIBLE);
            }
            // The no-data decision uses the table's total row count rather than the size of this
            // batch.
            count_list = utilities.getTableRowCount(sqd, ConstantCodes.TBL_BOOK_RETURN_DETAILS);//total rows in book return table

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

    //loads the next page of rows from sqlite into the list when it is pulled up
    public class UserMoreSyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                Thread.sleep(1000);
            } catch (final InterruptedException e) {
                return false;
            }
            try {
                // This is the same read as the first load, continuing from wherever start was
                // left. Each successful pull advances it by end again.
                mData = utilities.getBookReturnList(sqd, true, start, end, false, "");
                if (mData != null) {
                    start = start + end;
                    mHasRequestedMore = true;
                    IssueBookFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                for (BookReturnDataobject s : mData) {
                                    mAdapter.add(s);//adding dataobject to list adapter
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
            // Clearing the field lets the next pull start another page.
            mMoreAuthTask = null;
            mAdapter.notifyDataSetChanged();
            // We need notify the adapter that the data have been changed
            mHasRequestedMore = false;
            // Ends the pull indicator. Without this call the list would stay in its refreshing
            // state.
            mPullToRefreshLayout.onRefreshComplete();
        }

        @Override
        protected void onCancelled() {
            mMoreAuthTask = null;
        }
    }

    //loads all data from server and stores it in sqlite
    public class ServerTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Kept as a field so onPostExecute can read the reply that doInBackground fetched.
         */
        ResponseDO response = null;

        @Override
        protected void onPreExecute() {
            showProgressBar(mContext, "Please wait....");//progressbar showing
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return false;
            }
            // The request is built from the session student's class, division and id. A null reply
            // yields false, and then nothing is written to the cache.
            response = new ServerAccess().getIssueBookReturnDetails(SessionC.getCuStudentDataobject().getClasss(), SessionC.getCuStudentDataobject().getVdivision(), SessionC.getCuStudentDataobject().getIstudentid());
            if (response == null) {
                return false;
            } else {
                return true;
            }

        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // The field is cleared first, so Retry or refresh can start a new server load even if
            // this run found no data.
            mServerTask = null;
            hideProgressBar();//hide progressbar showing
            if (success) {
                // Only a reply whose response text is "yes" in any letter case, and that carries a
                // non-null list, replaces the cache. Anything else leaves the existing rows
                // untouched.
                if (response.getResponse().toLowerCase().equals("yes")) {//there is some data from server
                    if (response.getLstLibIssueBooksReturn() != null) {
                        // The table is dropped and recreated so that rows missing from the new
                        // reply do not linger. Each array element is then inserted once, in array
                        // order.
                        sqlDataObject.drop_table(ConstantCodes.TBL_BOOK_RETURN_DETAILS, sqd);//delete table
                        sqlDataObject.create_table(ConstantCodes.TBL_BOOK_RETURN_DETAILS, ConstantCodes.TBL_BOOK_RETURN_DETAILS_FIELDS, ConstantCodes.TBL_BOOK_RETURN_DETAILS_DATATYPES, null, null, null, ConstantCodes.TBL_BOOK_RETURN_DETAILS_PK, null, sqd);
                        for (int i = 0; i < response.getLstLibIssueBooksReturn().length; i++) {

                            utilities.insertlibBookReturnData(sqd, response.getLstLibIssueBooksReturn()[i]);//update in sqllite
                        }
                    }
                }
            }

            // This runs whether or not the server call succeeded, so after a failed fetch any rows
            // already cached are still loaded and shown.
            if (utilities.getTableRowCount(sqd, ConstantCodes.TBL_BOOK_RETURN_DETAILS) == 0) {//if data not found
                setLayoutifnodata();
            } else {

                if (mAuthTask == null) {
                    mAuthTask = new UserSyncTask();
                    mAuthTask.execute((Void[]) null);
                }
            }
        }

        @Override
        protected void onCancelled() {
            mServerTask = null;
            hideProgressBar();//hide progressbar showing
        }
    }


    public void showProgressBar(Context mycon, String title_data) {
        // Only one dialog exists at a time. While one is showing, a second call does nothing and
        // keeps the first message.
        if (ringProgressDialog == null) {
            ringProgressDialog = new ProgressDialog(mycon);
            ringProgressDialog.setMessage(title_data);
            ringProgressDialog.setIndeterminate(true);
            // The back key can dismiss the dialog, but touches outside it cannot.
            ringProgressDialog.setCancelable(true);
            ringProgressDialog.setCanceledOnTouchOutside(false);
            ringProgressDialog.show();
        }
    }

    // method to hide a loading progress bar
    public void hideProgressBar() {
        // Resetting the field to null is what allows the next showProgressBar call to create a new
        // dialog. ServerTask hides its dialog before UserSyncTask shows its own.
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
            ringProgressDialog = null;
        }
    }

    /**
     * Builds and returns a new list of two entries with fixed ids, book numbers, titles and dates.
     * It never touches the database or the server.
     */
    public ArrayList<BookReturnEntryDataobject> getBooks() {

        ArrayList<BookReturnEntryDataobject> mBooklists = new ArrayList<BookReturnEntryDataobject>();
        try {
            BookReturnEntryDataobject libIssuebookDataobject = new BookReturnEntryDataobject();
            libIssuebookDataobject.setId("1");
            libIssuebookDataobject.setBookNo("BB1");
            libIssuebookDataobject.setTitle("Science");
            libIssuebookDataobject.setIssueDate("10-05-2015");
            libIssuebookDataobject.setDueDate("24-05-2015");

            mBooklists.add(libIssuebookDataobject);

            libIssuebookDataobject = new BookReturnEntryDataobject();
            libIssuebookDataobject.setId("2");
            libIssuebookDataobject.setBookNo("BB2");
            libIssuebookDataobject.setTitle("Maths");
            libIssuebookDataobject.setIssueDate("15-05-2015");
            libIssuebookDataobject.setDueDate("29-05-2015");

            mBooklists.add(libIssuebookDataobject);

        } catch (Exception e) {

        }
        return mBooklists;
    }
}
