/*
 * onCreate opens the per-student database. It then starts a server download if the table is empty
 * and the device is online; otherwise it loads the first page of stored rows. ServerTask downloads
 * in the background, lets the subclass store the reply when it answers yes, and then reloads page
 * one whatever the outcome. ListTask appends the next page and advances the shared start offset.
 * Pulling at the list's end, the refresh menu item and the try-again button drive these tasks. The
 * fetch method and the pull handler start a task only while its field is null, and each task
 * clears its field in onPostExecute.
 */
package com.calterix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.ResponseDO;

import java.util.ArrayList;

/**
 * Activity listing one table of the student's class (notes, assignments) from the per-student
 * database, 30 at a time. The server copy is fetched when nothing is stored yet and on refresh.
 */
public abstract class ClassListActivity<T> extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * table is used by every read, count, read-mark update and rebuild here. name fills the
     * no-data message.
     */
    private final String table, title, name;
    public SQLiteDatabase sqd = null;
    protected SqlData sqlDataObject = null;
    protected Utilities utilities;
    private Context mContext;
    private PullToRefreshListView mPullToRefreshLayout;
    private LinearLayout mProblemLayout;
    protected ArrayAdapter<T> mAdapter;
    private ListTask mListTask = null;
    private ServerTask mServerTask = null;
    private ProgressDialog ringProgressDialog;
    /**
     * Row offset of the next page. It grows by pageSize after each non-null page (60 after two
     * pages) and goes back to 0 in loadFirstPage.
     */
    private int start = 0;
    private int pageSize = 30;

    protected ClassListActivity(String table, String title, String name) {
        this.table = table;
        this.title = title;
        this.name = name;
    }

    protected abstract ArrayAdapter<T> newAdapter();

    /** The stored rows from start, at most count, with section headers. */
    protected abstract ArrayList<T> getList(int start, int count);

    /** The server's rows for the student's class and division (background thread). */
    protected abstract ResponseDO download(String course, String batch);

    /** Replaces the stored rows with the reply's, when it has a list. */
    protected abstract void store(ResponseDO response);

    private void createDataBase() {
        if (sqlDataObject == null) {
            sqlDataObject = new SqlData();
        }
        // The database is named from the session's student id, so a student must be in the session
        // before this runs, and each student's rows stay separate.
        sqd = sqlDataObject.create_database("appmahdi_gschool_" + SessionC.getCuStudentDataobject().getIstudentid(), mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notes);
        mContext = this;
        utilities = new Utilities();
        createDataBase();
        setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPullToRefreshLayout = (PullToRefreshListView) findViewById(R.id.ItemsListview);
        mProblemLayout = (LinearLayout) findViewById(R.id.login_status);
        // Only a pull at the bottom of the list triggers a refresh, and here a refresh loads the
        // next page.
        mPullToRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullToRefreshLayout.setOnItemClickListener(this);
        mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull while a page is still loading starts nothing more.
                if (mListTask == null) {
                    mListTask = new ListTask();
                    mListTask.execute();
                }
            }
        });
        // If the table is empty and the device is online, it downloads first. Otherwise it shows
        // the stored rows; an empty table while offline ends in the no-data layout through
        // ListTask.
        if (utilities.getTableRowCount(sqd, table) == 0 && NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
            fetch();
        } else {
            loadFirstPage();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notes, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (mAdapter != null) {
                    // Filters the adapter on every keystroke; submitting the query adds nothing.
                    mAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_refresh) {
            // When offline, only a toast appears and the stored rows stay as they are.
            if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                fetch();
            } else {
                Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a tapped row and marks it read in the database; the caller marks the row object.
     */
    protected void showRead(String heading, String html, int id) {
        // Both heading and body are read as HTML.
        new AlertDialog.Builder(mContext).setTitle(Html.fromHtml(heading)).setMessage(Html.fromHtml(html))
                .setPositiveButton("OK", null).show();
        ContentValues values = new ContentValues();
        values.put("isread", 1);
        // Marks only the row with this id in this activity's table.
        sqd.update(table, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /** Drops and recreates the table before the server's rows go in. */
    protected void recreate(String[] fields, String[] datatypes) {
        // Dropping the table first means rows missing from the reply are gone once store has
        // finished.
        sqlDataObject.drop_table(table, sqd);
        sqlDataObject.create_table(table, fields, datatypes, null, null, null, "id", null, sqd);
    }

    private void fetch() {
        // A refresh request while a download is running is ignored.
        if (mServerTask == null) {
            mServerTask = new ServerTask();
            mServerTask.execute();
        }
    }

    private void loadFirstPage() {
        // A new adapter and a zero offset, so a reload replaces the list rather than appending to
        // it.
        start = 0;
        mAdapter = newAdapter();
        mPullToRefreshLayout.setAdapter(mAdapter);
        mListTask = new ListTask();
        mListTask.execute();
    }

    public void setLayoutifnodata() {
        // Hides the list and shows the message, with a try-again button that downloads when
        // online.
        mPullToRefreshLayout.setVisibility(View.INVISIBLE);
        mProblemLayout.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.login_status_message)).setText("Oops, there was no " + name + " data found");
        ((TextView) findViewById(R.id.login_status_message_detail)).setText("please try again to check updated data");
        Button tryAgainButton = (Button) findViewById(R.id.try_again_button);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                    fetch();
                } else {
                    Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Adds the next page of stored rows to the list.
     */
    private class ListTask extends AsyncTask<Void, Void, ArrayList<T>> {
        @Override
        protected ArrayList<T> doInBackground(Void... params) {
            // Runs on the background thread and reads start at the moment it runs.
            return getList(start, pageSize);
        }

        @Override
        protected void onPostExecute(ArrayList<T> data) {
            // Cleared first, so the next pull can start another page.
            mListTask = null;
            // A null page leaves start unchanged, so a later pull asks for the same offset again.
            if (data != null) {
                start += pageSize;
                mAdapter.addAll(data);
            }
            mPullToRefreshLayout.onRefreshComplete();
            // Checks the whole table rather than this page, so reaching the end of the list does
            // not switch to the no-data layout.
            if (utilities.getTableRowCount(sqd, table) == 0) {
                setLayoutifnodata();
            } else {
                mPullToRefreshLayout.setVisibility(View.VISIBLE);
                mProblemLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Replaces the stored rows with the server's when it answers "yes", then reloads the list.
     */
    private class ServerTask extends AsyncTask<Void, Void, ResponseDO> {
        @Override
        protected void onPreExecute() {
            // Indeterminate, and the user can cancel it with the back key.
            ringProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.progress_please_wait), true, true);
        }

        @Override
        protected ResponseDO doInBackground(Void... params) {
            // Runs off the main thread; the class and division come from the session's student.
            return download(SessionC.getCuStudentDataobject().getClasss(), SessionC.getCuStudentDataobject().getVdivision());
        }

        @Override
        protected void onPostExecute(ResponseDO response) {
            mServerTask = null;
            ringProgressDialog.dismiss();
            // The "yes" check ignores case. On any other reply nothing is stored, yet the stored
            // rows are still reloaded below.
            if (response != null && response.getResponse().toLowerCase().equals("yes")) {
                store(response);
            }
            loadFirstPage();
        }
    }
}
