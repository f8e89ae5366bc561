/*
 * Shows a list of exam categories for the student in the current session, read from a SQLite
 * database opened for that student. When the device is online, it posts the session student as
 * JSON to the exam category web service, replaces the category table with the returned rows, and
 * then loads the table into the list through UserSyncTask. When offline, it loads the stored table
 * straight away. If the table has no rows, a problem layout with a retry button replaces the list.
 * Tapping a category opens GSExamActivity. A static reference lets other code reach the live
 * instance, for example to call showDetail.
 */
package com.calterix;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.calterix.adapters.ExamCatListViewAdapter;
import com.calterix.adapters.ExamDetailListViewAdapter;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.FontUtils;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.ExamCategoryDataobject;
import com.calterix.dataobject.ExamTimetableEntityDataobject;
import com.calterix.dataobject.ExamTimeTableDetailObject;
import com.calterix.dataobject.Msg_DO;
import com.calterix.dataobject.ResponseDO;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.logging.Handler;

/**
 * An Activity rather than a fragment; it registers itself as the list's item click listener so a
 * tap opens the chosen category.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ExamFragment extends AppCompatActivity implements AdapterView.OnItemClickListener {


    private static final String TAG = ExamFragment.class.getSimpleName();

    /**
     * Set to this activity in onCreate and used for dialogs, toasts, adapters and the database
     * helper.
     */
    private Context mContext;
    private TextView mProblemDetailTextView;
    /**
     * Non-null while a full load is running; each call site checks for null before creating one,
     * so those paths start at most one at a time, and onPostExecute or onCancelled clears it.
     */
    private UserSyncTask mAuthTask = null;
    /**
     * Same guard for the pull-up reload task, which the refresh listener starts only when this is
     * null.
     */
    private UserMoreSyncTask mMoreAuthTask = null;
    private OnFragmentInteractionListener mListener;
    private PullToRefreshListView mPullToRefreshLayout;
    private LinearLayout mProblemLayout;
    private TextView mProblemTextView;
    /**
     * Holds the latest list read from the category table; written on the background thread and
     * iterated in a runnable posted to the UI thread.
     */
    private ArrayList<ExamCategoryDataobject> mData;
    private ExamCatListViewAdapter mAdapter;
    private boolean mHasRequestedMore;
    /**
     * UserSyncTask resets these to 0 and 30, and each successful read adds end to start, so one
     * load moves start from 0 to 30 and a following reload moves it to 60.
     */
    public int start = 0;
    public int end = 30;

    /**
     * Static so getInstance can hand out the live activity; onCreate sets it and onDestroy clears
     * it only if it still points at that instance.
     */
    private static ExamFragment reference;
    Handler handler;
    Runnable runnable;
    int count_list = 0;
    private Utilities utilities = null;
