/*
 * Lists a student's messages from a local SQLite database in a pull-to-refresh list, switches
 * between inbox and sent views, filters the list by search text, and opens each message in a
 * dialog where the user can reply or download its attachment. On start, onCreate opens the
 * database. If the message table has rows, or there is no network, UserSyncTask loads the first
 * page from the database. Otherwise ServerTask fetches the list from the server, stores it, and
 * then starts UserSyncTask. Pulling up runs UserMoreSyncTask for the next page. The tasks share
 * the paging fields, mData, issent, the adapter and one progress dialog, and each task field is
 * non-null only while its task runs.
 */
package com.calterix;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterix.adapters.MessageListViewAdapter;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.FontUtils;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.ServerAccess;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.MessageDataobject;
import com.calterix.dataobject.MessageEntryDataobject;
import com.calterix.dataobject.MessageSectionDataobject;
import com.calterix.dataobject.PostMessageDO;
import com.calterix.dataobject.ResponseDO;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Handler;

/**
 * Activity whose background tasks (ServerTask, UserSyncTask, UserMoreSyncTask, the reply task and
 * DownloadFileFromURL) report back on the UI thread. They update the adapter and the visibility of
 * the list and the no-data layout.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MessageFragment extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "MessageFragment";
    /**
     * Dialog id passed to showDialog and dismissDialog by DownloadFileFromURL and matched in
     * onCreateDialog to build the horizontal download progress dialog.
     */
    public static final int progress_bar_type = 0;

    /**
     * Set in onCreate and returned by getInstance, so it holds the most recently created instance
     * of this activity.
     */
    private static MessageFragment reference;
    /**
     * Created by onCreateDialog and advanced by DownloadFileFromURL.onProgressUpdate, so it exists
     * only after showDialog(progress_bar_type) has run.
     */
    private ProgressDialog pDialog;

    private Context mContext;
    private MessageListViewAdapter mAdapter;

    private PullToRefreshListView mPullToRefreshLayout;
    private LinearLayout mProblemLayout;
    private TextView mProblemTextView, mProblemDetailTextView;

    /**
     * Each task field is set just before execute and reset to null in that task's onPostExecute or
     * onCancelled, so the null checks at every start site stop a second copy from running.
     */
    private UserSyncTask mAuthTask = null;
    private UserMoreSyncTask mMoreAuthTask = null;

    /**
     * The latest page returned by getMessageList. It is written on a background thread and read in
     * the runOnUiThread runnable and in UserSyncTask.onPostExecute.
     */
    private ArrayList<MessageDataobject> mData;
    private boolean mHasRequestedMore;

    /**
     * The single indeterminate dialog shared by every task. A null value means none is showing,
     * and showProgressBar relies on that.
     */
    private ProgressDialog ringProgressDialog;

    private ServerTask mServerTask;
    /**
     * Paging window passed to getMessageList. UserSyncTask resets it to 0 and 30, and each
     * non-null page adds end to start, so start moves 0, 30, 60 while end stays 30.
     */
    public int start = 0;
    public int end = 30;
    int count_list = 0;

    private Utilities utilities = null;
    /**
     * True while the sent view is shown. It selects the rows getMessageList returns and the action
     * bar title, and it makes showDetail hide the reply controls.
     */
    public boolean issent = false;
    Handler handler;
    Runnable runnable;

    // for sq data.....
    public SqlData sqlDataObject = null;
    /**
     * Handle to the per-student database opened by createDataBase and passed to every Utilities
     * query and update in this class.
     */
    public SQLiteDatabase sqd = null;


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter item at the clicked position is cast to a message entry, and a null item
        // opens nothing.
        MessageEntryDataobject item = (MessageEntryDataobject) adapterView.getAdapter().getItem(i);
        if (item != null) {
            showDetail(item);
        }
    }

    /**
     * Creates the SqlData helper lazily. It must run before createDataBase, which calls
     * create_database on it.
     */
    private SqlData createObject() {
        if (sqlDataObject == null) {
            sqlDataObject = new SqlData();
        }
        return sqlDataObject;
    }

    /**
     * Closes any handle that is already open, then opens a database whose name ends with the
     * current student's id, so each student's messages live in a separate database. After the
     * first block sqd is always null, so the second block always runs.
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


    public static MessageFragment getInstance() {
        return reference;
    }


    /**
     * Order matters here. The database must be open before the row count decides which task runs,
     * and the adapter must be set on the list before any task adds rows to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message);

        this.mContext = this;
        reference = this;
        utilities = new Utilities();

        createObject();
        createDataBase();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        try {
            mPullToRefreshLayout = (PullToRefreshListView) findViewById(R.id.ItemsListview);
            // PULL_FROM_END allows only the pull-up gesture, which is why onPullDownToRefresh is
            // empty and only loading more is wired.
            mPullToRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

            mProblemLayout = (LinearLayout) findViewById(R.id.login_status);
            mProblemTextView = (TextView) findViewById(R.id.login_status_message);
            mProblemDetailTextView = (TextView) findViewById(R.id.login_status_message_detail);

            // The adapter is built once here. The inbox and sent switches later replace it with a
            // fresh, empty one.
            if (mAdapter == null) {
                mAdapter = new MessageListViewAdapter(mContext, R.layout.list_item_section_message);
            }
            mPullToRefreshLayout.setAdapter(mAdapter);

            mPullToRefreshLayout.setOnItemClickListener(this);
            mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                    // Stamps the pull indicator with the current date and time, then starts
                    // loading the next page unless a load-more task is already running.
                    MessageFragment.this.mHasRequestedMore = true;
                    String label = DateUtils.formatDateTime(mContext,
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                    if (mMoreAuthTask == null) {
                        mMoreAuthTask = new UserMoreSyncTask();
                        mMoreAuthTask.execute((Void) null);
                    }
                }
            });

            // Stored rows are shown first. With an empty table the server is asked only when a
            // connection exists. Offline, UserSyncTask still runs, finds a row count of 0, and
            // shows the no-data layout.
            if (utilities.getTableRowCount(sqd, ConstantCodes.TBL_MESSAGE_DETAILS) != 0) {
                if (this.mAuthTask == null) {
                    mAuthTask = new UserSyncTask();
                    mAuthTask.execute((Void) null);
                }
            } else {
                if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                    if (this.mServerTask == null) {
                        mServerTask = new ServerTask();
                        mServerTask.execute((Void) null);
                    }
                } else {
                    if (this.mAuthTask == null) {
                        mAuthTask = new UserSyncTask();
                        mAuthTask.execute((Void) null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search view filters the adapter on every text change. Submitting is consumed and
        // does nothing more, because filtering has already happened while typing.
        getMenuInflater().inflate(R.menu.menu_message, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (mAdapter != null)
                    mAdapter.getFilter().filter(newText);
                return true;
            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Home closes the activity. Inbox and sent set issent, swap in an empty adapter, and run
        // UserSyncTask, which resets paging to 0 so the chosen view loads from its first page.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_search) {
            return true;
        } else if (id == R.id.action_inbox) {
            issent = false;
            mAdapter = new MessageListViewAdapter(mContext, R.layout.list_item_section_message);
            mPullToRefreshLayout.setAdapter(mAdapter);
            if (mAuthTask == null) {
                mAuthTask = new UserSyncTask();
                mAuthTask.execute((Void) null);
            }
            return true;
        } else if (id == R.id.action_sent) {
            issent = true;
            mAdapter = new MessageListViewAdapter(mContext, R.layout.list_item_section_message);
            mPullToRefreshLayout.setAdapter(mAdapter);
            if (mAuthTask == null) {
                mAuthTask = new UserSyncTask();
                mAuthTask.execute((Void) null);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the list and shows the problem layout with the no-messages text. Its Retry button
     * starts ServerTask only when a connection exists and otherwise shows a toast.
     */
    public void setLayoutifnodata() {
        try {
            mPullToRefreshLayout.setVisibility(View.INVISIBLE);
            mProblemLayout.setVisibility(View.VISIBLE);
            mProblemTextView.setText(ConstantCodes.NO_MSG_FOUND);
            mProblemDetailTextView.setText(ConstantCodes.NO_MSG_FOUND_DETAIL);

            FontUtils.setRobotoFont(mContext, mProblemTextView, "BoldItalic");
            FontUtils.setRobotoFont(mContext, mProblemDetailTextView, "LightItalic");

            Button mTryAgainRequest = (Button) findViewById(R.id.try_again_button);
            mTryAgainRequest.setText("Retry");
            mTryAgainRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                        if (MessageFragment.this.mServerTask == null) {
                            mServerTask = new ServerTask();
                            mServerTask.execute((Void) null);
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
     * Does nothing while a dialog is already showing, so a second caller keeps the first dialog
     * and its message. The dialog can be cancelled with back, but that does not stop the task that
     * opened it.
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
     * Clearing the field after dismissing lets the next showProgressBar create a new dialog.
     */
    public void hideProgressBar() {
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
            ringProgressDialog = null;
        }
    }


    /**
     * Builds a fixed sample list in adapter order: a section header, an entry, a second header,
     * then two entries under it. Any exception simply returns the items added so far.
     */
    public ArrayList<MessageDataobject> getMessage() {
        ArrayList<MessageDataobject> myList = new ArrayList<MessageDataobject>();
        try {
            MessageSectionDataobject myMessageSectionDataobject = new MessageSectionDataobject();
            myMessageSectionDataobject.setTitle("12th May 2015");
            MessageEntryDataobject myMessageEntryDataobject = new MessageEntryDataobject();
            myMessageEntryDataobject.setId(1);
            myMessageEntryDataobject.setSubject("Message From Admin");
            myMessageEntryDataobject.setMsg("Hello, Today school is closed due to heavy rain, so do not come to school regards");
            myMessageEntryDataobject.setMsgFrom("sender.one@school.example");
            myMessageEntryDataobject.setDate("07:00 am");
            myList.add(myMessageSectionDataobject);
            myList.add(myMessageEntryDataobject);

            MessageSectionDataobject myMessageSectionDataobject2 = new MessageSectionDataobject();
            myMessageSectionDataobject2.setTitle("11th May 2015");
            MessageEntryDataobject myMessageEntryDataobject2 = new MessageEntryDataobject();
            myMessageEntryDataobject2.setId(2);
            myMessageEntryDataobject2.setSubject("Exam Time Table");
            myMessageEntryDataobject2.setMsg("Hello, Please find a Exam time table for Ist Internal exam regards");
            myMessageEntryDataobject2.setMsgFrom("sender.one@school.example");
            myMessageEntryDataobject2.setDate("05:00 pm");
            myList.add(myMessageSectionDataobject2);
            myList.add(myMessageEntryDataobject2);

            MessageEntryDataobject myMessageEntryDataobj = new MessageEntryDataobject();
            myMessageEntryDataobj.setId(3);
            myMessageEntryDataobj.setSubject("Important Notice!!!");
            myMessageEntryDataobj.setMsg("Hello, Please collect your books from library before 30th May 2015 regards");
            myMessageEntryDataobj.setMsgFrom("sender.two@school.example");
            myMessageEntryDataobj.setDate("03:00 pm");
            myList.add(myMessageEntryDataobj);
        } catch (Exception e) {
        }
        return myList;
    }

    /**
     * Builds a message dialog showing the sender, subject, date, body, an optional attachment link
     * and the reply controls. It then marks the message as read in the database and in the list,
     * and asks the home activity to refresh its values.
     */
    public void showDetail(final MessageEntryDataobject messageDataobject) {
        try {
            final Dialog mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setContentView(R.layout.dialog_message_reply);

            TextView titletext = ((TextView) mDialog.findViewById(R.id.msgFrom));
            // Concatenating with "From: " turns the Spanned result of fromHtml into plain text, so
            // only the decoded characters of the sender are shown.
            titletext.setText("From: " + Html.fromHtml(messageDataobject.getMsgFrom()));

            TextView subtext = ((TextView) mDialog.findViewById(R.id.msgSubject));
            subtext.setText(Html.fromHtml(messageDataobject.getSubject()));

            try {
                // Dates in dd/MM/yyyy form are rewritten as month name, day, year and weekday. Any
                // other value, such as a time-only string like "07:00 am", fails to parse and is
                // shown unchanged by the catch below.
                SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat reqdate = new SimpleDateFormat("MMMM dd, yyyy EEEE");
                Date mydate = dateformat.parse(messageDataobject.getDate());
                TextView datetext = ((TextView) mDialog.findViewById(R.id.msgDate));
                datetext.setText("receive on " + reqdate.format(mydate));
            } catch (Exception e) {
                TextView datetext = ((TextView) mDialog.findViewById(R.id.msgDate));
                datetext.setText("receive on " + messageDataobject.getDate());
            }

            TextView bodytext = ((TextView) mDialog.findViewById(R.id.msgBody));
            bodytext.setText(Html.fromHtml(messageDataobject.getMsg()));

            final EditText mViewReplyMsg = (EditText) mDialog.findViewById(R.id.msgReply);
            Button mReply = (Button) mDialog.findViewById(R.id.btnReply);

            // Messages in the sent view cannot be replied to, so the reply box and button are
            // removed from the layout.
            if (issent) {
                mViewReplyMsg.setVisibility(View.GONE);
                mReply.setVisibility(View.GONE);
            }

            final TextView attachtext = ((TextView) mDialog.findViewById(R.id.msgAttach));
            // The attachment link appears only for a non-null, non-empty path. Tapping it drops
            // the path's first character and appends the rest to IMAGE_URL before downloading.
            if (messageDataobject.getAttach() != null && !messageDataobject.getAttach().equals("")) {
                attachtext.setVisibility(View.VISIBLE);

                attachtext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DownloadFileFromURL().execute(ConstantCodes.IMAGE_URL + messageDataobject.getAttach().substring(1));
                    }
                });
            } else {
                attachtext.setVisibility(View.INVISIBLE);
            }

            mReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whitespace-only input counts as empty and shows the required-field error
                    // instead of sending.
                    final String msg = mViewReplyMsg.getText().toString().trim();
                    if (TextUtils.isEmpty(msg)) {
                        mViewReplyMsg.setError(getString(R.string.error_field_required));
                        mViewReplyMsg.requestFocus();
                    } else {
                        if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                            // The reply goes from the current student's address to the original
                            // sender, with "Fwd: " prefixed to the subject and "-" as the
                            // attachment value.
                            final PostMessageDO postMessageDO = new PostMessageDO();
                            postMessageDO.setUserName(SessionC.getCuStudentDataobject().getVusername());
                            postMessageDO.setSubject("Fwd: " + messageDataobject.getSubject());
                            postMessageDO.setMsgFrom(SessionC.getCuStudentDataobject().getVemailaddress());
                            postMessageDO.setMsgTo(messageDataobject.getMsgFrom());
                            postMessageDO.setMsg(msg);
                            postMessageDO.setAttach("-");
                            // Runs the send off the UI thread behind the shared progress dialog. A
                            // null response maps to false, which shows the generic problem error
                            // on the reply box.
                            new AsyncTask<Void, Void, Boolean>() {
                                ResponseDO response = null;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    showProgressBar(mContext, "Please wait....");
                                }

                                @Override
                                protected Boolean doInBackground(Void... voids) {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    response = new ServerAccess().sendReplyMessage(postMessageDO);
                                    if (response == null) {
                                        return false;
                                    }
                                    return true;
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    super.onPostExecute(result);
                                    hideProgressBar();
                                    if (result) {
                                        // A response of "yes" in any letter case counts as
                                        // success. Any other value shows the server's message as
                                        // an error on the reply box, and the dialog stays open.
                                        if (response.getResponse().toLowerCase().equals("yes")) {
                                            Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                                            mDialog.dismiss();
                                            // Reloads the messages so that the reply shows in the sent box.
                                            mAdapter.clear();
                                            // ServerTask fetches and stores the list again, then
                                            // chains into UserSyncTask, which fills the cleared
                                            // adapter from page 0.
                                            if (mServerTask == null) {
                                                mServerTask = new ServerTask();
                                                mServerTask.execute((Void) null);
                                            }
                                        } else {
                                            mViewReplyMsg.setError(response.getMsg());
                                        }
                                    } else {
                                        mViewReplyMsg.setError(getString(R.string.error_some_problem));
                                    }
                                }
                            }.execute();
                        } else {
                            Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            // The window is sized to full width and content height after the content view is set
            // and before show, so the layout applies when the dialog first appears.
            mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mDialog.show();

            // The read flag is stored in the database and set on the in-memory entry, so the list
            // redraws at once without another query.
            utilities.updateMsgReadStatus(sqd, messageDataobject.getId());
            messageDataobject.setIsread(1);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Skipped when building the dialog failed, because the catch above returns early.
        try {
            if (GSHomeActivity.getInstance() != null) {
                GSHomeActivity.getInstance().setHomeValues();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Offers the same inbox and sent switch as the menu items. Index 0 selects inbox and index 1
     * selects sent.
     */
    public void showOptionPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Choose ");
        builder.setItems(new CharSequence[]{"Inbox", "Sent"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        issent = false;
                        mAdapter = new MessageListViewAdapter(mContext, R.layout.list_item_section_message);
                        mPullToRefreshLayout.setAdapter(mAdapter);
                        if (mAuthTask == null) {
                            mAuthTask = new UserSyncTask();
                            mAuthTask.execute((Void) null);
                        }
                        break;
                    case 1:
                        issent = true;
                        mAdapter = new MessageListViewAdapter(mContext, R.layout.list_item_section_message);
                        mPullToRefreshLayout.setAdapter(mAdapter);
                        if (mAuthTask == null) {
                            mAuthTask = new UserSyncTask();
                            mAuthTask.execute((Void) null);
                        }
                        break;
                }
            }
        });
        builder.show();
    }


    /**
     * Called through showDialog for the download. It builds a determinate 0 to 100 horizontal
     * progress dialog and returns null for any other id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }


    /**
     * Downloads one URL into the public Downloads directory on a background thread and reports
     * percentage progress. It then opens the saved file with a viewer chosen by its MIME type.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // The saved file keeps the URL's last path segment, so "a/b/report.pdf" is saved
                // as "report.pdf".
                final String fileName = f_url[0].substring(f_url[0].lastIndexOf("/") + 1);

                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();

                // Progress is total * 100 / length. With a length of 2048, the first 1024-byte
                // read publishes 50. A length of 0 makes the division throw, and the catch then
                // returns an empty path.
                int lenghtOfFile = conection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                OutputStream output = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + fileName);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();

                // This is the path the file was written to. The empty string returned on any
                // exception tells onPostExecute that nothing was saved.
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + fileName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";

        }

        /**
         * Progress arrives as a decimal string from publishProgress and is parsed back to an int
         * for the dialog.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_path) {
            // dismiss the dialog after the file was downloaded
            dismissDialog(progress_bar_type);

            // An empty path means the download failed, so no viewer is launched.
            if (!file_path.equals("")) {
                File file = new File(file_path);
                MimeTypeMap map = MimeTypeMap.getSingleton();

                Intent target = new Intent(Intent.ACTION_VIEW);

                // fileExt returns the extension with its leading dot, such as ".pdf", so
                // substring(1) strips the dot for MimeTypeMap. fileExt returns null when the path
                // has no dot, and the type then stays null.
                String ext = fileExt(file_path);
                String type = ext == null ? null : map.getMimeTypeFromExtension(ext.substring(1));

                // The file is shared through a content URI whose authority is the package name
                // plus ".provider". The read-grant flag lets the receiving app open it.
                target.setDataAndType(GenericFileProvider.getUriForFile(mContext, getPackageName() + ".provider", file), type);
                target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // A missing viewer for the type is reported with a toast instead of crashing.
                try {
                    startActivity(target);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Removes any query string, takes the text from the last dot, cuts it at the first % or /, and
     * lowercases it. For example "a/b.PDF?x=1" gives ".pdf", "dir.v2/file" gives ".v2", and a path
     * with no dot gives null.
     */
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf("."));
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }


    /**
     * Fetches the message list for the student's email address and inserts every entry of
     * getLstMsgSent into the local table. It then shows either the no-data layout or the first
     * page through UserSyncTask.
     */
    public class ServerTask extends AsyncTask<Void, Void, Boolean> {
        ResponseDO response = null;

        @Override
        protected void onPreExecute() {
            showProgressBar(mContext, "Please wait....");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // An interruption during the short delay ends the task as a failure without
                // contacting the server.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return false;
            }

            response = new ServerAccess().getMessageList(SessionC.getCuStudentDataobject().getVemailaddress());
            if (response == null) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so that the Retry button or the reply flow can start a new fetch once
            // this one has finished.
            mServerTask = null;
            hideProgressBar();
            if (success) {
                // Rows are inserted only when the response says "yes". A failed or refused fetch
                // still falls through to the row-count check, so rows stored earlier are still
                // shown.
                if (response.getResponse().toLowerCase().equals("yes")) {
                    if (response.getLstMsgSent() != null) {
                        for (int i = 0; i < response.getLstMsgSent().length; i++) {
                            utilities.insertMessageDetails(sqd, response.getLstMsgSent()[i]);
                        }
                    }
                }
            }

            if (utilities.getTableRowCount(sqd, ConstantCodes.TBL_MESSAGE_DETAILS) == 0) {
                setLayoutifnodata();
            } else if (mAuthTask == null) {
                mAuthTask = new UserSyncTask();
                mAuthTask.execute((Void) null);
            }

            // Any exception from refreshing the home activity is ignored so it cannot affect this
            // screen.
            try {
                if (GSHomeActivity.getInstance() != null) {
                    GSHomeActivity.getInstance().setHomeValues();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onCancelled() {
            mServerTask = null;
            hideProgressBar();
        }
    }


    /**
     * Loads the first page for the current view. It resets paging, sets the title from issent, and
     * appends the page's rows to the adapter.
     */
    public class UserSyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                {
                    showProgressBar(mContext, getString(R.string.progress_please_wait));
                    // Resetting to start 0 and end 30 makes every inbox or sent switch read from
                    // the beginning rather than continuing the previous view's paging.
                    start = 0;
                    end = 30;
                    count_list = 0;

                    if (issent) {
                        getSupportActionBar().setTitle("Message : Sent");
                    } else {
                        getSupportActionBar().setTitle("Message : Inbox");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }
            try {
                // The query runs off the UI thread, but rows are added to the adapter inside
                // runOnUiThread because the adapter backs a visible list. The runnable reads
                // mAdapter when it runs, so rows go into whichever adapter is current at that
                // moment.
                mData = utilities.getMessageList(sqd, true, start, end, false, "", issent, SessionC.getCuStudentDataobject().getVemailaddress());
                if (mData != null) {
                    MessageFragment.this.start = MessageFragment.this.start + MessageFragment.this.end;
                    mHasRequestedMore = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (MessageDataobject message : mData) {
                                mAdapter.add(message);
                            }
                        }
                    });

                }
            } catch (Exception e) {
            }

            // Returns true even when the query fails, so onPostExecute bases its choices on mData
            // and the table row count rather than on success.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            mAdapter.notifyDataSetChanged();
            mHasRequestedMore = false;
            // The list is shown only when a page came back. Then the no-data layout replaces it
            // when the whole message table is empty, whatever issent is.
            if (mData != null) {
                mPullToRefreshLayout.setVisibility(View.VISIBLE);
                mProblemLayout.setVisibility(View.INVISIBLE);
            }
            count_list = utilities.getTableRowCount(sqd, ConstantCodes.TBL_MESSAGE_DETAILS);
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
     * Loads the next page for the pull-up gesture, starting from the current start and end. Unlike
     * UserSyncTask, it shows no progress dialog and does not reset paging.
     */
    public class UserMoreSyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }

            try {
                mData = utilities.getMessageList(sqd, true, start, end, false, "", issent, SessionC.getCuStudentDataobject().getVemailaddress());
                if (mData != null) {
                    MessageFragment.this.start = MessageFragment.this.start + MessageFragment.this.end;
                    mHasRequestedMore = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Exceptions from adding rows are ignored, so a failure part-way
                                // leaves the rows added before it.
                                for (MessageDataobject message : mData) {
                                    mAdapter.add(message);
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
            // Clearing the field lets the next pull-up start another load.
            mMoreAuthTask = null;
            mAdapter.notifyDataSetChanged();
            mHasRequestedMore = false;
            // The pull-up indicator is finished here whether or not the query returned rows.
            mPullToRefreshLayout.onRefreshComplete();
        }

        @Override
        protected void onCancelled() {
            mMoreAuthTask = null;
        }
    }
}
