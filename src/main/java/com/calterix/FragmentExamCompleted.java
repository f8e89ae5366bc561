/*
 * Shows the completed exams of the category chosen in GSExamActivity as a list, and opens a dialog
 * with an exam's detail rows when one is tapped. When the device is online, invokeGetExams posts
 * the session's student object as JSON to the get_exam_detail service and rewrites the local exam
 * rows for that category with status 1. UserSyncTask then reads those rows back into the list
 * adapter off the main thread. Offline, only the local read runs. Whenever the stored count for
 * the category is zero, the list is swapped for a retry panel. One progress dialog field is shared
 * by the network call and both tasks.
 */
package com.calterix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.calterix.adapters.ExamDetailCompletedListViewAdapter;
import com.calterix.adapters.ExamTimetableCompleteLVAdapter;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.FontUtils;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.SessionC;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.ExamTimeTableDetailObject;
import com.calterix.dataobject.ExamTimetableDataobject;
import com.calterix.dataobject.ExamTimetableEntityDataobject;
import com.calterix.dataobject.Msg_DO;
import com.calterix.dataobject.ResponseDO;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.logging.Handler;

/**
 * The list's item clicks come back to this fragment. The exam table is reached through the static
 * GSExamActivity instance and its sqd and catid fields, not through getActivity.
 */
public class FragmentExamCompleted extends Fragment  implements AdapterView.OnItemClickListener {

    private OnFragmentInteractionListener mListener;
    private PullToRefreshListView mPullToRefreshLayout;
    private ExamTimetableCompleteLVAdapter mAdapter;
    private ArrayList<ExamTimetableDataobject> mData;
    /**
     * Set to true while a task reads rows and reset to false in each task's onPostExecute.
     */
    private boolean mHasRequestedMore;
    private Context mContext;
    /**
     * A null value means no reload task is running. Callers start a new task only when it is null,
     * and the task sets it back to null when it finishes or is cancelled, so requests made while
     * one runs are dropped.
     */
    private UserSyncTask mAuthTask = null;
    /**
     * Works as a running flag for the append task, in the same way mAuthTask does for the full
     * reload.
     */
    private UserMoreSyncTask mMoreAuthTask = null;
    /**
     * UserSyncTask resets these to 0 and 30, and each non-null read adds end to start. After the
     * first load start is 30, and after one append it is 60.
     */
    public int start = 0, end = 30;
    private LinearLayout mProblemLayout;
    private TextView mProblemTextView;
    private TextView mProblemDetailTextView;

    private ProgressDialog ringProgressDialog;
    /**
     * Holds the stored row count for the category and status 1, taken when the last full reload
     * finished.
     */
    int count_list=0;
    private Utilities utilities=null;

    Runnable runnable;
    Handler handler;

