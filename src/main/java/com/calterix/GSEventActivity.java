/*
 * Shows the current student's events, read from that student's own SQLite database, in a WeekView
 * calendar. onCreate opens the database named after the student id and registers this activity as
 * the month, click and long-press listener. If the event table is empty and a network is up, it
 * also starts ServerTask, which downloads the class's events and inserts them. WeekView calls
 * onMonthChange for each month it needs and gets one-hour blocks built from the stored rows.
 * Tapping a block loads its row by id, shows it in a dialog and marks it read. The database
 * handle, progress dialog and running task are shared fields released in onDestroy.
 */
package com.calterix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.ServerAccess;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.EventEntryDataObject;
import com.calterix.dataobject.ResponseDO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Shows the student's events in a {@link com.alamkanak.weekview.WeekView}.
 */
public class GSEventActivity extends AppCompatActivity implements com.alamkanak.weekview.MonthLoader.MonthChangeListener, WeekView.EventClickListener, WeekView.EventLongPressListener {
    private Context mContext;
    private ProgressDialog ringProgressDialog;
    private Utilities utilities;

    /**
     * Set in onCreate, cleared in onDestroy and returned by getInstance.
     */
    private static GSEventActivity reference;

    private static final int TYPE_DAY_VIEW = 1;
    private static final int TYPE_THREE_DAY_VIEW = 2;
    private static final int TYPE_WEEK_VIEW = 3;
    /**
     * This is non-null only while a download runs; it stops a second task from starting and is
     * cleared by onPostExecute or onCancelled.
     */
    private ServerTask mServerTask;
    private int mWeekViewType = TYPE_WEEK_VIEW;
    private WeekView mWeekView;

    public SqlData sqlDataObject = null;

    /**
     * This is the open student database that every query in this class uses; onDestroy closes it.
     */
    public SQLiteDatabase sqd = null;

    public static GSEventActivity getInstance() {
        return reference;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gsevent);
        try {
            mContext = this;
            reference = this;
            utilities = new Utilities();
            // createObject must come first, because createDataBase calls create_database on the
            // helper it makes.
            createObject();
            createDataBase();

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);


            // Get a reference for the week view in the layout.
            mWeekView = (WeekView) findViewById(R.id.weekView);

            // Show the details of the touched event.
            mWeekView.setOnEventClickListener(this);

            // The week view has infinite scrolling horizontally. We have to provide the events of a
            // month every time the month changes on the week view.
            mWeekView.setMonthChangeListener(this);

            // Set long press listener for events.
            mWeekView.setEventLongPressListener(this);