//Database Instances
    private SqlData sqlDataObject = null;

    /**
     * Open handle to the per-student database, shared by every query, insert and row count in this
     * class.
     */
    public SQLiteDatabase sqd = null;

    /**
     * Returns the cached helper, creating it on the first call only.
     */
    private SqlData createObject() {
        if (sqlDataObject == null) {
            sqlDataObject = new SqlData();
        }
        return sqlDataObject;
    }

    /**
     * Closes any handle that is already open, then opens the database whose name is a fixed prefix
     * plus the session student's id, so each student gets a separate store; SessionC must already
     * hold a student.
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
     * Returns the last instance created in onCreate, or null if none has been created yet or it
     * has been destroyed.
     */
    public static ExamFragment getInstance() {
        return reference;
    }




    /**
     * The order matters: context and helpers are set before the database opens, and the adapter is
     * attached before any load starts, because both the network callbacks and the tasks write into
     * mAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_exam);
        mContext = ExamFragment.this;
        utilities = new Utilities();
        reference = ExamFragment.this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        createObject();
        createDataBase();

        try {
            // setStatusBarColor exists only from Lollipop, so older devices keep the theme's
            // status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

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

            // An existing adapter is reused rather than replaced.
            if (mAdapter == null)
                mAdapter = new ExamCatListViewAdapter(mContext, R.layout.list_item_exam_cat);
            mPullToRefreshLayout.setAdapter(mAdapter);
            mPullToRefreshLayout.setOnItemClickListener(this);
            // DISABLED overrides the PULL_FROM_END set above, so while this mode stands the
            // refresh listener below is not triggered by a gesture.
            mPullToRefreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);

            // Pull-down does nothing; pull-up stamps the last-updated label with the current date
            // and time and starts UserMoreSyncTask unless one is already running.
            mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    mHasRequestedMore = true;
                    String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);

                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                    // Load the list again from the local database.
                    if (mMoreAuthTask == null) {
                        mMoreAuthTask = new UserMoreSyncTask();
                        mMoreAuthTask.execute();
                    }

                }
            });
            // Online, the fetch ends by starting UserSyncTask or showing the empty layout;
            // offline, the stored table is read directly.
            if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                invokeGetExamCat();
            } else {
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
        getMenuInflater().inflate(R.menu.menu_exam, menu);
        return true;
    }

    /**
     * Home closes the activity, search is consumed with no action, and refresh refetches when
     * online or shows a toast when offline.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_search) {
            return true;
        }

        if (id == R.id.action_refresh) {
            if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                // A new empty adapter is attached first, so the reloaded rows are not appended to
                // the ones already shown.
                mAdapter = new ExamCatListViewAdapter(mContext, R.layout.list_item_exam_cat);
                mPullToRefreshLayout.setAdapter(mAdapter);
                invokeGetExamCat();
            } else {
                Toast.makeText(mContext,ConstantCodes.INTERNET_NOT_AVAILABLE,Toast.LENGTH_LONG).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the list and shows the problem layout with the no-exam messages in italic Roboto. The
     * retry button refetches when online; the list becomes visible again only when a later
     * UserSyncTask returns a non-null list.
     */
    public void setLayoutifnodata() {
        try {
            mPullToRefreshLayout.setVisibility(View.INVISIBLE);
            mProblemLayout.setVisibility(View.VISIBLE);
            mProblemTextView.setText(ConstantCodes.NO_EXAMTT_FOUND);
            mProblemDetailTextView.setText(ConstantCodes.NO_EXAMTT_FOUND_DETAIL);
            FontUtils.setRobotoFont(mContext,mProblemTextView,"BoldItalic");
            FontUtils.setRobotoFont(mContext,mProblemDetailTextView,"LightItalic");
            Button retry_btn = (Button) findViewById(R.id.try_again_button);
            retry_btn.setText("Retry");
            retry_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                        ExamFragment.this.invokeGetExamCat();
                    } else {
                        Toast.makeText(mContext,ConstantCodes.INTERNET_NOT_AVAILABLE,Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full load from the local table: onPreExecute shows the progress dialog, the background step
     * reads every category and posts them to the adapter on the UI thread, and onPostExecute
     * switches between the list and the empty layout.
     */
    public class UserSyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // showProgressBar does nothing if a dialog is already open, so a dialog left open
                // by invokeGetExamCat is reused.
                showProgressBar(mContext, getString(R.string.progress_please_wait));
                start = 0;
                end = 30;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Pauses one second before reading; an interrupt returns false, which
                // onPostExecute does not inspect.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }

            try {

                // Replaces mData with every row in the category table, not a page bounded by start
                // and end.
                mData = utilities.getExamCatList(sqd);
                if (mData != null) {
                    start = start + end;
                    mHasRequestedMore = true;

                    // Adapter contents may only change on the UI thread, so the rows are added
                    // through a runnable rather than from this background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            for (ExamCategoryDataobject dataobject : mData) {
                                mAdapter.add(dataobject);
                            }

                        }
                    });
                }
            } catch (Exception e) {

            }
            // Returns true even when the read threw, because the catch above swallows the error.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so a later fetch or retry can start a new load.
            mAuthTask = null;

            mAdapter.notifyDataSetChanged();

            mHasRequestedMore = false;

            // The list is shown only when the read produced a list, even if that list is empty.
            if (mData != null) {
                mPullToRefreshLayout.setVisibility(View.VISIBLE);
                mProblemLayout.setVisibility(View.INVISIBLE);
            }

            // The row count, not mData, decides the empty state: with 0 rows the problem layout
            // replaces the list.
            count_list = utilities.getTableRowCount(sqd,ConstantCodes.TBL_EXAMCAT_TABLE);
            if(count_list == 0){
                setLayoutifnodata();
            }
            // Dismisses the dialog from onPreExecute, or one carried over from the network
            // request.
            hideProgressBar();
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            hideProgressBar();
        }
    }

    /**
     * Same read as UserSyncTask, but without the progress dialog or the start and end reset, and
     * it adds the whole table to the adapter's current items.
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
                mData = utilities.getExamCatList(sqd);
                if (mData != null) {
                    start = start + end;
                    mHasRequestedMore = true;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                for (ExamCategoryDataobject dataobject : mData) {
                                    mAdapter.add(dataobject);
                                }
                            } catch (Exception e) {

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
            // Cleared so the next pull-up can start another reload.
            mMoreAuthTask = null;

            mAdapter.notifyDataSetChanged();

            mHasRequestedMore = false;
            // The pull indicator is ended here only when the read returned null.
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
     * Forwards the uri only when a listener has been set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Reads the item through the clicked view's adapter so that position matches what was tapped;
     * a null item starts nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ExamCategoryDataobject dataobject = (ExamCategoryDataobject) adapterView.getAdapter().getItem(position);
        if (dataobject != null) {
            // The category id and name travel as the "id" and "name" extras.
            Intent subjectIntent = new Intent(mContext, GSExamActivity.class);
            subjectIntent.putExtra("id", dataobject.getIexamcategoryid());
            subjectIntent.putExtra("name", dataobject.getVexamcategory());
            startActivity(subjectIntent);
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Shows the progress dialog, posts the session student wrapped in a Msg_DO as JSON to the
     * get_exam_category endpoint, and on a response without the error flag rebuilds the category
     * table from the returned array. Success, failure and setup errors all end the same way: 0
     * stored rows show the empty layout, otherwise UserSyncTask loads the list.
     */
    public void invokeGetExamCat() {

        showProgressBar(mContext, getString(R.string.progress_please_wait));
        AsyncHttpClient client = new AsyncHttpClient();

        // If serialization fails this stays null and the post goes ahead with it.
        StringEntity entity = null;
        try {
            Msg_DO msg_do = new Msg_DO();
            msg_do.setMsg(SessionC.getCuStudentDataobject());
            entity = new StringEntity(createJsonString(msg_do));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            client.post(mContext, ConstantCodes.WEB_SERVICE_URL + "get_exam_category", entity, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, final byte[] responseBody) {
                    System.out.println("Response Reg : " + new String(responseBody));
                    try
                    {
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        // A body that parses to null counts as a server connection problem and
                        // shows the alert below.
                        ResponseDO response = gson.fromJson(new String(responseBody), ResponseDO.class);
                        if (response != null) {

                            if (!response.isError()) {
                                // The table is dropped and recreated, so the new rows replace the
                                // old ones instead of merging with them; when the response carries
                                // the error flag, the stored rows are kept.
                                sqlDataObject.drop_table(ConstantCodes.TBL_EXAMCAT_TABLE,sqd);
                                sqlDataObject.create_table(ConstantCodes.TBL_EXAMCAT_TABLE,ConstantCodes.TBL_EXAMCAT_FIELDS,ConstantCodes.TBL_EXAMCAT_DATATYPES,null,null,null,ConstantCodes.TBL_EXAMCAT_PK,null,sqd);

                                // A null array leaves the recreated table empty, so the finally
                                // block shows the empty layout.
                                if (response.getExamcat_object() != null) {
                                    for (int i1 = 0; i1 < response.getExamcat_object().length; i1++) {
                                        utilities.insertExamCatData(sqd,response.getExamcat_object()[i1]);
                                    }
                                }

                                hideProgressBar();
                            } else {
                                hideProgressBar();
                            }

                        } else {
                            hideProgressBar();
                            Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
                        }
                    }
                    catch(Exception e)
                    {
                        hideProgressBar();
                        Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
                    }
                    finally
                    {
                        // Show the stored categories, or the empty-state layout if there are none.
                        if(utilities.getTableRowCount(sqd,ConstantCodes.TBL_EXAMCAT_TABLE)==0){
                            setLayoutifnodata();
                        }
                        else {
                            if (mAuthTask == null) {
                                mAuthTask = new UserSyncTask();
                                mAuthTask.execute();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                    hideProgressBar();
                    if(utilities.getTableRowCount(sqd,ConstantCodes.TBL_EXAMCAT_TABLE)==0){
                        setLayoutifnodata();
                    }
                    else {
                        if (mAuthTask == null) {
                            mAuthTask = new UserSyncTask();
                            mAuthTask.execute();
                        }
                    }
                }
            });

        } catch (Exception e) {
            hideProgressBar();
            if(utilities.getTableRowCount(sqd,ConstantCodes.TBL_EXAMCAT_TABLE)==0){
                setLayoutifnodata();
            }
            else {
                if (mAuthTask == null) {
                    mAuthTask = new UserSyncTask();
                    mAuthTask.execute();
                }
            }
            e.printStackTrace();
        }
    }

    /**
     * Serializes any object with Gson and prints the result; returns null if serialization throws.
     */
    public String createJsonString(Object o) {

        String jsonString = null;
        try {
            Gson gson = new Gson();
            jsonString = gson.toJson(o);
            System.out.println(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    /**
     * The single progress dialog shared by every caller; null means no dialog is showing.
     */
    private ProgressDialog ringProgressDialog;

    /**
     * Only the first caller creates and shows a dialog, so nested calls keep the first message.
     * Back can cancel it, but a touch outside cannot.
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
     * Safe to call repeatedly: after the first dismissal the field is null and later calls do
     * nothing.
     */
    public void hideProgressBar() {
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
            ringProgressDialog = null;
        }
    }


    /**
     * Opens a borderless dialog listing the detail rows for the given exam's id, then records that
     * exam as read and tells the category adapter to redraw its views.
     */
    public void showDetail(ExamTimetableEntityDataobject examTimetableEntityDataobject) {

        try {
            final Dialog dialog = new Dialog(mContext);
            dialog.getWindow();
            // requestWindowFeature must come before setContentView, or the window refuses the
            // no-title request.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    //Hides the title bar
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_exam_detail);

            ListView exam_list = (ListView)dialog.findViewById(R.id.lv_exam_detail);
            //Display exam detail records
            ExamDetailListViewAdapter detailAdapter = new ExamDetailListViewAdapter(mContext, R.layout.list_item_exam_detail);
            // A null result leaves the dialog's list empty rather than failing.
            ArrayList<ExamTimeTableDetailObject> exam_et_list = utilities.getExamDetails(sqd, examTimetableEntityDataobject.getIexamid());
            if(exam_et_list!=null) {
                for (int i = 0; i < exam_et_list.size(); i++) {
                    detailAdapter.add(exam_et_list.get(i));
                }
            }
            exam_list.setAdapter(detailAdapter);
            detailAdapter.notifyDataSetChanged();

            // Applies the dialog animation and stretches the window to full width before it is
            // shown.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.show();

            // The read status is written only after the dialog has been shown; an exception
            // earlier in this block skips it.
            utilities.updateExamTTReadStatus(sqd, examTimetableEntityDataobject.getIexamid());
            this.mAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
