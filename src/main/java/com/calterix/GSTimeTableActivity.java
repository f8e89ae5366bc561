/*
 * Shows a student's weekly timetable as one pager page per day, backed by a local SQLite table
 * that a web service refreshes. onCreate opens a per-student database and sets up the pager. It
 * then either posts the current student to the service or, when offline, shows what was already
 * stored. A reply, a failure or a send error all end the same way: the no-data layout if the table
 * is empty, otherwise a rebuilt pager set to today, and then the home screen is asked to refresh.
 * One field holds the progress dialog for each request, and a static reference exposes the live
 * instance.
 */
package com.calterix;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.ExceptionHandler;
import com.calterix.commons.FontUtils;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.Msg_DO;
import com.calterix.dataobject.ResponseDO;
import com.viewpagerindicator.TitlePageIndicator;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class GSTimeTableActivity extends AppCompatActivity {

    /**
     * Created once by createObject and reused for every table operation. It must exist before
     * createDataBase runs, because createDataBase calls it.
     */
    public SqlData sqlDataObject = null;
    /**
     * Open handle to the current student's database. createDataBase replaces it and onDestroy
     * closes it; every table read and write on this screen goes through it.
     */
    public SQLiteDatabase sqd = null;

    private Context mContext;

    private ViewPager dayPager;
    private TestFragmentAdapter adapter;
    private LinearLayout mContentLayout, mProblemLayout;
    private TextView mProblemTextView, mProblemDetailTextView;

    private static GSTimeTableActivity reference;
    /**
     * Non-null while a dialog from showProgressBar is tracked. This field is the guard that keeps
     * at most one dialog up at a time.
     */
    private ProgressDialog ringProgressDialog;
    private Utilities utilities;

    private SqlData createObject() {
        if (sqlDataObject == null) {
            sqlDataObject = new SqlData();
        }
        return sqlDataObject;
    }

    /**
     * Closing an earlier handle first means a repeated call does not leave it open. The database
     * name ends with the student id, so each student gets a separate file; student id 42, for
     * example, gives appmahdi_gschool_42.
     */
    private void createDataBase() {
        if (sqd != null) {
            sqd.close();
            sqd = null;
        }

        if (sqd == null) {
            sqd = sqlDataObject.create_database(
                    "appmahdi_gschool_" + SessionC.getCuStudentDataobject().getIstudentid(), mContext);
        }
    }

    public static GSTimeTableActivity getInstance() {
        return reference;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SessionC.todebug()) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        }
        setContentView(R.layout.activity_timetable);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
            }
            mContext = this;
            // The static reference is set before the first fetch, so getInstance returns the most
            // recently created activity. It returns null until onCreate has run and after
            // onDestroy.
            reference = this;
            utilities = new Utilities();
            // Order matters here: createDataBase uses sqlDataObject, which createObject sets.
            createObject();
            createDataBase();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);

            mContentLayout = (LinearLayout) findViewById(R.id.contentlayout);
            mProblemLayout = (LinearLayout) findViewById(R.id.login_status);
            mProblemTextView = (TextView) findViewById(R.id.login_status_message);
            mProblemDetailTextView = (TextView) findViewById(R.id.login_status_message_detail);
            dayPager = (ViewPager) findViewById(R.id.day_pager);
            // An adapter is attached before any data arrives so the title indicator below can bind
            // to the pager. It is replaced after each fetch.
            adapter = new TestFragmentAdapter(getSupportFragmentManager());
            dayPager.setAdapter(adapter);

            // When offline, the stored timetable is shown, and the no-data layout only when none
            // was saved.
            if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                invokeGetTimeTable();
            } else {
                if (utilities.getTableRowCount(sqd, ConstantCodes.TBL_TIMETABLE) == 0) {
                    setLayoutifnodata();
                }
                setTodayValue();
            }

            // Sizes are given in dp and scaled to pixels: at density 2.0 the footer line is 8 px
            // and the triangle is 12 px.
            final float density = this.getResources().getDisplayMetrics().density;
            TitlePageIndicator titlePageIndicator = (TitlePageIndicator) findViewById(R.id.titles);
            titlePageIndicator.setViewPager(dayPager);
            titlePageIndicator.setBackgroundColor(this.getResources().getColor(R.color.nw_darkgreen));
            titlePageIndicator.setFooterColor(this.getResources().getColor(R.color.header));
            titlePageIndicator.setFooterLineHeight(4 * density);
            titlePageIndicator.setFooterIndicatorHeight(6 * density);
            titlePageIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
            titlePageIndicator.setTextColor(this.getResources().getColor(android.R.color.primary_text_dark));
            titlePageIndicator.setTextColor(this.getResources().getColor(android.R.color.primary_text_dark));
        } catch (Exception ex) {
            // Without a database (no current student) the screen cannot work, so it closes.
            ex.printStackTrace();
            finish();
        }
    }

    /**
     * Opens the pager on today's page by subtracting Calendar.MONDAY (2) from DAY_OF_WEEK.
     * Wednesday (4) gives page 2 and Saturday (7) gives page 5.
     */
    public void setTodayValue() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Page 0 corresponds to Monday (DAY_OF_WEEK == 2)
        dayPager.setCurrentItem(day - Calendar.MONDAY);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gstime_table, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen instead of navigating to a parent activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_refresh) {
            // Refresh runs only with a connection. Offline, the data on screen stays as it is and
            // a toast explains why.
            if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                invokeGetTimeTable();
            } else {
                Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing while a dialog is already tracked. The dialog can be dismissed with back but
     * not by touching outside it. Dismissing it with back leaves the field set, and only
     * hideProgressBar clears the field.
     */
    public void showProgressBar(Context context, String msg) {
        if (ringProgressDialog == null) {
            ringProgressDialog = new ProgressDialog(context);
            ringProgressDialog.setMessage(msg);
            ringProgressDialog.setIndeterminate(true);
            ringProgressDialog.setCancelable(true);
            ringProgressDialog.setCanceledOnTouchOutside(false);
            ringProgressDialog.show();
        }
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and later calls do nothing.
     */
    public void hideProgressBar() {
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
            ringProgressDialog = null;
        }
    }

    /**
     * Swaps the timetable for a message layout; INVISIBLE keeps the content's space in the layout.
     * Each call installs a new Retry listener in place of the earlier one. Retry uses the same
     * connectivity check as the refresh menu item.
     */
    public void setLayoutifnodata() {
        try {
            mContentLayout.setVisibility(View.INVISIBLE);
            mProblemLayout.setVisibility(View.VISIBLE);
            mProblemTextView.setText(ConstantCodes.NO_TIMETABLE_FOUND);
            mProblemDetailTextView.setText(ConstantCodes.NO_TIMETABLE_FOUND_DETAIL);
            FontUtils.setRobotoFont(mContext, mProblemTextView, "BoldItalic");
            FontUtils.setRobotoFont(mContext, mProblemDetailTextView, "LightItalic");
            Button btnTryAgain = (Button) findViewById(R.id.try_again_button);
            btnTryAgain.setText("Retry");
            btnTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                        invokeGetTimeTable();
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
     * Posts the current student, serialized to JSON, to the get_student_timetable endpoint. Every
     * outcome ends by showing either the stored rows or the no-data layout.
     */
    public void invokeGetTimeTable() {

        // Pressing refresh twice shows only one dialog, and whichever callback finishes first
        // hides it.
        showProgressBar(mContext, getString(R.string.progress_please_wait));

        AsyncHttpClient httpClient = new AsyncHttpClient();

        StringEntity stringEntity = null;
        try {
            // The request body is a Msg_DO that wraps the session's current student object.
            Msg_DO msg_do = new Msg_DO();
            msg_do.setMsg(SessionC.getCuStudentDataobject());
            String jsonStr = createJsonString(msg_do);
            stringEntity = new StringEntity(jsonStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            httpClient.post(mContext, ConstantCodes.WEB_SERVICE_URL + "get_student_timetable",
                    stringEntity, "application/json", new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // A reply that comes after this screen is destroyed is dropped: its
                            // views, pages, dialog and database are gone.
                            if (getSupportFragmentManager().isDestroyed()) {
                                return;
                            }
                            System.out.println("Response Reg : " + new String(responseBody));

                            try {
                                ResponseDO responseDO = new GsonBuilder().serializeNulls().create().fromJson(new String(responseBody),
                                        ResponseDO.class);
                                // Gson returns null for an empty body, so an empty reply is
                                // handled like an unreadable one, with the server-connection
                                // alert.
                                if (responseDO != null) {
                                    if (!responseDO.isError()) {
                                        // A successful reply replaces the whole table. The table
                                        // is dropped and recreated with its primary key, then each
                                        // row of the reply is inserted, so rows missing from the
                                        // reply are lost. If the reply has no timetable array,
                                        // reading its length throws and the catch below shows the
                                        // server alert.
                                        sqlDataObject.drop_table(ConstantCodes.TBL_TIMETABLE, sqd);
                                        sqlDataObject.create_table(ConstantCodes.TBL_TIMETABLE,
                                                ConstantCodes.TBL_TIMETABLE_FIELDS,
                                                ConstantCodes.TBL_TIMETABLE_DATATYPES, null, null, null, ConstantCodes.TBL_TIMETABLE_PK, null, sqd);

                                        for (int i = 0; i < responseDO.getTimetable_object().length; i++) {
                                            utilities.insertTimetableData(sqd, responseDO.getTimetable_object()[i]);
                                        }
                                        hideProgressBar();

                                    } else {
                                        // An error flag from the server leaves the stored table
                                        // untouched and shows no alert. The finally block still
                                        // displays the stored rows.
                                        hideProgressBar();
                                    }
                                } else {
                                    hideProgressBar();
                                    Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
                                }
                            } catch (Exception ex) {
                                hideProgressBar();
                                Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
                            } finally {
                                // Show whatever timetable is stored locally, refreshed or not
                                if (utilities.getTableRowCount(sqd, ConstantCodes.TBL_TIMETABLE) == 0) {
                                    setLayoutifnodata();
                                } else {
                                    mContentLayout.setVisibility(View.VISIBLE);
                                    mProblemLayout.setVisibility(View.INVISIBLE);
                                    // A new adapter replaces the old one, so the pager builds
                                    // fresh pages instead of keeping pages made before the
                                    // refresh.
                                    adapter = new TestFragmentAdapter(getSupportFragmentManager());
                                    dayPager.setAdapter(adapter);
                                    setTodayValue();
                                }
                                // The home screen, if one exists, is told to reload its values.
                                // Any exception from it is swallowed so it cannot break this
                                // screen's update.
                                try {
                                    if (GSHomeActivity.getInstance() != null) {
                                        GSHomeActivity.getInstance().setHomeValues();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            if (getSupportFragmentManager().isDestroyed()) {
                                return;
                            }
                            hideProgressBar();
                            // Failure shows stored data exactly as the success path does. The
                            // connection alert is shown afterwards, on top of that data.
                            if (utilities.getTableRowCount(sqd, ConstantCodes.TBL_TIMETABLE) == 0) {
                                setLayoutifnodata();
                            } else {
                                mContentLayout.setVisibility(View.VISIBLE);
                                mProblemLayout.setVisibility(View.INVISIBLE);
                                adapter = new TestFragmentAdapter(getSupportFragmentManager());
                                dayPager.setAdapter(adapter);
                                setTodayValue();
                            }
                            try {
                                if (GSHomeActivity.getInstance() != null) {
                                    GSHomeActivity.getInstance().setHomeValues();
                                }
                            } catch (Exception e) {
                            }
                            Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
                        }
                    });
        } catch (Exception ex) {
            // Reached when the post call itself throws before a request is under way. It does the
            // same cleanup as onFailure and also prints the stack trace.
            hideProgressBar();
            if (utilities.getTableRowCount(sqd, ConstantCodes.TBL_TIMETABLE) == 0) {
                setLayoutifnodata();
            } else {
                mContentLayout.setVisibility(View.VISIBLE);
                mProblemLayout.setVisibility(View.INVISIBLE);
                adapter = new TestFragmentAdapter(getSupportFragmentManager());
                dayPager.setAdapter(adapter);
                setTodayValue();
            }
            try {
                if (GSHomeActivity.getInstance() != null) {
                    GSHomeActivity.getInstance().setHomeValues();
                }
            } catch (Exception e) {
            }
            Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when Gson throws; on success it also prints the JSON to standard output.
     */
    public String createJsonString(Object objTobeConverted) {
        String jsonStr = null;
        Gson gson;
        try {
            gson = new Gson();
            jsonStr = gson.toJson(objTobeConverted);
            System.out.println(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    @Override
    protected void onDestroy() {
        // The dialog and the database handle go with the screen. Its pages read the handle of the
        // instance getInstance returns, which a recreated screen has set again by then.
        hideProgressBar();
        // After this the handle is closed but the field still refers to it.
        if (sqd != null) {
            sqd.close();
        }
        // Clears the static reference only if it still points here. A newer instance created
        // before this one is destroyed stays reachable through getInstance.
        if (reference == this) {
            reference = null;
        }
        super.onDestroy();
    }
}