    public FragmentExamCompleted(){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize the class variable mContext when fragment is created
        mContext = getActivity();
        utilities=new Utilities();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_fragment_exam_completed, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here rather than in onCreateView, because getView() is non-null only
        // after onCreateView has returned.
        try {

            mPullToRefreshLayout = (PullToRefreshListView) getView().findViewById(R.id.ItemsListview);
            mPullToRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

            mProblemLayout = (LinearLayout) getView().findViewById(R.id.login_status);
            mProblemTextView = (TextView) getView().findViewById(R.id.login_status_message);
            mProblemDetailTextView = (TextView) getView().findViewById(R.id.login_status_message_detail);

            // An existing adapter is reused when the view is rebuilt, so rows already loaded are
            // kept until the load below replaces them.
            if (mAdapter == null)
                mAdapter = new ExamTimetableCompleteLVAdapter(mContext,R.layout.list_item_exam_timetable_complete);

            mPullToRefreshLayout.setAdapter(mAdapter);

            mPullToRefreshLayout.setOnItemClickListener(this);
            // This later call overrides PULL_FROM_END, so the pull gesture stays off and
            // onPullUpToRefresh is not reached until the mode is changed again.
            mPullToRefreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
            mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    mHasRequestedMore = true;
                    String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);

                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                    // Pulling again while an append task is still running starts nothing new.
                    if (mMoreAuthTask == null) {
                        mMoreAuthTask = new UserMoreSyncTask();
                        mMoreAuthTask.execute((Void) null);
                    }
                }
            });

            // Online, the server fetch runs first, and the local reload is started from its
            // callbacks. Offline, the stored rows are shown directly.
            if( NetworkUtil.getConnectivityStatus(mContext)!=NetworkUtil.TYPE_NOT_CONNECTED) {

                invokeGetExams();
            }else{

                if (mAuthTask == null) {
                    mAuthTask = new UserSyncTask();
                    mAuthTask.execute((Void) null);
                }
            }

        } catch (Exception e) {
            // Any setup failure is only logged, which can leave the list without an adapter or
            // listeners.
            e.printStackTrace();
        }
    }

    /**
     * Hides the list and shows the problem panel with the no-exams texts. Retry refetches only
     * when a connection exists; otherwise it shows a toast. Each call sets a new click listener,
     * replacing the previous one.
     */
    public void setLayoutifnodata(){
        try{
            mPullToRefreshLayout.setVisibility(View.INVISIBLE);
            mProblemLayout.setVisibility(View.VISIBLE);
            mProblemTextView.setText(ConstantCodes.NO_EXAMTT_FOUND);
            mProblemDetailTextView.setText(ConstantCodes.NO_EXAMTT_FOUND_DETAIL);

            FontUtils.setRobotoFont(mContext, mProblemTextView, "BoldItalic");
            FontUtils.setRobotoFont(mContext, mProblemDetailTextView, "LightItalic");

            Button button = (Button) getView().findViewById(R.id.try_again_button);
            button.setText("Retry");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if( NetworkUtil.getConnectivityStatus(mContext)!=NetworkUtil.TYPE_NOT_CONNECTED) {

                        invokeGetExams();
                    }else{
                        Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
                    }
                }
            });

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {
        // The row object is cast to ExamTimetableEntityDataobject; a null item opens no dialog.
        ExamTimetableEntityDataobject exam = (ExamTimetableEntityDataobject) av.getAdapter().getItem(position);
        if(exam!=null) {
            showDetail(exam);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * The category id and status "1" are written into the shared session student object before it
     * is wrapped in Msg_DO and serialized. Those values therefore stay in the session after the
     * call returns.
     */
    public void invokeGetExams() {
        showProgressBar(mContext,getString(R.string.progress_please_wait));
        StringEntity se = null;
        AsyncHttpClient client = new AsyncHttpClient();
        try {
            Msg_DO msgDo = new Msg_DO();
            SessionC.getCuStudentDataobject().setIexamcategoryid(GSExamActivity.getInstance().catid);
            SessionC.getCuStudentDataobject().setStatus("1");
            msgDo.setMsg(SessionC.getCuStudentDataobject());
            se = new StringEntity(createJsonString(msgDo));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // AsyncHttpClient delivers these callbacks on the thread that made the call, which
            // here is the main thread, so the views and the adapter can be touched directly.
            client.post(mContext, ConstantCodes.WEB_SERVICE_URL + "get_exam_detail", se, "application/json",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // called when response HTTP status is "200 OK"
                            System.out.println("Response Reg : "+new String(responseBody));
                            android.util.Log.e("---------", "Response Reg : "+ new String(responseBody));

                            ResponseDO rdo = null;
                            try {

                                Gson gson = new GsonBuilder().serializeNulls().create();
                                // The body is decoded with the platform default charset and parsed
                                // by Gson. Malformed JSON throws and falls into the catch below.
                                rdo = gson.fromJson(new String(responseBody), ResponseDO.class);

                                if (rdo != null) {
                                    // When the server reports an error, nothing is deleted or
                                    // inserted, so rows stored by an earlier fetch remain and are
                                    // still shown by the finally block.
                                    if (!rdo.isError()) {

                                        // Replace the stored completed exams of this category
                                        utilities.deleteExamData(GSExamActivity.getInstance().sqd, GSExamActivity.getInstance().catid,1);

                                        if (rdo.getExamdetail_object() != null) {
                                            // Each record is stamped with status 1 and the
                                            // category id as a string before insertion (for
                                            // example, catid 7 becomes "7"), so later reads
                                            // filtered by category and status find it.
                                            for (int i = 0; i < rdo.getExamdetail_object().length; i++) {
                                                rdo.getExamdetail_object()[i].setStatus(1);
                                                rdo.getExamdetail_object()[i].setExamcategoryid("" + GSExamActivity.getInstance().catid);
                                                utilities.insertExamTimetableDetails(GSExamActivity.getInstance().sqd, rdo.getExamdetail_object()[i]);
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

                            } catch (Exception e) {
                                hideProgressBar();
                                Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
                            }finally {

                                // This runs after every path above, including a parse failure.
                                // Zero stored rows shows the retry panel; otherwise a full reload
                                // is started if none is running.
                                if(utilities.getExamTableRowCount(GSExamActivity.getInstance().sqd, GSExamActivity.getInstance().catid,1)==0) {
                                    setLayoutifnodata();
                                }else{
                                    if (mAuthTask == null) {
                                        mAuthTask = new UserSyncTask();
                                        mAuthTask.execute((Void) null);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            hideProgressBar();
                            if(utilities.getExamTableRowCount(GSExamActivity.getInstance().sqd, GSExamActivity.getInstance().catid,1)==0) {
                                setLayoutifnodata();
                            }else{
                                if (mAuthTask == null) {
                                    mAuthTask = new UserSyncTask();
                                    mAuthTask.execute((Void) null);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // This covers an exception thrown while issuing the post itself and repeats the same
            // fallback as the callbacks.
            hideProgressBar();
            if(utilities.getExamTableRowCount(GSExamActivity.getInstance().sqd, GSExamActivity.getInstance().catid,1)==0) {
                setLayoutifnodata();
            }else{
                if (mAuthTask == null) {
                    mAuthTask = new UserSyncTask();
                    mAuthTask.execute((Void) null);
                }
            }
            e.printStackTrace();
        }

    }

    /**
     * Returns null when Gson throws, after logging the stack trace.
     */
    public String createJsonString(Object obj){
        String json=null;
        try{
            Gson gson = new Gson();
            json = gson.toJson(obj);
            System.out.println(json);
        }catch(Exception e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Does nothing while a dialog is already held, so a second caller's title is ignored and only
     * one dialog is shown. The back key can cancel it, but a touch outside cannot.
     */
    public void showProgressBar(Context context,String progressTitle) {
        if(ringProgressDialog==null) {
            ringProgressDialog=new ProgressDialog(context);
            ringProgressDialog.setMessage(progressTitle);
            ringProgressDialog.setIndeterminate(true);
            ringProgressDialog.setCancelable(true);
            ringProgressDialog.setCanceledOnTouchOutside(false);
            ringProgressDialog.show();
        }
    }

    /**
     * Clearing the field lets the next showProgressBar create a fresh dialog.
     */
    public void hideProgressBar(){
        if(ringProgressDialog !=null){
            ringProgressDialog.dismiss();
            ringProgressDialog=null;
        }
    }

    /**
     * Replaces the adapter's contents with the rows stored for the category at status 1. It shows
     * the progress dialog first and updates visibility when done.
     */
    public class UserSyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                showProgressBar(mContext, getString(R.string.progress_please_wait));
                // Paging counters restart for a full reload, so start goes from 0 to 30 once the
                // read succeeds.
                start = 0;
                end = 30;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                // Simulates a background job.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }

            try {

                // The query gets the fixed arguments 0 and 100, not start and end. The rows read
                // replace those mAdapter already holds.
                mData = utilities.getExamTimetableDoList(GSExamActivity.getInstance().sqd, false, 0,
                        100, false, "",1,GSExamActivity.getInstance().catid);

                if (mData != null) {
                    start += end;

                    mHasRequestedMore = true;

                    // ArrayAdapter changes must happen on the main thread, so clearing and
                    // refilling are posted there instead of being done in doInBackground.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            mAdapter.clear();
                            for (ExamTimetableDataobject exam : mData) {
                                mAdapter.add(exam);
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
            // Releasing the flag here lets a later fetch or retry start a new reload.
            mAuthTask = null;
            mAdapter.notifyDataSetChanged();
            mHasRequestedMore = false;

            // The list is shown only when the read returned rows. The stored count checked next
            // can still switch the view to the retry panel.
            if (mData != null) {
                mPullToRefreshLayout.setVisibility(View.VISIBLE);
                mProblemLayout.setVisibility(View.INVISIBLE);
            }

            // The decision to show the retry panel rests on the stored row count, not on how many
            // rows the adapter holds.
            count_list=utilities.getExamTableRowCount(GSExamActivity.getInstance().sqd, GSExamActivity.getInstance().catid,1);
            if(count_list==0) {
                setLayoutifnodata();
            }
            hideProgressBar();
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            // The progress dialog is removed here too, so a cancelled reload does not leave it on
            // screen.
            hideProgressBar();
        }
    }

    /**
     * Runs the same query as UserSyncTask, but appends the rows to the adapter without clearing it
     * first. It shows no progress dialog.
     */
    public class UserMoreSyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Simulates a background job.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }

            try {

                mData = utilities.getExamTimetableDoList(GSExamActivity.getInstance().sqd, false, 0,
                        100, false, "",1,GSExamActivity.getInstance().catid);

                if (mData != null) {
                    // Moves the paging counter forward by one page, as in UserSyncTask.
                    start += end;

                    mHasRequestedMore = true;

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                for (ExamTimetableDataobject exam : mData) {
                                    mAdapter.add(exam);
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

            // The pull indicator is reset here only when the read returned null.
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
     * Any failure while building the dialog is logged, and no dialog appears.
     */
    public void showDetail(ExamTimetableEntityDataobject exam_DO){
        try {
            final Dialog dialog = new Dialog(mContext);
            dialog.getWindow();
            // Android requires window features to be requested before content is set, so this call
            // must come before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);

            dialog.setContentView(R.layout.dialog_exam_detail);
            ListView lv_exam_detail =(ListView) dialog.findViewById(R.id.lv_exam_detail);

            ExamDetailCompletedListViewAdapter detailAdapter = new ExamDetailCompletedListViewAdapter(mContext,R.layout.list_item_exam_detail_complete);
            // Detail rows are looked up by the exam's id. A null result leaves the dialog's list
            // empty.
            ArrayList<ExamTimeTableDetailObject> examDetails = utilities.getExamDetails(GSExamActivity.getInstance().sqd,exam_DO.getIexamid());
            if(examDetails!=null){
                for(int i=0;i< examDetails.size();i++){
                    detailAdapter.add(examDetails.get(i));
                }
            }
            lv_exam_detail.setAdapter(detailAdapter);
            detailAdapter.notifyDataSetChanged();

            // Applies the dialog animation style and stretches the window to full width, with its
            // height following the content.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.show();

            // The exam is marked read once its dialog is shown, and the list is notified so the
            // row can redraw.
            utilities.updateExamTTReadStatus(GSExamActivity.getInstance().sqd,exam_DO.getIexamid());
            mAdapter.notifyDataSetChanged();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Online, a new adapter built with list_item_exam_timetable replaces the current one, so old
     * rows disappear before the fetch. Offline, the current list stays and a toast is shown.
     */
    public void refresh(){
        if( NetworkUtil.getConnectivityStatus(mContext)!=NetworkUtil.TYPE_NOT_CONNECTED) {

            mAdapter = new ExamTimetableCompleteLVAdapter(mContext, R.layout.list_item_exam_timetable);
            mPullToRefreshLayout.setAdapter(mAdapter);

            invokeGetExams();
        }else{
            Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
        }
    }

}