            // A download starts only when the event table has no rows; once any event is stored,
            // this screen works from local data only.
            if (utilities.getTableRowCount(sqd, ConstantCodes.TBL_EVENT_MASTER) == 0) {
                // Offline with an empty table, the calendar simply shows no events.
                if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                    if (mServerTask == null) {
                        mServerTask = new ServerTask();
                        mServerTask.execute();
                    }
                }
            }

            // This runs at once; ServerTask calls goToToday again after it inserts rows.
            mWeekView.goToToday();
        } catch (Exception e) {
            // Without a database (no current student) the screen cannot work, so it closes.
            e.printStackTrace();
            finish();
        }

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gsattendance, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;


            case R.id.action_today:
                mWeekView.goToToday();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {

        // Populate the week view with the stored events of this month.
        List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();

        // Rows are fetched for the requested month and year; a null result gives an empty list.
        ArrayList<EventEntryDataObject> evententrylist = utilities.getEventList(sqd, newMonth, newYear);

        if (evententrylist != null) {
            System.out.println("Attendence List Size() : " + evententrylist.size());
            for (int i = 0; i < evententrylist.size(); i++) {

                EventEntryDataObject eentrydo = evententrylist.get(i);
                int day = eentrydo.getDay();
                int month = eentrydo.getMonth();
                int year = eentrydo.getYear();
                String eventName = eentrydo.getName();

                // Each event is shown as a one hour block starting at 13:00.
                Calendar startTime = Calendar.getInstance();
                // Calendar.getInstance starts from the current moment, so seconds and milliseconds
                // carry over; only day, hour, minute, month and year are replaced.
                startTime.set(Calendar.DAY_OF_MONTH, day);
                startTime.set(Calendar.HOUR_OF_DAY, 13);
                startTime.set(Calendar.MINUTE, 0);
                startTime.set(Calendar.MONTH, newMonth - 1);
                startTime.set(Calendar.YEAR, newYear);
                // The clone keeps endTime separate from startTime, so adding one hour changes only
                // the end.
                Calendar endTime = (Calendar) startTime.clone();
                endTime.add(Calendar.HOUR, 1);
                // The event id is the database row id, which onEventClick casts back to int to
                // look the row up.
                WeekViewEvent event = new WeekViewEvent(eentrydo.getId(), eventName, startTime, endTime);
                event.setColor(getResources().getColor(R.color.event_color_02));

                events.add(event);
                System.out.println("Events Size() : " + events.size());
            }
            // Scrolling to hour 12 brings the 13:00 blocks into view; this happens only when a
            // list was returned.
            mWeekView.goToHour(12);
        }

        return events;
    }

    private String getEventTitle(Calendar time) {
        // For example, hour 9, minute 5, Calendar.MONTH 2 and day 7 give "Event of 09:05 3/7".
        return String.format("Event of %02d:%02d %s/%d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {

        // If no row matches the id, no dialog opens.
        EventEntryDataObject eeo = utilities.getEventBasedOnId(sqd, (int) event.getId());
        if (eeo != null) {
            showDetail(eeo);
        }
    }

    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
    }

    /**
     * Creates the SqlData helper if not present
     */
    private SqlData createObject() {
        if (sqlDataObject == null) {
            sqlDataObject = new SqlData();
        }
        return sqlDataObject;
    }

    /**
     * Opens the student's database, closing any previously opened one
     */
    private void createDataBase() {

        // Any earlier handle is closed before a new one is opened, so calling this again leaves
        // only one connection open.
        if (sqd != null) {
            sqd.close();
            sqd = null;
        }

        if (sqd == null) {
            // Each student gets a separate database file: a fixed prefix plus the student id.
            String sqd_name = "appmahdi_gschool_" + SessionC.getCuStudentDataobject().getIstudentid();
            this.sqd = sqlDataObject.create_database(sqd_name, mContext);
        }

    }

    /**
     * If a dialog is already showing, this does nothing, so dialogs never stack; the back key can
     * dismiss it.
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

    public void hideProgressBar() {
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
            ringProgressDialog = null;

        }

    }

    /**
     * The request runs in doInBackground, and rows are written to the database on the UI thread in
     * onPostExecute.
     */
    public class ServerTask extends AsyncTask<Void, Void, Boolean> {

        ResponseDO response = null;

        @Override
        protected void onPreExecute() {
            showProgressBar(mContext, "Please wait....");

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // A half-second pause comes before the request. An interrupt, such as cancel(true)
                // from onDestroy, ends the task with false.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return false;
            }

            ServerAccess serveracces = new ServerAccess();
            // Events are requested for the current student's class, taken from getClasss.
            response = serveracces.getEventDetails(SessionC.getCuStudentDataobject().getClasss());


            // A null response reports failure, so onPostExecute inserts nothing.
            if (response == null) {
                return false;
            }


            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mServerTask = null;
            hideProgressBar();

            if (success) {

                // The response field is compared case-insensitively, so "YES" and "yes" both allow
                // the inserts.
                String mresponse = response.getResponse().toLowerCase();
                if (mresponse.equals("yes")) {
                    if (response.getLstEventMaster() != null) {
                        for (int i = 0; i < response.getLstEventMaster().length; i++) {
                            // Each event in the returned array is inserted into the table one at a
                            // time.
                            utilities.insertEventsDetails(sqd, response.getLstEventMaster()[i]);
                        }

                    }

                }

            }
            // This runs whether or not the download worked.
            mWeekView.goToToday();

            try {
                // The home screen refreshes its values if it exists; any exception there is
                // ignored so this screen carries on.
                if (GSHomeActivity.getInstance() != null)
                    GSHomeActivity.getInstance().setHomeValues();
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
     * The stored name, description and dates are shown through Html.fromHtml. The event is marked
     * read right after the dialog appears, not when it closes.
     */
    public void showDetail(EventEntryDataObject eeo) {
        try {
            Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Touches outside do not close the dialog, but the back key still does.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_event_detail);

            TextView tv_title = (TextView) dialog.findViewById(R.id.eventTitle);
            tv_title.setText(Html.fromHtml(eeo.getName()));

            TextView tv_des = (TextView) dialog.findViewById(R.id.eventDesc);
            tv_des.setText(Html.fromHtml(eeo.getDescp()));

            TextView tv_starttime = (TextView) dialog.findViewById(R.id.startDate);
            tv_starttime.setText(Html.fromHtml(eeo.getStartDate()));

            TextView tv_endtime = (TextView) dialog.findViewById(R.id.endDate);
            tv_endtime.setText(Html.fromHtml(eeo.getEndDate()));

            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.windowAnimations = R.style.DialogAnimation;
            // The dialog takes the full screen width and the height of its content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            dialog.show();

            utilities.updateEventReadStatus(sqd,eeo.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // A download still running is cancelled, so onPostExecute never reaches this destroyed
        // screen; its dialog and database handle go with it.
        if (mServerTask != null) {
            mServerTask.cancel(true);
        }
        hideProgressBar();
        if (sqd != null) {
            sqd.close();
        }
        // The static is cleared only if it still points to this instance, so a newer screen keeps
        // its reference.
        if (reference == this) {
            reference = null;
        }
        super.onDestroy();
    }

}
