/*
 * Shows a pull-to-refresh list of exam timetable rows for the category held by GSExamActivity,
 * backed by a local SQLite table. When the device is online, invokeGetExams posts the session's
 * student object to a web service, replaces the category's stored rows with the reply, then starts
 * UserSyncTask to read rows back from the database into the shared adapter. When offline,
 * UserSyncTask runs directly on the cached rows. Every path that finds the table empty switches to
 * an error layout with a Retry button, and tapping a row opens a dialog of its detail rows and
 * marks it read. The fields mData, start, end and the two task references are shared between the
 * UI thread and the background tasks.
 */
package com.calterix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import com.calterix.adapters.ExamDetailListViewAdapter;
import com.calterix.adapters.ExamTimetableLVAdapter;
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
 * A {@link Fragment} listing the pending exams of the selected exam category.
 */
public class FragmentExamPending extends Fragment implements AdapterView.OnItemClickListener {


    private PullToRefreshListView mPullToRefreshLayout;
    /**
     * Holds the last rows read by either task; it is written on the background thread and read
     * later by the posted Runnable and by onPostExecute.
     */
    private ArrayList<ExamTimetableDataobject> mData;

    private OnFragmentInteractionListener mListener;
    private ExamTimetableLVAdapter mAdapter;
    /**
     * At most one dialog is tracked: non-null means one is showing, so showProgressBar will not
     * stack a second, and hideProgressBar sets it back to null.
     */
    private ProgressDialog ringProgressDialog;
    /**
     * Non-null while a UserSyncTask is running; every place that starts one checks for null first,
     * so only one runs at a time, and onPostExecute or onCancelled clears it.
     */
    private UserSyncTask mAuthTask = null;
    /**
     * Same single-run rule as mAuthTask, applied to the pull-up load.
     */
    private UserMoreSyncTask mMoreAuthTask = null;
    /**
     * Paging window: UserSyncTask resets it to 0 and 30, and each successful read advances start
     * by end, e.g. 0 to 30 to 60; the database query itself passes fixed offset and limit values
     * instead.
     */
    public int start = 0;
    public int end = 30;
    int count_list = 0;
    private LinearLayout mProblemLayout;
    private TextView mProblemTextView;
    private TextView mProblemDetailTextView;
    /**
     * Set when a pull-up starts or rows are read, and cleared in both tasks' onPostExecute.
     */
    private boolean mHasRequestedMore;
    private Context mContext;
    private Utilities utilities = null;
    public SQLiteDatabase sqdM = null;
    Handler handler;
    Runnable runnable;


    public FragmentExamPending() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for later use by dialogs, toasts and database helpers, which run after this
        // fragment is attached.
        mContext = getActivity();

