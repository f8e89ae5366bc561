/*
 * Shows the syllabus of one subject as a searchable, paged list that is filled from a per-student
 * SQLite database. On start, when the device is online, it posts the subject as JSON to the
 * get_syllabus service. A reply without error replaces that subject's stored rows. After the
 * reply, or straight away when offline, UserSyncTask reads the first page from the database into
 * the adapter. Pulling up runs UserMoreSyncTask for the next page, and both tasks share the start
 * and end fields as the page cursor. When the subject has no stored rows, the list is swapped for
 * a message with a retry button.
 */
package com.calterix;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.format.DateUtils;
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
import com.calterix.adapters.SyllabusListViewAdapter;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.FontUtils;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.ResponseDO;
import com.calterix.dataobject.SubjectDataobject;
import com.calterix.dataobject.SyllabusDataobject;
import com.calterix.dataobject.SyllabusEntityDataobject;
import com.calterix.dataobject.Syllabus_DO;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.logging.Handler;

/**
 * Runs as an activity. The static reference field holds the most recently created instance so that
 * getInstance can hand it to other code.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SyllabusFragment extends AppCompatActivity implements AdapterView.OnItemClickListener {
    Handler handler;
    Runnable runnable;
    private static final String TAG = "SyllabusFragment";
    private PullToRefreshListView mPullToRefreshLayout;
    private SyllabusListViewAdapter mAdapter;
    private Context mContext;
    private boolean mHasRequestedMore;
    private TextView mProblemTextView,mProblemDetailTextView;
    private LinearLayout mProblemLayout;
    private ArrayList<SyllabusDataobject> mData;
    private OnFragmentInteractionListener mListener;
    private static SyllabusFragment reference = null;
    private UserSyncTask mAuthTask = null;
    private UserMoreSyncTask mMoreAuthTask = null;
    /**
     * Page cursor shared by both loading tasks. start is passed to getSyllabusList together with
     * end and advances by end after each non-null page, so reads happen at 0, 30, 60 and so on.
     * UserSyncTask resets the cursor to 0 and 30.
     */
    public int start = 0;
    public int end = 30;
    int count_list = 0;
    private Utilities utilities = null;
    private SqlData sqlDataObject = null;
    public SQLiteDatabase sqd = null;
    private ProgressDialog ringProgressDialog;
    public SubjectDataobject subjectDataobject;

    /**
     * Creates the SqlData helper on first call and reuses it afterwards. It must run before
     * createDataBase, which calls it through sqlDataObject.
     */
    private SqlData createObject() {
        if (sqlDataObject == null)
        {
            sqlDataObject = new SqlData();
        }
        return sqlDataObject;
    }

    /**
     * Closes any open handle before opening the database whose name ends in the current student's
     * id, so each student gets a separate store. After the close, the second check always passes.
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
     * Returns null until an instance has run onCreate, and the latest such instance after that,
     * because only onCreate sets the field.
     */
    public static SyllabusFragment getInstance() {
        return reference;
    }

    /**
     * Set the Content View, also instantiate the required objects
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_notes);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // mContext and reference are set before the adapter, the database and the tasks below use
        // them.
        mContext = this;
        reference = this;
        utilities = new Utilities();
        createObject();
        createDataBase();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Takes the selected subject from SubjectFragment's static instance. Its subject id keys
        // every read, delete, insert and count in this class.
        subjectDataobject= SubjectFragment.getInstance().subjectDataobject;
        try {
            // Pull-To-Refresh Layout
            mPullToRefreshLayout = (PullToRefreshListView) findViewById(R.id.ItemsListview);
            // PULL_FROM_END allows only the pull-up gesture, which pages in more rows, so
            // onPullDownToRefresh is left empty.
            mPullToRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            // Problem Layout
            mProblemLayout = (LinearLayout) findViewById(R.id.login_status);
            mProblemTextView = (TextView) findViewById(R.id.login_status_message);
            mProblemDetailTextView = (TextView) findViewById(R.id.login_status_message_detail);

            if (mAdapter == null) {
                mAdapter = new SyllabusListViewAdapter(mContext, R.layout.list_item_syllabus);
            }
            mPullToRefreshLayout.setAdapter(mAdapter);

            // Set a listener to be invoked when the list should be refreshed.
            mPullToRefreshLayout.setOnItemClickListener(this);
            mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    mHasRequestedMore = true;
                    // Update the LastUpdatedLabel
                    String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // At most one paging task runs at a time. The field is cleared only in that
                    // task's onPostExecute or onCancelled, so pulls made meanwhile start nothing.
                    if (mMoreAuthTask == null) {
                        mMoreAuthTask = new UserMoreSyncTask();
                        mMoreAuthTask.execute();
                    }
                }
            });

            // When online, fetch from the server, which then loads the list from the database.
            // When offline, skip the server and load whatever rows were stored earlier.
            if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                invokeGetSyllabus();
            } else {
                if (mAuthTask == null) {
                    mAuthTask = new UserSyncTask();
                    mAuthTask.execute();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notes, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Set up the SearchView
        SearchView searchView = null;
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        // Filters the current adapter as the user types. The field is read on each change, so a
        // fresh adapter from the refresh item is filtered too. Submitting is consumed and does
        // nothing more.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_search) {
            return true;
        } else if (itemId == R.id.action_refresh) {
            if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                // A new adapter drops the rows already shown, because the reload that follows
                // restarts at the first page and would otherwise append them a second time.
                mAdapter = new SyllabusListViewAdapter(mContext, R.layout.list_item_syllabus);
                mPullToRefreshLayout.setAdapter(mAdapter);
                invokeGetSyllabus();
            } else {
                Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
        SyllabusEntityDataobject item=(SyllabusEntityDataobject) parent.getAdapter().getItem(position);
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Shows the progress dialog and posts the subject, wrapped in Syllabus_DO, as JSON to the
     * get_syllabus endpoint. Success, failure and a thrown exception all end the same way: the
     * no-data layout when this subject has no stored rows, otherwise UserSyncTask, started only if
     * none is running.
     */
    public void invokeGetSyllabus(){
        showProgressBar(mContext, getString(R.string.progress_please_wait));
        AsyncHttpClient client = new AsyncHttpClient();
        StringEntity entity = null;
        try {

            Syllabus_DO object = new Syllabus_DO();
            object.setMsg(subjectDataobject);
            entity = new StringEntity(createJsonString(object));
        } catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            client.post(mContext, ConstantCodes.WEB_SERVICE_URL+"get_syllabus", entity, "application/json", new AsyncHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String responseData = new String(responseBody);
                    System.out.println("Response Reg : " + responseData);
                    try {
                        GsonBuilder builder = new GsonBuilder();
                        // Serialise null values
                        builder.serializeNulls();
                        Gson gson = builder.create();
                        ResponseDO mResDo = gson.fromJson(new String(responseBody), ResponseDO.class);
                        if (mResDo != null) {
                            // Rows are replaced only on a reply without error. The subject's
                            // stored rows are deleted, then each returned row is stamped with the
                            // subject id and inserted, so an empty reply leaves none. An error
                            // reply keeps the stored rows as they were.
                            if (!mResDo.isError()) {
                                utilities.deleteSyllabusData(sqd,subjectDataobject.getIsubjectid());
                                if(mResDo.getSyllabus_object()!=null && mResDo.getSyllabus_object().length>0) {
                                    for(int index=0;index<mResDo.getSyllabus_object().length;index++){
                                        mResDo.getSyllabus_object()[index].setIsubjectid(subjectDataobject.getIsubjectid());
                                        utilities.insertSyllabusDetails(sqd, mResDo.getSyllabus_object()[index]);
                                    }
                                }
                                // The dialog is hidden here, and UserSyncTask, started in the
                                // finally block, shows its own while it reads.
                                hideProgressBar();
                            } else {
                                hideProgressBar();
                            }
                        } else {
                            // Gson returns null for an empty body, and that case is reported as a
                            // server connection problem.
                            hideProgressBar();
                            Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION,
                                    mContext);
                        }
                    } catch (Exception e) {
                        hideProgressBar();
                        Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION,
                                mContext);
                    } finally {
                        // Runs after success, an error response or a parse failure alike. It
                        // counts this subject's rows only.
                        int countList= utilities.getSyllabusTableRowCount(sqd, subjectDataobject.getIsubjectid());
                        if (countList == 0) {
                            setLayoutifnodata();
                        } else {
                            if (mAuthTask == null) {
                                mAuthTask = new UserSyncTask();
                                mAuthTask.execute();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    // On a transport failure the stored rows are used as they are, the same as
                    // when offline.
                    hideProgressBar();
                    if (utilities.getSyllabusTableRowCount(sqd, subjectDataobject.getIsubjectid()) == 0) {
                        setLayoutifnodata();
                    } else {
                        if (mAuthTask == null) {
                            mAuthTask = new UserSyncTask();
                            mAuthTask.execute();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Reached when the post itself throws before any callback runs. It is handled the same
            // way as onFailure.
            hideProgressBar();
            if (utilities.getSyllabusTableRowCount(sqd, subjectDataobject.getIsubjectid()) == 0) {
                setLayoutifnodata();
            } else {
                if (mAuthTask == null) {
                    mAuthTask = new UserSyncTask();
                    mAuthTask.execute();
                }
            }
            e.printStackTrace();
        }
    }

    /**
     * To create the input Json string
     * @param obj
     * @return
     */
    public String createJsonString(Object obj) {
        String jasonString=null;
        try{
            Gson g = new Gson();
            jasonString= g.toJson(obj);
            System.out.println(jasonString);
        }catch(Exception e){
            e.printStackTrace();
        }
        return jasonString;
    }

    //To Display progress bar
    public void showProgressBar(Context context, String message) {
        // Only one dialog exists at a time. While one is showing, further calls are ignored,
        // including their message. The back key cancels it, but touches outside it do not.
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
     * Clearing the field lets the next showProgressBar call create a new dialog.
     */
    public void hideProgressBar() {
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
            ringProgressDialog=null;
        }
    }
    /**
     * Swaps the list for the problem layout with the no-syllabus texts. The retry button reruns
     * the server fetch when connected and shows a toast when not. Any exception is printed and
     * swallowed.
     */
    public void setLayoutifnodata() {
        try {
            mPullToRefreshLayout.setVisibility(View.INVISIBLE);
            mProblemLayout.setVisibility(View.VISIBLE);
            mProblemTextView.setText(ConstantCodes.NO_SYLLABUS_FOUND);
            mProblemDetailTextView.setText(ConstantCodes.NO_SYLLABUS_FOUND_DETAIL);
            FontUtils.setRobotoFont(mContext, mProblemTextView, "BoldItalic");
            FontUtils.setRobotoFont(mContext, mProblemDetailTextView, "LightItalic");
            Button logTryAgainButton = (Button) findViewById(R.id.try_again_button);
            logTryAgainButton.setText("Retry");
            logTryAgainButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                        invokeGetSyllabus();

                    } else {
                        Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Loads the first page of stored syllabus rows into the list.
     */
    public class UserSyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                showProgressBar(mContext,getString(R.string.progress_please_wait));
                // Resets the cursor so a reload starts at the first page, however far earlier
                // pulls had paged.
                start = 0;
                end = 30;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A one-second pause before reading. An interrupt ends the task with false, and
                // nothing is loaded.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }
            try {
                // Rows are added through runOnUiThread because the adapter feeds a ListView. With
                // start 0 and end 30, start becomes 30 for the next pull. Any exception is
                // swallowed and the task still returns true.
                mData =utilities.getSyllabusList(sqd, true, start, end, false, "",subjectDataobject.getIsubjectid());
                if (mData != null) {
                    start = start + end;
                    mHasRequestedMore = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for(SyllabusDataobject objectDo:mData) {
                                mAdapter.add(objectDo);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }catch(Exception e){
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing mAuthTask lets invokeGetSyllabus or onCreate start another load.
            mAuthTask = null;
            mAdapter.notifyDataSetChanged();
            mHasRequestedMore = false;
            // A non-null result makes the list visible, but a subject with no stored rows below
            // overrides this with the no-data layout.
            if(mData!=null){
                mPullToRefreshLayout.setVisibility(View.VISIBLE);
                mProblemLayout.setVisibility(View.INVISIBLE);
            }
            count_list =utilities.getSyllabusTableRowCount(sqd, subjectDataobject.getIsubjectid());
            if (count_list == 0) {
                setLayoutifnodata();
            }
            // Closes the dialog opened in onPreExecute, after the layout decision above.
            hideProgressBar();
        }

        @Override
        protected void onCancelled() {
            // Cancelling also releases the guard and the dialog, so a later load can start.
            mAuthTask = null;
            hideProgressBar();
        }
    }

    /**
     * Loads the next page of stored syllabus rows into the list.
     */
    public class UserMoreSyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Shows no dialog, because the pull-to-refresh footer already signals progress.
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
                // Reads the page at the current cursor, for example start 30 and end 30 after the
                // first load, then moves start on to 60. A null page leaves the cursor in place,
                // so the next pull reads the same position again.
                mData =utilities.getSyllabusList(sqd, true, start, end, false, "",subjectDataobject.getIsubjectid());
                if (mData != null) {
                    start = start + end;
                    mHasRequestedMore = true;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                for(SyllabusDataobject objectDo:mData) {
                                    mAdapter.add(objectDo);
                                }
                            } catch (Exception npe) {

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
            // onRefreshComplete hides the pull-up indicator, and clearing mMoreAuthTask lets the
            // next pull start a task.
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

}
