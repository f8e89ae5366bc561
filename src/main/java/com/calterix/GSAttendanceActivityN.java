/*
 * Shows one student's attendance on a month calendar. Each recorded day is painted red for absent
 * or green for present, and two-digit present and absent counts for the shown month appear above
 * it. Records live in a per-student SQLite database opened in onCreate, and the calendar listener
 * reads them again on every month change. When the attendance table is empty and a network is up,
 * or when the user taps refresh, invokeGetAttendance posts the session's current student for the
 * current year. It then replaces the table with the reply's rows, repaints the current month and
 * asks the home screen to refresh. The static instance reference and day-status map are reachable
 * from other classes until onDestroy clears them.
 */
package com.calterix;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.AttendenceDataobject;
import com.calterix.dataobject.Msg_DO;
import com.calterix.dataobject.ResponseDO;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class GSAttendanceActivityN extends AppCompatActivity {

    /**
     * Parses the server's date_attendence text as day/month/year in the default locale and time
     * zone, so each record can be split into separate day, month and year fields before it is
     * stored.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    private CaldroidFragment caldroidFragment;
    /**
     * Helper that creates databases and tables; createObject must run before createDataBase, which
     * calls create_database on it.
     */
    public SqlData sqlDataObject = null;
    /**
     * Open handle to the current student's database; every query and insert on this screen goes
     * through it, and onDestroy closes it.
     */
    public SQLiteDatabase sqd = null;
    private Context mContext;
    private Utilities utilities;
    private ProgressDialog ringProgressDialog;
    private TextView mViewAttendanceCount;
    /**
     * Maps day of month as text, such as "7", to "A" or "P" for the month last painted; keyed by
     * day only, so it can describe one month at a time.
     */
    public static HashMap<String, String> listAtt;

    /**
     * Returns the existing helper or makes one on first use.
     */
    private SqlData createObject(){
        if(sqlDataObject == null){
            sqlDataObject = new SqlData();
        }
        return sqlDataObject;
    }

    /**
     * Closes any handle already open before opening another, and names the database by a fixed
     * prefix plus the current student's id, so each student id gets its own database and tables.
     */
    private void createDataBase(){
        if(sqd != null){
            sqd.close();
            sqd=null;
        }
        if ( sqd== null ) {
            sqd = sqlDataObject.create_database("appmahdi_gschool_"+SessionC.getCuStudentDataobject().getIstudentid(),mContext);
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the instance being
     * destroyed, so a newer instance's reference survives an older one's teardown.
     */
    private static GSAttendanceActivityN reference;

    public static GSAttendanceActivityN getInstance() {
        return reference;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gsattendance_activity_n);
        try {
            // setStatusBarColor exists only from API 21, so older devices keep the default status
            // bar.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // clear FLAG_TRANSLUCENT_STATUS flag:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // finally change the color
                window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
            }
            mContext = GSAttendanceActivityN.this;
            reference = this;
            utilities = new Utilities();
            createObject();
            createDataBase();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            mViewAttendanceCount = ((TextView) findViewById(R.id.attendanceCount));
            caldroidFragment = new CaldroidFragment();
            // After recreation the calendar restores its own month and selection from the bundle
            // that onSaveInstanceState wrote under the same key; otherwise it opens on today's
            // month.
            if (savedInstanceState != null) {
                caldroidFragment.restoreStatesFromKey(savedInstanceState,
                        "CALDROID_SAVED_STATE");
            } else {
                Bundle args = new Bundle();
                Calendar cal = Calendar.getInstance();
                // Calendar.MONTH is zero-based and CaldroidFragment takes 1 to 12, so January's 0
                // is passed as 1.
                args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
                args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
                args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
                args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
                caldroidFragment.setArguments(args);
            }
            FragmentTransaction t = getSupportFragmentManager()
                    .beginTransaction();
            // replace removes whatever fragment the container already holds, so only this calendar
            // instance is shown.
            t.replace(R.id.calendar1, caldroidFragment);
            t.commit();

            final CaldroidListener listener = new CaldroidListener() {

                @Override
                public void onSelectDate(Date date, View view) {}

                @Override
                public void onChangeMonth(int month, int year) {
                    // The month arrives 1-based and is passed on unchanged, matching the M field,
                    // which onSuccess stores as Calendar.MONTH plus one.
                    ArrayList<AttendenceDataobject> attendenceList = utilities.getAttendenceList(sqd, null, String.valueOf(month), String.valueOf(year));
                    // A fresh map per month stops day entries of the previously shown month from
                    // surviving the change.
                    listAtt = new HashMap<>();
                    if(attendenceList != null) {
                        System.out.println("Attendence List Size() : " + attendenceList.size());
                        for(int i = 0; i < attendenceList.size(); i++) {
                            AttendenceDataobject attObj = attendenceList.get(i);
                            // D, M and Y are numeric strings written by onSuccess; a non-numeric
                            // value throws NumberFormatException here, which nothing in this
                            // listener catches.
                            int date = Integer.parseInt(attObj.getD());
                            int monthattendence = Integer.parseInt(attObj.getM());
                            int yearattendence = Integer.parseInt(attObj.getY());
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.DAY_OF_MONTH, date);
                            // Fixes the time of day at 13:00 so the Date sits inside the chosen
                            // day; seconds and milliseconds keep the current clock value.
                            calendar.set(Calendar.HOUR_OF_DAY, 13);
                            calendar.set(Calendar.MINUTE, 0);

                            // Converts the stored 1-based month back to Calendar's zero-based
                            // field: a stored "3" becomes 2.
                            calendar.set(Calendar.MONTH, monthattendence-1);
                            calendar.set(Calendar.YEAR, yearattendence);
                            Date attendenceDate = calendar.getTime();
                            if(caldroidFragment != null) {
                                // status "2" is absent, "1" is present
                                if(attObj.getStatus().equals("2")) {
                                    caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.cell_bg_r),attendenceDate);
                                    caldroidFragment.setTextColorForDate(R.color.white, attendenceDate);
                                    // Rows with any status other than "1" or "2" leave their cell
                                    // unpainted and add nothing to the map.
                                    listAtt.put(""+date,"A");
                                }else if(attObj.getStatus().equals("1")) {
                                    caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.cell_bg_g),attendenceDate);
                                    caldroidFragment.setTextColorForDate(R.color.white, attendenceDate);
                                    listAtt.put(""+date,"P");
                                }
                            }
                        }
                        // Counts come from separate queries for status 1 and status 2 in the same
                        // month and year, then are padded to two digits: 7 becomes "07", while 12
                        // stays "12".
                        String presentCount = utilities.getAttendanceCount(sqd, 1 ,month ,year )+"";
                        if(presentCount.length() ==1){
                            presentCount = "0"+presentCount;
                        }
                        String absentCount = utilities.getAttendanceCount(sqd, 2 ,month ,year) +"";
                        if(absentCount.length() == 1){
                            absentCount = "0"+absentCount;
                        }
                        mViewAttendanceCount.setText("Present : "+presentCount + "  Absent : " + absentCount);
                    }else{
                        mViewAttendanceCount.setText("Present : 00  Absent : 00");
                    }
                }

                @Override
                public void onLongClickDate(Date date, View view) {
                }

                @Override
                public void onCaldroidViewCreated() {
                }

            };
            caldroidFragment.setCaldroidListener(listener);
            // The server is contacted on open only when no attendance rows are cached and a
            // connection exists; otherwise cached rows are shown until the user refreshes.
            int attendence_count = utilities.getTableRowCount(sqd,ConstantCodes.TBL_ATTENDENCE_DETAILS);
            if(attendence_count == 0 && NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                invokeGetAttendance();
            }
        }catch (Exception e){
            // Without a database (no current student) the screen cannot work, so it closes.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gsattendance_activity_n, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen; refresh refetches only when a connection exists, else
        // a toast explains why nothing happens.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
         if(id == android.R.id.home){
            finish();
            return true;
        }else if(id == R.id.action_refresh){
            if(NetworkUtil.getConnectivityStatus(mContext)!=NetworkUtil.TYPE_NOT_CONNECTED) {
                invokeGetAttendance();
            }else{
                Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (caldroidFragment != null) {
            // Written under the same key that onCreate reads back with restoreStatesFromKey.
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

    /**
     * Shows the progress dialog, builds the request and posts it; every reply path below hides the
     * dialog again, either directly or through an early return when the screen is already gone.
     */
    public void invokeGetAttendance() {
        showProgressBar(mContext, getString(R.string.progress_please_wait));
        AsyncHttpClient client = new AsyncHttpClient();
        StringEntity entity = null;
        try {
            Msg_DO msgObject = new Msg_DO();
            Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
            // Writes into the shared session student object itself, so year becomes the current
            // year and month and day become "0" for any later reader of the session as well as for
            // this request.
            SessionC.getCuStudentDataobject().setYear(mCalendar.get(Calendar.YEAR)+"");
            SessionC.getCuStudentDataobject().setMonth("0");
            SessionC.getCuStudentDataobject().setDay("0");

            msgObject.setMsg(SessionC.getCuStudentDataobject());
            // The body is the Msg_DO wrapper holding the student object, serialised to JSON by
            // createJsonString.
            String msg = createJsonString(msgObject);
            entity = new StringEntity(msg);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Posts JSON to the fixed service base plus the get_student_attendence endpoint; the
            // handler's callbacks run after the reply arrives, not inside this call.
            client.post(mContext, ConstantCodes.WEB_SERVICE_URL + "get_student_attendence", entity, "application/json",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // A reply that comes after this screen is destroyed is dropped: its
                            // views, dialog, map and database are gone.
                            if (getSupportFragmentManager().isDestroyed()) {
                                return;
                            }
                            // Decodes the body with the platform default charset before Gson
                            // parses it into ResponseDO.
                            String response = new String(responseBody);
                            System.out.println("Response Reg : " + response);
                            try {
                                Gson gson = new GsonBuilder().serializeNulls().create();
                                ResponseDO responseObj = gson.fromJson(response, ResponseDO.class);
                                if (responseObj != null) {
                                    // A reply flagged as an error only hides the dialog; the
                                    // cached table and the calendar stay unchanged and no alert is
                                    // shown.
                                    if (!responseObj.isError()) {
                                        // Dropping and recreating the table makes the reply
                                        // replace all cached rows rather than add to them; if a
                                        // later row fails to parse, the table keeps only the rows
                                        // inserted before it.
                                        sqlDataObject.drop_table(ConstantCodes.TBL_ATTENDENCE_DETAILS, sqd);
                                        sqlDataObject.create_table(ConstantCodes.TBL_ATTENDENCE_DETAILS, ConstantCodes.TBL_ATTENDENCE_DETAILS_FIELDS,
                                                ConstantCodes.TBL_ATTENDENCE_DETAILS_DATATYPES, null, null, null,
                                                ConstantCodes.TBL_ATTENDENCE_DETAILS_PK, null, sqd);

                                        for(int i = 0; i< responseObj.getAttendance_object().length; i++) {
                                            Calendar c = Calendar.getInstance();
                                            // Each record's date text is split into the three
                                            // stored fields; a day 9, month 11 date stores D "9",
                                            // M "11" and the year, since Calendar gives month 10
                                            // and one is added.
                                            c.setTime(sdf.parse(responseObj.getAttendance_object()[i].getDate_attendence()));
                                            responseObj.getAttendance_object()[i].setD(""+c.get(Calendar.DATE));
                                            responseObj.getAttendance_object()[i].setM(""+(c.get(Calendar.MONTH)+1));
                                            responseObj.getAttendance_object()[i].setY(""+c.get(Calendar.YEAR));
                                            utilities.insertAttendenceData(sqd, responseObj.getAttendance_object()[i]);
                                        }
                                        // Repaints only today's month, whatever month the calendar
                                        // is showing, using the same colour and map rules as
                                        // onChangeMonth.
                                        Calendar cellcal = Calendar.getInstance();
                                        ArrayList<AttendenceDataobject> attendenceList = utilities.getAttendenceList(sqd, null, String.valueOf(cellcal.get(Calendar.MONTH) + 1), String.valueOf(cellcal.get(Calendar.YEAR)));

                                        if (attendenceList != null) {
                                            System.out.println("Attendence List Size() : " + attendenceList.size());
                                            for (int i = 0; i < attendenceList.size(); i++) {
                                                AttendenceDataobject attObj = attendenceList.get(i);
                                                int date = Integer.parseInt(attObj.getD());
                                                int month = Integer.parseInt(attObj.getM());
                                                int year = Integer.parseInt(attObj.getY());
                                                Calendar calendar = Calendar.getInstance();
                                                calendar.set(Calendar.DAY_OF_MONTH, date);
                                                calendar.set(Calendar.HOUR_OF_DAY, 13);
                                                calendar.set(Calendar.MINUTE, 0);

                                                calendar.set(Calendar.MONTH, month - 1);
                                                calendar.set(Calendar.YEAR, year);
                                                Date attendenceDate = calendar.getTime();
                                                if (caldroidFragment != null) {
                                                    if (attObj.getStatus().equals("2")) {
                                                        caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.cell_bg_r), attendenceDate);
                                                        caldroidFragment.setTextColorForDate(R.color.white, attendenceDate);
                                                        // Adds into the existing map instead of making a new
                                                        // one, so entries for days without a row this month
                                                        // remain.
                                                        listAtt.put(""+date,"A");
                                                    } else if (attObj.getStatus().equals("1")) {
                                                        caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.cell_bg_g), attendenceDate);
                                                        caldroidFragment.setTextColorForDate(R.color.white, attendenceDate);
                                                        listAtt.put(""+date,"P");
                                                    }
                                                }
                                            }
                                            // The counts use today's month in 1-based form,
                                            // matching the stored M field.
                                            int inMonth = cellcal.get(Calendar.MONTH) + 1 ;
                                            int inYear = cellcal.get(Calendar.YEAR);
                                            String presentCount = utilities.getAttendanceCount(sqd, 1 ,inMonth ,inYear )+"";
                                            if(presentCount.length() ==1){
                                                presentCount = "0"+presentCount;
                                            }
                                            String absentCount = utilities.getAttendanceCount(sqd, 2 ,inMonth ,inYear) +"";
                                            if(absentCount.length() == 1){
                                                absentCount = "0"+absentCount;
                                            }
                                            mViewAttendanceCount.setText("Present : "+presentCount + "  Absent : " + absentCount);
                                        }
                                        // Cell colours set above show only after the calendar
                                        // redraws.
                                        caldroidFragment.refreshView();
                                        hideProgressBar();
                                    }else {
                                        hideProgressBar();
                                    }
                                }else {
                                    // An unparseable or empty body and any exception while storing
                                    // rows both end in the same server-connection alert.
                                    hideProgressBar();
                                    Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
                                }
                            }catch(Exception e){
                                hideProgressBar();
                                Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
                            }finally {
                                try {
                                    if (GSHomeActivity.getInstance() != null) {
                                        GSHomeActivity.getInstance().setHomeValues();
                                    }
                                }catch (Exception e){}
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // Same guard as onSuccess: a failure reported after teardown touches
                            // nothing.
                            if (getSupportFragmentManager().isDestroyed()) {
                                return;
                            }
                            hideProgressBar();
                            try {
                                if (GSHomeActivity.getInstance() != null) {
                                    GSHomeActivity.getInstance().setHomeValues();
                                }
                            }catch (Exception e){}
                            Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
                        }
                    });
        } catch (Exception e) {
            hideProgressBar();
            try {
                if (GSHomeActivity.getInstance() != null) {
                    GSHomeActivity.getInstance().setHomeValues();
                }
            }catch (Exception e1){}
            Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
            e.printStackTrace();
        }
    }

    /**
     * Serialises any object with default Gson settings, which leave null fields out, and returns
     * null when Gson throws.
     */
    public String createJsonString(Object sObject) {

        Gson gson = new Gson();
        String jsonString = null;
        try {
            jsonString = gson.toJson(sObject);
            System.out.println(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Creates and shows a dialog only when none is held, so a second call while one is open
     * changes nothing and keeps the first message; back can cancel it, touches outside it cannot.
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
     * Safe to call repeatedly: clearing the field makes later calls do nothing until a new dialog
     * is shown.
     */
    public void hideProgressBar() {
        if (ringProgressDialog!= null){
            ringProgressDialog.dismiss();
            ringProgressDialog=null;
        }
    }

    @Override
    protected void onDestroy() {
        // The static map would otherwise outlive the activity. It is rebuilt on the next month
        // change. The dialog and the database handle go with the screen.
        listAtt = null;
        hideProgressBar();
        // sqd can be null when createDataBase threw in onCreate and the screen finished early.
        if (sqd != null) {
            sqd.close();
        }
        if (reference == this) {
            reference = null;
        }
        super.onDestroy();
    }
}