        utilities = new Utilities();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_fragment_exam_pending, container, false);
        return rootView;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Views are looked up here rather than in onCreateView because getView() only returns the
        // inflated root once onCreateView has returned.
        super.onActivityCreated(savedInstanceState);

        Log.e("------------------","pending class calleddd");

        try{
            mPullToRefreshLayout = (PullToRefreshListView)getView().findViewById(R.id.ItemsListview);
            mPullToRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

            mProblemLayout = (LinearLayout) getView().findViewById(R.id.login_status);
            mProblemTextView = (TextView) getView().findViewById(R.id.login_status_message);
            mProblemDetailTextView = (TextView) getView().findViewById(R.id.login_status_message_detail);

            // The adapter outlives the view. When the view is recreated, it keeps its earlier
            // rows until the load below replaces them.
            if (mAdapter == null) {
                mAdapter = new ExamTimetableLVAdapter(mContext, R.layout.list_item_exam_timetable);
            }

            mPullToRefreshLayout.setAdapter(mAdapter);
            mPullToRefreshLayout.setOnItemClickListener(this);

            // This overrides the PULL_FROM_END mode set above, so the list ends up with the pull
            // gesture switched off even though the refresh listener below is still registered.
            mPullToRefreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);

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
                    // The null check keeps repeated pulls from starting a second load while one is
                    // still running.
                    if (mMoreAuthTask == null) {
                        mMoreAuthTask = new UserMoreSyncTask();
                        mMoreAuthTask.execute();
                    }
                }
            });
            // Online, the network fetch refreshes the table and then starts UserSyncTask itself;
            // offline, the cached rows are read straight away.
            if(NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                invokeGetExams();
            }else{


                if(mAuthTask == null){
                    mAuthTask = new UserSyncTask();
                    mAuthTask.execute();
                }
            }

        }catch (Exception e){
            // Any exception during setup is only printed, so the views may be left partly wired.
            e.printStackTrace();
        }
    }

    /**
     * To set error layout and handle the layout.
     */
    public void setLayoutifnodata() {

        try {
            // INVISIBLE rather than GONE keeps the list's space in the layout while the problem
            // messages are shown.
            mPullToRefreshLayout.setVisibility(View.INVISIBLE);
            mProblemLayout.setVisibility(View.VISIBLE);
            mProblemTextView.setText(ConstantCodes.NO_EXAMTT_FOUND);
            mProblemDetailTextView.setText(ConstantCodes.NO_EXAMTT_FOUND_DETAIL);
            FontUtils.setRobotoFont(mContext,mProblemTextView, "BoldItalic");
            FontUtils.setRobotoFont(mContext,mProblemDetailTextView, "LightItalic");

            Button inButton = (Button) getView().findViewById(R.id.try_again_button);
            inButton.setText("Retry");
            // Each call installs a fresh listener; Retry fetches again only when a connection
            // exists, otherwise it shows a toast and leaves the error layout in place.
            inButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if(NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED){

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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped item is cast to read its exam id for the detail dialog; a null item is
        // ignored.
        ExamTimetableEntityDataobject item = (ExamTimetableEntityDataobject) parent.getAdapter().getItem(position);
        if (item != null) {
            showDetail(item);
        }
    }
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Callback for interaction events of this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Loads the pending exams of the current category from the local database into the list.
     */
    public class UserSyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Shows the wait dialog and resets the paging window before each full reload.
                showProgressBar( mContext, getString(R.string.progress_please_wait));

                start = 0;
                end = 30;
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Waits one second before reading; if interrupted the task returns false, though
            // onPostExecute never reads the result.
            try {
                // Short delay before loading.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }

                try {
                    // Reads up to 100 rows from offset 0 for the current category; start and end
                    // are not passed to this query.
                    mData = utilities.getExamTimetableDoList(GSExamActivity.getInstance().sqd,false, 0, 100, false, "", 0, GSExamActivity.getInstance().catid);
                    if (mData != null) {

                        // With the reset values this gives start = 0 + 30 = 30.
                        start = start + end;
                        mHasRequestedMore = true;

                        // Adapter changes are posted to the UI thread; the Runnable reads mData
                        // when it runs, so it sees whatever mData holds at that moment.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The rows read replace whatever the adapter already holds.
                                mAdapter.clear();
                                for (ExamTimetableDataobject exam : mData)
                                    mAdapter.add(exam);

                            }
                        });
                    }
                } catch (Exception e) {
                }

            // Exceptions from the query are swallowed above, so the task still reports true.
            return true;
        }


        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing the reference lets the next caller that checks for null start a new task.
            mAuthTask = null;
            mAdapter.notifyDataSetChanged();
            mHasRequestedMore = false;

            // A non-null read swaps the error layout back to the list, which matters after a Retry
            // that succeeded.
            if(mData != null ) {
                mPullToRefreshLayout.setVisibility(View.VISIBLE);
                mProblemLayout.setVisibility(View.INVISIBLE);
            }
            // The error layout is decided by the table's row count, not by mData, so a count of
            // zero shows it even right after the list was made visible.
            count_list =  utilities.getExamTableRowCount(GSExamActivity.getInstance().sqd,GSExamActivity.getInstance().catid,0);
            if(count_list == 0){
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
     * Handles the pull-up load: it runs the same query as UserSyncTask but appends the rows to
     * those already in the adapter without clearing them, and shows no wait dialog.
     */
    public class UserMoreSyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Short delay before loading.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }

                try {
                    // Same fixed offset 0 and limit 100 as the full reload, for the same category.
                    mData = utilities.getExamTimetableDoList(GSExamActivity.getInstance().sqd,false, 0, 100, false, "", 0,GSExamActivity.getInstance().catid);
                    if (mData != null) {
                        start = start + end;
                        mHasRequestedMore = true;

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Errors while adding rows are dropped so the UI thread is not
                                // interrupted.
                                try {
                                    for (ExamTimetableDataobject exam : mData)
                                        mAdapter.add(exam);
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


            // The pull indicator is ended here only when the read returned null.
            if (mData == null)
                mPullToRefreshLayout.onRefreshComplete();

        }

        @Override
        protected void onCancelled() {
            // Clears the reference so a later pull can start a new load.
            mMoreAuthTask = null;
        }
    }

    public void invokeGetExams(){
        Log.e("------------------", "invokeGetExams method calleddd");
        // The dialog stays up until one of the response callbacks or the catch below hides it.
        showProgressBar(mContext, getString(R.string.progress_please_wait));

        AsyncHttpClient client = new AsyncHttpClient();
        StringEntity entity = null;
        try {
            Msg_DO msgDo = new Msg_DO();
            // These setters change the shared session student object itself, so the category id
            // and status value stay set on it after this request.
            SessionC.getCuStudentDataobject().setIexamcategoryid(GSExamActivity.getInstance().catid);
            SessionC.getCuStudentDataobject().setStatus("0");

            msgDo.setMsg(SessionC.getCuStudentDataobject());
            // If building the body throws, entity stays null and is still passed to the post
            // below.
            entity = new StringEntity(createJsonString(msgDo));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Decodes the body with the platform default charset.
                String _response = new String(responseBody);
                System.out.println("Response Reg----------- : " + _response);
                ResponseDO rdo = null;
                try{
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    rdo = gson.fromJson(_response, ResponseDO.class);
                    if(rdo != null){
                        // Only a reply without the error flag changes the table; an error reply
                        // leaves the stored rows as they were.
                        if(!rdo.isError()){
                            // Rows are deleted before the detail array is checked, so a successful
                            // reply with no details empties the category and the finally block
                            // then shows the error layout.
                            utilities.deleteExamData(GSExamActivity.getInstance().sqd,GSExamActivity.getInstance().catid,0);
                            if(rdo.getExamdetail_object() != null){
                                for(int i=0;i<rdo.getExamdetail_object().length;i++){
                                    rdo.getExamdetail_object()[i].setStatus(0);
                                    // Each record is stamped with status 0 and the category id as
                                    // text, e.g. catid 7 becomes "7", before it is inserted.
                                    rdo.getExamdetail_object()[i].setExamcategoryid(GSExamActivity.getInstance().catid + "");

                                    utilities.insertExamTimetableDetails(GSExamActivity.getInstance().sqd,rdo.getExamdetail_object()[i]);
                                }
                            }
                            hideProgressBar();
                        }else{
                            hideProgressBar();
                        }
                    }else{
                        hideProgressBar();
                        Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION,mContext);

                    }
                }catch(Exception e){
                    hideProgressBar();
                    Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION,mContext);
                }finally{
                    // The finally block runs after every outcome above, including a parse failure,
                    // and uses the stored row count to choose between the error layout and a
                    // database reload.
                    if(utilities.getExamTableRowCount(GSExamActivity.getInstance().sqd,GSExamActivity.getInstance().catid,0) == 0){
                        setLayoutifnodata();

                    }else{

                        if(mAuthTask == null){
                            mAuthTask = new UserSyncTask();
                            mAuthTask.execute();
                        }
                    }
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("-------------","in failure");
                // A missing body is logged as an empty string.
                String _response = responseBody != null ? new String(responseBody) : "";
                System.out.println("Response Reg----------- : " + _response);
                hideProgressBar();

                // show error layout
                if(utilities.getExamTableRowCount(GSExamActivity.getInstance().sqd,GSExamActivity.getInstance().catid,0) == 0){
                    setLayoutifnodata();

                }else{


                    if(mAuthTask == null){
                        mAuthTask = new UserSyncTask();
                        mAuthTask.execute();
                    }
                }


            }


        };
        try{
            // Sends the JSON body to the get_exam_detail endpoint; the handler above receives the
            // reply.
            client.post(mContext,
                    ConstantCodes.WEB_SERVICE_URL + "get_exam_detail",
                    entity, "application/json", responseHandler);

        }catch(Exception e){
            // A failure thrown while sending gets the same fallback as onFailure: hide the dialog,
            // then show the error layout or reload the cache.
            hideProgressBar();
            if(utilities.getExamTableRowCount(GSExamActivity.getInstance().sqd,GSExamActivity.getInstance().catid,0) == 0){
                setLayoutifnodata();

            }else{

                if(mAuthTask == null){
                    mAuthTask = new UserSyncTask();
                    mAuthTask.execute();
                }
            }
            e.printStackTrace();
        }


    }

    /**
     * Returns null if Gson throws while serialising.
     */
    public String createJsonString(Object data) {
        Gson gson = null;
        String jsonstr = null;
        try {
            gson = new Gson();
            jsonstr = gson.toJson(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonstr;
    }

    /**
     * The parameter shadows the field of the same name; when a dialog is already showing, the call
     * does nothing and the new text is ignored.
     */
    public void showProgressBar(Context mContext,
                                String text) {
        if (ringProgressDialog == null) {
            ringProgressDialog = new ProgressDialog(mContext);

            ringProgressDialog.setMessage(text);

            ringProgressDialog.setIndeterminate(true);
            ringProgressDialog.setCancelable(true); // Back press cancels dialog
            ringProgressDialog.setCanceledOnTouchOutside(false); // Touch outside does not cancel dialog

            ringProgressDialog.show();


        }
    }

    public void hideProgressBar() {


        if (ringProgressDialog != null) {
            // Setting the field to null after dismiss lets the next showProgressBar create a fresh
            // dialog.
            ringProgressDialog.dismiss();
            ringProgressDialog = null;

        }
    }

    public void showDetail(ExamTimetableEntityDataobject etimetable) {
            try {

                final Dialog alert = new Dialog(mContext);
                alert.getWindow();
                // The Android framework requires window features to be requested before
                // setContentView, so this call must stay ahead of it.
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alert.setCanceledOnTouchOutside(false);

                alert.setContentView(R.layout.dialog_exam_detail);
                final ListView detail_list = (ListView) alert.findViewById(R.id.lv_exam_detail);
                ExamDetailListViewAdapter detailAdapter = new ExamDetailListViewAdapter(mContext, R.layout.list_item_exam_detail);
                // Loads the detail rows stored for this exam id; a null result leaves the dialog
                // list empty.
                ArrayList<ExamTimeTableDetailObject> examDoList = utilities.getExamDetails(GSExamActivity.getInstance().sqd,etimetable.getIexamid());
                    if (examDoList != null) {
                        for(int i=0;i<examDoList.size();i++){
                            detailAdapter.add(examDoList.get(i));
                        }
                    }


                detail_list.setAdapter(detailAdapter);

                detailAdapter.notifyDataSetChanged();

                // Animation and size are set on the window before show so they apply to this
                // opening.
                alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                alert.show();
                // The row is marked read only after the dialog is shown, and the main list is then
                // redrawn.
                utilities.updateExamTTReadStatus(GSExamActivity.getInstance().sqd,etimetable.getIexamid());
                mAdapter.notifyDataSetChanged();

            }catch(Exception e){
                e.printStackTrace();
            }
    }

    public void refresh(){
        if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
            // A new empty adapter replaces the old one so earlier rows disappear before the fetch;
            // when offline the current list and adapter are kept and only a toast appears.
            mAdapter = new ExamTimetableLVAdapter(mContext, R.layout.list_item_exam_timetable);
            mPullToRefreshLayout.setAdapter(mAdapter);
            invokeGetExams();
        } else {
            Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
        }

    }


}
