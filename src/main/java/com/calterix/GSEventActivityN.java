/*
 * Shows a month calendar of school events and holidays for the current student, backed by a
 * per-student SQLite database. onCreate opens the database and sets up the Caldroid calendar. When
 * the event table is empty and a network is connected, it calls invokeGetEvent; the refresh menu
 * item calls it too. invokeGetEvent posts the student record as JSON to the get_holiday service,
 * replaces the event table with the reply and colours the current month's event dates. Changing
 * month colours that month's dates from the table, and tapping a date with an event opens a detail
 * dialog. The listener, the reply handler and showDetail all share the database handle sqd and the
 * views set up in onCreate.
 */
package com.calterix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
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
import com.calterix.dataobject.EventEntryDataObject;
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
import java.util.TimeZone;

public class GSEventActivityN extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and used for the database, dialogs, toasts and the HTTP
     * client.
     */
    private Context         mContext;
    /**
     * Holds the most recently created instance until its onDestroy; getInstance returns it.
     */
    private static GSEventActivityN reference;
    /**
     * Runs the event queries, row count and inserts against sqd. It is created in onCreate before
     * the listener or the fetch can use it.
     */
    private Utilities utilities;


    /**
     * Built once by createObject. It opens the database, and drops and recreates the event table
     * when a reply arrives.
     */
    public SqlData sqlDataObject = null;
    /**
     * Open handle to this student's database. createDataBase reopens it and onDestroy closes it;
     * every query and insert in this class goes through it.
     */
    public SQLiteDatabase sqd = null;

    /**
     * Calendar placed in R.id.calendar1. Each event day is marked by setting a background and text
     * colour for its date.
     */
    private CaldroidFragment caldroidFragment;
    /**
     * Start dates from the server are parsed with this day/month/year pattern in invokeGetEvent.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Returns the shared SqlData and builds it on first use, so repeated calls reuse one instance.
     */
    private SqlData createObject() {
        if (sqlDataObject == null)
            sqlDataObject = new SqlData();
        return sqlDataObject;
    }

    /**
     * Closes any handle already open before opening a new one, so a second call does not leave the
     * first handle open. The name joins a fixed prefix with the current student's id, which gives
     * each student a separate database. sqlDataObject must already be set. An exception here
     * reaches the catch in onCreate, which finishes the screen.
     */
    private void createDataBase() {
        if (sqd != null) {
            sqd.close();
            sqd = null;
        }
        if (sqd == null)
            sqd = sqlDataObject.create_database("appmahdi_gschool_"+SessionC.getCuStudentDataobject().getIstudentid(), mContext);
    }

    public static GSEventActivityN getInstance() {
        return reference;
    }


    /**
     * Non-null only while a dialog made by showProgressBar is current. showProgressBar and
     * hideProgressBar test it so that dialogs do not stack.
     */
    private ProgressDialog	ringProgressDialog;

    /**
     * Show the title and description of today's event. They are filled only when today's date has
     * an event in the list being coloured.
     */
    private TextView mViewName;
    private TextView mViewDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gsevent_activity_n);
        try {

            // setStatusBarColor exists only from Lollipop (API 21). The flags let the window draw
            // the bar itself in colorPrimaryDark instead of a translucent bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }


            mContext = this;
            reference = this;

            utilities = new Utilities();

            if(sqlDataObject==null){
                sqlDataObject = createObject();
            }
            // The database must be open before the listener or the row count below reads from sqd.
            createDataBase();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);

            mViewName	= (TextView)findViewById(R.id.eventTitle);
            mViewDesc	= (TextView)findViewById(R.id.eventDesc);

            caldroidFragment = new CaldroidFragment();

            // After a rotation or restore, the calendar gets back its saved month and settings;
            // otherwise it starts on the current month. Caldroid takes 1-based months, so
            // Calendar.MONTH (0 for January) gets +1.
            if (savedInstanceState != null) {
                caldroidFragment.restoreStatesFromKey(savedInstanceState,
                        "CALDROID_SAVED_STATE");
            } else {
                Bundle args = new Bundle();
                Calendar cal = Calendar.getInstance();
                args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
                args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
                args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
                args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
                caldroidFragment.setArguments(args);
            }

            // replace, not add, so any fragment already in the container is swapped out rather
            // than stacked.
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.calendar1, caldroidFragment);
            t.commit();


            // Setup listener
            final CaldroidListener listener = new CaldroidListener() {

                @Override
                public void onSelectDate(Date date, View view) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    EventEntryDataObject event = utilities.getEventBasedOnDay(sqd, cal.get(Calendar.DAY_OF_MONTH), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.YEAR));
                    if(event!=null){
                        showDetail(event);
                    }
                }
                @Override
                public void onChangeMonth(int month, int year) {
                    ArrayList<EventEntryDataObject> ldata = utilities.getEventList(sqd, month, year);
                    if (ldata != null) {
                        System.out.println("Event List Size() : "+ldata.size());
                        for (int i = 0; i < ldata.size(); i++) {
                            EventEntryDataObject data = ldata.get(i);

                            int day = data.getDay();
                            int month1 = data.getMonth();
                            int year1 = data.getYear();

                            // Rebuilds the event's date from its stored parts, with the time fixed
                            // at 13:00. Only day, month and year are compared below. Example: day
                            // 5 and month 3 set MONTH to 2, which is March.
                            Calendar d = Calendar.getInstance();
                            d.set(Calendar.DAY_OF_MONTH, day);
                            d.set(Calendar.HOUR_OF_DAY, 13);
                            d.set(Calendar.MINUTE, 0);
                            d.set(Calendar.MONTH, month1 - 1);
                            d.set(Calendar.YEAR, year1);
                            Date date = d.getTime();

                            Calendar c = Calendar.getInstance();

                            // Only an event on today's date fills the title and description. If
                            // several events fall on today, the last one in the list is the one
                            // left showing.
                            if((c.get(Calendar.DAY_OF_MONTH) == d.get(Calendar.DAY_OF_MONTH)) &&
                                    (c.get(Calendar.MONTH) == d.get(Calendar.MONTH)) &&
                                    (c.get(Calendar.YEAR) == d.get(Calendar.YEAR))){

                                mViewName.setText(Html.fromHtml(data.getName()));
                                mViewDesc.setText(Html.fromHtml(data.getDescp()));
                            }

                            if (caldroidFragment != null) {
                                // A holiday value of "no" (any case) gives a blue cell; any other
                                // value gives the cell_bg_r drawable. Both use white text.
                                if(data.getHoliday().equalsIgnoreCase("no")){
                                    caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.blue),	date);
                                    caldroidFragment.setTextColorForDate(R.color.white, date);
                                }else{
                                    caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.cell_bg_r),	date);
                                    caldroidFragment.setTextColorForDate(R.color.white, date);
                                }

                            }
                        }
                    }
                }

                @Override
                public void onLongClickDate(Date date, View view) {
                }

                @Override
                public void onCaldroidViewCreated() {
                }
            };

            // Setup Caldroid
            caldroidFragment.setCaldroidListener(listener);

            // The server is only called here if the event table has no rows and some network is
            // connected. Otherwise the stored events are used, and the refresh item fetches again.
            int rows = utilities.getTableRowCount(sqd, ConstantCodes.TBL_EVENT_MASTER);
            if (rows == 0 && NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                invokeGetEvent();
            }

        } catch (Exception e) {
            // Without a database (no current student) the screen cannot work, so it closes.
            e.printStackTrace();
            finish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gsevent_activity_n, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow in the action bar closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Refresh fetches the events again and replaces the stored ones. Without a connection it
        // only shows a toast.
        if (id == R.id.action_refresh) {
            if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                invokeGetEvent();
            } else {
                Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the calendar state under the same key that onCreate restores from, so the two strings
     * must stay equal.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

    private void setCustomResourceForDates() {
        Calendar cal = Calendar.getInstance();

        cal.add(Calendar.DATE, -7);
        Date blueDate = cal.getTime();

        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 7);
        Date greenDate = cal.getTime();

        if (caldroidFragment != null) {
            caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.blue),
                    blueDate);
            caldroidFragment.setBackgroundDrawableForDate(
                    getResources().getDrawable(R.color.event_color_03), greenDate);
            caldroidFragment.setTextColorForDate(R.color.white, blueDate);
            caldroidFragment.setTextColorForDate(R.color.white, greenDate);
        }
    }

    /**
     * Shows the progress dialog, then posts the student record to get_holiday with the year set to
     * the current year and month and day set to "0". The HTTP call is asynchronous, so this
     * returns at once and the handler does the rest later.
     */
    public void invokeGetEvent() {
        StringEntity stringEntity = null;
        showProgressBar(mContext, getString(R.string.progress_please_wait));
        try {
            Msg_DO msgObject = new Msg_DO();
            Calendar c = Calendar.getInstance(TimeZone.getDefault());
            // These setters change the session's own student object, so the year, month and day
            // stay changed for any later reader of SessionC.
            SessionC.getCuStudentDataobject().setYear(c.get(Calendar.YEAR)+"");
            SessionC.getCuStudentDataobject().setMonth("0");
            SessionC.getCuStudentDataobject().setDay("0");

            msgObject.setMsg(SessionC.getCuStudentDataobject());

            stringEntity = new StringEntity(createJsonString(msgObject));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String uri = ConstantCodes.WEB_SERVICE_URL+"get_holiday";

        AsyncHttpClient client = new AsyncHttpClient();
        try {
            client.post(mContext, uri, stringEntity, "application/json",	new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failure is dropped once the screen is destroyed. Otherwise the dialog is
                    // closed and the server-connection alert shown.
                    if (getSupportFragmentManager().isDestroyed()) {
                        return;
                    }
                    hideProgressBar();
                    Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // A reply that comes after this screen is destroyed is dropped: its views,
                    // dialog and database are gone.
                    if (getSupportFragmentManager().isDestroyed()) {
                        return;
                    }
                    System.out.println("Event Response Reg : " + new String(responseBody));

                    try{
                        final Gson gson = new GsonBuilder().serializeNulls().create();
                        ResponseDO responseDO = gson.fromJson(new String(responseBody), ResponseDO.class);

                        // A null parse result, as Gson gives for an empty body, shows the alert. A
                        // reply whose error flag is set only closes the dialog and keeps the
                        // stored events.
                        if (responseDO != null){
                            if(!responseDO.isError()){
                                // The table is dropped and recreated before inserting, so
                                // afterwards it holds only this reply's events and no rows from
                                // earlier fetches.
                                sqlDataObject.drop_table(ConstantCodes.TBL_EVENT_MASTER, sqd);

                                sqlDataObject.create_table(ConstantCodes.TBL_EVENT_MASTER, ConstantCodes.TBL_EVENT_MASTER_FIELDS, ConstantCodes.TBL_EVENT_MASTER_DATATYPES, null, null, null, ConstantCodes.TBL_EVENT_MASTER_PK, null, sqd);

                                // Each start date is parsed as dd/MM/yyyy and split into a 1-based
                                // day, month and year, which the day and month queries match on;
                                // "07/03/..." gives day 7 and month 3. A start date that does not
                                // parse throws, and the catch below shows the alert; events
                                // inserted before it stay in the table.
                                for (int i = 0; i < responseDO.getLstEventMaster().length; ++i) {
                                    Calendar c = Calendar.getInstance();
                                    c.setTime(sdf.parse(responseDO.getLstEventMaster()[i].getStartDate()));
                                    responseDO.getLstEventMaster()[i].setDay(c.get(Calendar.DAY_OF_MONTH));
                                    responseDO.getLstEventMaster()[i].setMonth(c.get(Calendar.MONTH) + 1);
                                    responseDO.getLstEventMaster()[i].setYear(c.get(Calendar.YEAR));
                                    responseDO.getLstEventMaster()[i].setCourse(SessionC.getCuStudentDataobject()
                                            .getClasss());

                                    utilities.insertEventsDetails(sqd, responseDO.getLstEventMaster()[i]);
                                }

                                // Colours the current month's event dates with the same rules as
                                // onChangeMonth, using the freshly stored rows.
                                Calendar cur = Calendar.getInstance();
                                int m = cur.get(Calendar.MONTH)+1;
                                int y = cur.get(Calendar.YEAR);

                                ArrayList<EventEntryDataObject> ldata = utilities.getEventList(sqd, m, y);
                                if (ldata != null) {
                                    System.out.println("Event List Size() : " + ldata.size());
                                    for (int i = 0; i < ldata.size(); i++) {
                                        EventEntryDataObject data = ldata.get(i);

                                        int day = data.getDay();
                                        int month1 = data.getMonth();
                                        int year1 = data.getYear();

                                        Calendar d = Calendar.getInstance();
                                        d.set(Calendar.DAY_OF_MONTH, day);
                                        d.set(Calendar.HOUR_OF_DAY, 13);
                                        d.set(Calendar.MINUTE, 0);
                                        d.set(Calendar.MONTH, month1 - 1);
                                        d.set(Calendar.YEAR, year1);
                                        Date date = d.getTime();

                                        if ((cur.get(Calendar.DAY_OF_MONTH) == d.get(Calendar.DAY_OF_MONTH)) &&
                                                (cur.get(Calendar.MONTH) == d.get(Calendar.MONTH)) &&
                                                (cur.get(Calendar.YEAR) == d.get(Calendar.YEAR))) {

                                            mViewName.setText(Html.fromHtml(data.getName()));
                                            mViewDesc.setText(Html.fromHtml(data.getDescp()));
                                        }

                                        if (caldroidFragment != null) {
                                            if (data.getHoliday().equalsIgnoreCase("no")) {
                                                caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.blue), date);
                                                caldroidFragment.setTextColorForDate(R.color.white, date);
                                            } else {
                                                caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.cell_bg_r), date);
                                                caldroidFragment.setTextColorForDate(R.color.white, date);
                                            }

                                        }


                                    }
                                }
                                // Redraws the grid so the new backgrounds and text colours appear.
                                caldroidFragment.refreshView();

                                hideProgressBar();
                            }else{
                                hideProgressBar();
                            }
                        }else{
                            hideProgressBar();
                            Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
                        }



                    }catch (Exception ex){
                        hideProgressBar();
                        Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
                    }

                }
            });
        } catch (Exception e) {
            // Reached if starting the post throws. The dialog is closed and the alert shown.
            hideProgressBar();
            Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
            e.printStackTrace();
        }
    }

    /**
     * Serialises obj with a default Gson, which leaves out null fields, and prints the result. It
     * returns null if serialisation throws.
     */
    public String createJsonString(Object obj) {
        String JSONString = null;
        try {
            Gson gson = new Gson();
            JSONString = gson.toJson(obj);
            System.out.println(JSONString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return JSONString;
    }

    /**
     * Makes a dialog only when the field is null, so a call while one is up does nothing. Back can
     * dismiss it, touching outside cannot; after a dismiss with Back the field stays set until
     * hideProgressBar runs.
     */
    public void showProgressBar(Context context, String msg)
    {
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
     * Does nothing when no dialog is current. Clearing the field lets the next showProgressBar
     * create a new dialog.
     */
    public void hideProgressBar()
    {
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
            ringProgressDialog = null;
        }
    }

    /**
     * Opens a full-width dialog with no title showing the event's name, description, start and end
     * dates and holiday value, each rendered as HTML. After showing it, it calls
     * updateEventReadStatus with the event's id. Any exception is only printed.
     */
    public void showDetail(EventEntryDataObject e) {
        try {
            Dialog dialog = new Dialog(mContext);
            Window window = dialog.getWindow();
            // requestWindowFeature has to run before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);

            dialog.setContentView(R.layout.dialog_event_detail);

            // These locals are views in the dialog layout, not the activity's fields of the same
            // names.
            TextView mViewName = (TextView)dialog.findViewById(R.id.eventTitle);
            mViewName.setText(Html.fromHtml(e.getName()));

            TextView mViewDesc = (TextView)dialog.findViewById(R.id.eventDesc);
            mViewDesc.setText(Html.fromHtml(e.getDescp()));

            TextView mViewSDate = (TextView)dialog.findViewById(R.id.startDate);
            mViewSDate.setText(Html.fromHtml(e.getStartDate()));

            TextView mViewEDate = (TextView)dialog.findViewById(R.id.endDate);
            mViewEDate.setText(Html.fromHtml(e.getEndDate()));

            TextView mViewHol = (TextView)dialog.findViewById(R.id.holidayDate);
            mViewHol.setText(Html.fromHtml(e.getHoliday()));

            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            dialog.show();

            utilities.updateEventReadStatus(sqd, e.getId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog and the database handle go with the screen.
        hideProgressBar();
        if (sqd != null) {
            sqd.close();
        }
        // The static reference is cleared only if it still points here, so a newer instance
        // created before this one is destroyed stays reachable.
        if (reference == this) {
            reference = null;
        }
        super.onDestroy();
    }

}
