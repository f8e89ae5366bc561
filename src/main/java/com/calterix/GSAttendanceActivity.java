/*
 * Shows the current student's attendance as events on a WeekView calendar. onCreate opens a
 * per-student SQLite database and registers this activity as the calendar's listener. When the
 * attendance table is empty and the device is online, it also starts ServerTask to download
 * records into that table. WeekView calls onMonthChange for each month it needs, and each stored
 * row becomes a one-period event coloured as present or absent, timed from the matching timetable
 * entry where one exists. onDestroy releases the static reference, the progress dialog, the
 * running task and the database handle.
 */
package com.calterix;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.ServerAccess;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.AttendenceDataobject;
import com.calterix.dataobject.ResponseDO;
import com.calterix.dataobject.TimetableDataobject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GSAttendanceActivity extends AppCompatActivity implements com.alamkanak.weekview.MonthLoader.MonthChangeListener, WeekView.EventClickListener, WeekView.EventLongPressListener {

    /**
     * Set in onCreate so other screens can reach this activity through getInstance(), and
     * cleared in onDestroy.
     */
    private static GSAttendanceActivity reference;

    private Context mContext;
    private WeekView mWeekView;
    private ProgressDialog ringProgressDialog;
    private Utilities utilities;
    private ServerTask mServerTask;

    /**
     * These are public so other code can reach the helper and the open database. createDataBase
     * replaces sqd, and onDestroy closes it.
     */
    public SqlData sqlDataObject = null;
    public SQLiteDatabase sqd = null;



    private SqlData createObject() {
        if (sqlDataObject == null) {
            sqlDataObject = new SqlData();
        }
        return sqlDataObject;
    }

    /**
     * Closes any open handle first, then opens a database whose name ends with the current student
     * id, so the name differs per student. It needs createObject to have run first, and it throws
     * when SessionC has no current student.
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

    public static GSAttendanceActivity getInstance() {
        return reference;
    }

    private static final int TYPE_DAY_VIEW = 1;
    private static final int TYPE_THREE_DAY_VIEW = 2;
    private static final int TYPE_WEEK_VIEW = 3;
    private int mWeekViewType = TYPE_WEEK_VIEW;

    /**
     * True from the end of onCreate until the first onMonthChange that gets a non-null list.
     */
    boolean isfirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gsattendance);

        // All setup shares one try. A failure skips every later step and closes the screen.
        try {
            mContext = this;
            reference = this;
            utilities = new Utilities();
            // Must come before createDataBase, which uses sqlDataObject directly.
            createObject();
            createDataBase();


            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);

            mWeekView = (WeekView) findViewById(R.id.weekView);

            mWeekView.setOnEventClickListener(this);
            mWeekView.setMonthChangeListener(this);
            mWeekView.setEventLongPressListener(this);

            // Download attendance only when the local table is empty and the device is online
            if (utilities.getTableRowCount(sqd, ConstantCodes.TBL_ATTENDENCE_DETAILS) == 0 && NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED && mServerTask == null) {
                mServerTask = new ServerTask();
                mServerTask.execute();
            }

            isfirst = true;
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

            case R.id.action_today:
                mWeekView.goToToday();
                return true;

            case android.R.id.home:
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {

        List<WeekViewEvent> events = new ArrayList<>();

        ArrayList<AttendenceDataobject> attlist = utilities.getAttendenceList(sqd, null, String.valueOf(newMonth), String.valueOf(newYear));

        if (attlist != null) {
            System.out.println("Attendence List Size() : " + attlist.size());

            for (int i = 0; i < attlist.size(); i++) {

                AttendenceDataobject object = attlist.get(i);
                int aday = Integer.parseInt(object.getD());
                int amonth = Integer.parseInt(object.getM());
                int ayear = Integer.parseInt(object.getY());

                // Default event hours, replaced by the matching timetable period when found
                int startHour = 13;
                int endHour = 14;

                try {

                    Calendar cal = Calendar.getInstance();

                    // The month index is zero-based, so a row month of 3 is set as index 2 before
                    // the weekday is read.
                    cal.set(ayear, amonth-1 , aday ) ;


                    int d = cal.get(Calendar.DAY_OF_WEEK);
                    String currentDay = "Monday";

                    if (d == Calendar.MONDAY)
                        currentDay = "Monday";
                    else if (d == Calendar.TUESDAY)
                        currentDay = "Tuesday";
                    else if (d == Calendar.WEDNESDAY)
                        currentDay = "Wednesday";
                    else if (d == Calendar.THURSDAY)
                        currentDay = "Thursday";
                    else if (d == Calendar.FRIDAY)
                        currentDay = "Friday";
                    else if (d == Calendar.SATURDAY)
                        currentDay = "Saturday";

                    // Looks up the period for this attendance date and weekday. A null result
                    // keeps the default hours.
                    TimetableDataobject gpobject = utilities.getTimetableListFromSub(sqd, object.getDate_attendence(), currentDay.toUpperCase());


                    if (gpobject != null) {

                        // Only the part before the first colon is used, so 09:30 gives 9 and the
                        // event starts on the hour. The end hour is parsed in its own try, so a
                        // bad end time keeps 14 while the new start stands.
                        startHour = Integer.parseInt(gpobject.getDstarttime() .split(":")[0]);
                        try {
                            endHour = Integer.parseInt(gpobject.getDendtime() .split(":")[0]);
                        } catch (Exception e) {
                        }

                    }


                } catch (Exception e) {
                }




                String eventname = "A";

                // Both calendars start from the current instant, with day, hour, minute, month and
                // year overwritten. Seconds and milliseconds still come from now.
                Calendar startTime = Calendar.getInstance();
                startTime.set(Calendar.DAY_OF_MONTH, aday);
                startTime.set(Calendar.HOUR_OF_DAY, startHour);
                startTime.set(Calendar.MINUTE, 0);
                startTime.set(Calendar.MONTH, newMonth - 1);
                startTime.set(Calendar.YEAR, newYear);
                Calendar endTime = Calendar.getInstance();
                endTime.set(Calendar.DAY_OF_MONTH, aday);
                endTime.set(Calendar.HOUR_OF_DAY, endHour);
                endTime.set(Calendar.MINUTE, 0);
                endTime.set(Calendar.MONTH, newMonth - 1);
                endTime.set(Calendar.YEAR, newYear);

                // Only status 0 is shown as P; every other status stays A.
                if (Integer.parseInt(object.getStatus().trim()) == 0) {

                    eventname = "P";

                }


                WeekViewEvent event = new WeekViewEvent(1, eventname, startTime, endTime);

                if (eventname.equals("P"))
                    event.setColor(getResources().getColor(R.color.event_color_03));

                if (eventname.equals("A"))
                    event.setColor(getResources().getColor(R.color.reddish));

                events.add(event);

                System.out.println("Events Size() : " + events.size());

            }


            // Jumps to today once, after the first list loads; later month loads only scroll to
            // noon.
            if (isfirst) {
                mWeekView.goToToday();
                isfirst = false;
            }

            mWeekView.goToHour(12);

        }

        return events;
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
    }

    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
    }

    private String getEventTitle(Calendar time) {
        return String.format("Event of %02d:%02d %s/%d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Shows at most one dialog: while one exists, further calls are ignored, including their
     * message. Back cancels the dialog, but a touch outside it does not.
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
     * Nulling the field lets the next showProgressBar build a new dialog.
     */
    public void hideProgressBar() {
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
            ringProgressDialog = null;
        }
    }

    /**
     * Downloads this student's attendance using the class, division and student id from SessionC,
     * then stores it on the main thread.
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
                // An interrupt during the half-second wait, such as one from cancel(true), ends
                // the task with false.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return false;
            }

            response = new ServerAccess().getAttendance(SessionC.getCuStudentDataobject().getClasss(), SessionC.getCuStudentDataobject().getVdivision(), SessionC.getCuStudentDataobject().getIstudentid());

            if (response == null)
                return false;

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first, so onDestroy does not try to cancel a task that has already finished.
            mServerTask = null;
            hideProgressBar();

            if (success) {

                // Rows are stored only when the response says yes, in any letter case, and the
                // array is present. Each element is inserted in order.
                if (response.getResponse().toLowerCase().equals("yes") && response.getAttendance_object() != null) {
                    for (int i = 0; i < response.getAttendance_object().length; i++) {
                        utilities.insertAttendenceData(sqd, response.getAttendance_object()[i]);
                    }
                }

            }

            // Runs whether or not the download succeeded.
            mWeekView.goToToday();

            try {
                // Refreshes the home screen's figures from the newly filled table when that
                // activity exists. Any error there is swallowed.
                if (GSHomeActivity.getInstance() != null) {
                    GSHomeActivity.getInstance().setHomeValues();
                }
            } catch (Exception e) {
            }

        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute after a cancel, so the task field and
            // the dialog are cleared here too.
            mServerTask = null;
            hideProgressBar();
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
        // Clears the static only if it still points at this instance, so a newer instance that has
        // already set it keeps its reference.
        if (reference == this) {
            reference = null;
        }
        super.onDestroy();
    }

}
