/*
 * Shows the home dashboard for the current student: name, class, profile photo, message count,
 * present and absent totals, today's attendance mark and today's timetable. onCreate prepares the
 * shared image loader and its display options, and onCreateView inflates the layout.
 * onActivityCreated then binds the views, wires four tiles to other activities, and calls
 * setValues and then getmsgcount. setValues fills everything from SessionC and the local database
 * held by GSHomeActivity. getmsgcount asks the server for messages, and when the reply arrives it
 * overwrites the message tile with the count of messages dated today.
 */
package com.calterix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.calterix.activity.AlertMessageFragment;
import com.calterix.adapters.TimeTableListViewAdapter;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.FontUtils;
import com.calterix.commons.SessionC;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.AttendenceDataobject;
import com.calterix.dataobject.TimetableDataobject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment {

    private Context mContext;


    /**
     * Display settings for the profile photo, built in onCreate before any view exists, so
     * setValues can rely on them.
     */
    public DisplayImageOptions options;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * A single listener for the fragment, so its record of already-faded URIs lasts as long as the
     * fragment does.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private CircularImageView mViewProfile;
    private TextView mViewName, mViewSchoolName, mViewStd, mViewClass, mViewDay;
    private TextView mViewMsgCount, mViewPCount, mViewACount, mViewTodayAtt, mViewTodayAttr;
    private TimeTableListViewAdapter mAdapter;
    private RelativeLayout mLayoutAttendance, mLayoutTrack, mLayoutMessage;
    private LinearLayout mLayoutTimeTable;
    private ListView mListViewTimeTable;


    private static final String url = ConstantCodes.WEB_SERVICE_URL1 + "Get_message_detail";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        GSHomeActivity.getInstance().setTitle(R.string.app_name);

        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        // The same user icon stands in while the photo loads, when the URI is empty and when
        // loading fails. Results are cached in memory and on disk, and EXIF orientation is
        // applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_iconmonstr_user_icon_256_white)
                .showImageForEmptyUri(R.drawable.ic_iconmonstr_user_icon_256_white)
                .showImageOnFail(R.drawable.ic_iconmonstr_user_icon_256_white)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        mViewProfile = (CircularImageView) getView().findViewById(R.id.imgProfile);
        mViewName = (TextView) getView().findViewById(R.id.textName);
        mViewSchoolName = (TextView) getView().findViewById(R.id.textSchoolName);
        mViewStd = (TextView) getView().findViewById(R.id.textStd);
        mViewClass = (TextView) getView().findViewById(R.id.textClass);
        mViewDay = (TextView) getView().findViewById(R.id.textDayLabel);
        mViewMsgCount = (TextView) getView().findViewById(R.id.itemMessageCount);
        mViewPCount = (TextView) getView().findViewById(R.id.itemAttPCount);
        mViewACount = (TextView) getView().findViewById(R.id.itemAttACount);
        mViewTodayAtt = (TextView) getView().findViewById(R.id.textTodayAtt);
        mViewTodayAttr = (TextView) getView().findViewById(R.id.textTodayAttr);
        // Today's mark starts as N/A with an empty suffix, and it keeps that unless setValues
        // finds a record for today with status 1 or 2.
        mViewTodayAtt.setText("N/A");
        mViewTodayAttr.setText("");


        mLayoutAttendance = (RelativeLayout) getView().findViewById(R.id.layouttodayattendance);
        mLayoutTrack = (RelativeLayout) getView().findViewById(R.id.layoutTrack);
        mLayoutMessage = (RelativeLayout) getView().findViewById(R.id.layoutmessage);
        mLayoutTimeTable = (LinearLayout) getView().findViewById(R.id.layouttimetable);
        mListViewTimeTable = (ListView) getView().findViewById(R.id.listviewtimetable);

        FontUtils.setRobotoFont(mContext, mViewName, "Raleway-ExtraBold");
        FontUtils.setRobotoFont(mContext, mViewTodayAtt, "Raleway-SemiBold");
        FontUtils.setRobotoFont(mContext, mViewTodayAttr, "Raleway-SemiBold");


        // Each tile starts its activity with a bare intent that carries no extras.
        mLayoutTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, GSEventActivityN.class);
                startActivity(intent);
            }
        });


        mLayoutAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, GSAttendanceActivityN.class);
                startActivity(intent);
            }
        });

        mLayoutTimeTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, GSTimeTableActivity.class);
                startActivity(intent);
            }
        });

        mLayoutMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AlertMessageFragment.class);
                startActivity(intent);
            }
        });


        // setValues runs first, so the tile shows the local unread count at once. The network
        // count from getmsgcount replaces it when the response arrives.
        setValues();

        getmsgcount();
    }


    /**
     * Sends a GET with the stored umsgid value as reg_id. On success it sets the message tile to
     * the number of messages whose date equals today. Network failures are only logged, which
     * leaves whatever setValues showed.
     */
    private void getmsgcount() {

        SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences(
                "ah_firebase", Context.MODE_PRIVATE);

        // This is null when nothing was saved under umsgid, and string concatenation then sends
        // the text null as reg_id.
        String umsgid = pref.getString("umsgid", null);


        Log.e("msg url==", url+"?reg_id="+umsgid);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url+"?reg_id="+umsgid, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Counts the messages dated today
                        try {
                            int totalmsgcount=response.getInt("total_messages");
                            int currenttotalcount=0;

                            // Dates are compared as plain text in dd-MM-yyyy form, with a
                            // two-digit day and month, so a server date in any other format never
                            // counts.
                            SimpleDateFormat currentDate = new SimpleDateFormat("dd-MM-yyyy");
                            Date todayDate = new Date();
                            String thisDate = currentDate.format(todayDate);

                            if(totalmsgcount >=1) {


                                // Messages are keyed message_1 to message_N inside the message
                                // object, with N taken from total_messages. A missing key or field
                                // throws, and the catch then leaves the tile unchanged.
                                for(int i=1;i<=totalmsgcount;i++){

                                    JSONObject resobj=response.getJSONObject("message");

                                    JSONObject msgobj=resobj.getJSONObject("message_"+Integer.toString(i));
                                    String dateval=msgobj.getString("date");

                                    if(thisDate.equals(dateval)){
                                        currenttotalcount++;
                                    }
                                }

                            }
                            else{
                                // The padding step below then writes 00 again, because
                                // currenttotalcount is still 0.
                                mViewMsgCount.setText("00");
                            }

                            // Pads to two digits: 3 becomes 03, and 12 stays 12.
                            if(currenttotalcount <=9 ){
                                mViewMsgCount.setText("0"+String.valueOf(currenttotalcount ));
                            }
                            else{
                                mViewMsgCount.setText(String.valueOf(currenttotalcount ));
                            }


                        } catch (JSONException e) {
                            Log.e("jsonexception=====", e.toString());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: " + error.getMessage());
            }
        });


        // The request is queued on the app's shared Volley queue, so the listeners run after
        // getmsgcount has returned.
        AppController.getInstance().addToRequestQueue(jsonObjReq);


    }



    /**
     * The first try covers the name, class, counts and photo. Any exception there, such as a null
     * student or name, silently skips the rest of that block. The second try still runs and sets
     * the day label, timetable and today's mark.
     */
    public void setValues() {

        try {
            mViewName.setText(SessionC.getCuStudentDataobject().getVfirstname().toUpperCase() + " " + SessionC.getCuStudentDataobject().getVsirname().toUpperCase());
            mViewSchoolName.setText("STD: " + SessionC.getCuStudentDataobject().getClass_name().toUpperCase());
            mViewStd.setText("CLASS: " + SessionC.getCuStudentDataobject().getVdivision_name());
            // Counts unread alerts through the database handle that GSHomeActivity owns. A count
            // of zero leaves the tile text as it was.
            int msgcont=new Utilities().getAlertUnreadCount(GSHomeActivity.getInstance().sqd);

            if(msgcont!=0){

                String msgc=msgcont+"";
                int msgDigits = msgc.length();
                // Only single-digit values are padded, so 7 shows as 07 and 25 as 25. The present
                // and absent totals below use the same rule.
                if (msgDigits == 1){
                    msgc="0"+msgc;
                }

                mViewMsgCount.setText(msgc);

            }


            // Status codes 1 and 2 here are the same codes that the today loop below shows as P
            // and A.
            if (mViewPCount != null) {

                String present=""+new Utilities().getAttendanceCount(GSHomeActivity.getInstance().sqd, 1, -1, -1);
                int presentDigits = present.length();
                if (presentDigits == 1){
                    present="0"+present;
                }

                mViewPCount.setText(present);

                String absent=""+new Utilities().getAttendanceCount(GSHomeActivity.getInstance().sqd, 2, -1, -1);
                int absentDigits = absent.length();
                if (absentDigits == 1){
                    absent="0"+absent;
                }
                mViewACount.setText(absent);
            }

            imageLoader.displayImage(SessionC.getCuStudentDataobject().getVprofileimage(), mViewProfile, options, animateFirstListener);
        } catch (Exception e) {

        }

        try {


            Calendar cal = Calendar.getInstance();

            int date = cal.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, so one is added: index 2 becomes 3. This makes the
            // date parts passed below ordinary 1-based values.
            int month = (cal.get(Calendar.MONTH)) + 1;
            int year = cal.get(Calendar.YEAR);


            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

            // Sunday has no branch, so on that day both the label and the timetable query use
            // Monday.
            String currentDay = "Monday";

            if (dayOfWeek == Calendar.MONDAY)
                currentDay = "Monday";
            else if (dayOfWeek == Calendar.TUESDAY)
                currentDay = "Tuesday";
            else if (dayOfWeek == Calendar.WEDNESDAY)
                currentDay = "Wednesday";
            else if (dayOfWeek == Calendar.THURSDAY)
                currentDay = "Thursday";
            else if (dayOfWeek == Calendar.FRIDAY)
                currentDay = "Friday";
            else if (dayOfWeek == Calendar.SATURDAY)
                currentDay = "Saturday";

            mViewDay.setText(currentDay);

            // A fresh adapter is set on each call, so calling setValues again replaces the
            // timetable rows rather than adding to them.
            mAdapter = new TimeTableListViewAdapter(mContext, R.layout.list_item_timetable);
            mListViewTimeTable.setAdapter(mAdapter);

            ArrayList<TimetableDataobject> list = new Utilities().getTimetableList(GSHomeActivity.getInstance().sqd, currentDay.toUpperCase());

            if (list != null) {
                for (int i = 0; i < list.size(); i++)
                    mAdapter.add(list.get(i));
            }
            mAdapter.notifyDataSetChanged();


            ArrayList<AttendenceDataobject> attlist = new Utilities().getAttendenceList(GSHomeActivity.getInstance().sqd, date + "", month + "", year + "");


            if (attlist != null) {
                System.out.println("Attendence List Size() : " + attlist.size());

                // Every returned row is visited in order, so when several rows have status 1 or 2,
                // the last one decides the mark shown.
                for (int i = 0; i < attlist.size(); i++) {
                    AttendenceDataobject object = attlist.get(i);
                    int aid = Integer.parseInt(object.getD());
                    int amonth = Integer.parseInt(object.getM());
                    int ayear = Integer.parseInt(object.getY());

                    // The letter and the rest of the word sit in separate views, so P followed by
                    // resent reads Present. The status is trimmed before parsing, and a
                    // non-numeric status throws and ends the block.
                    if (Integer.parseInt(object.getStatus().trim()) == 1) {
                        mViewTodayAtt.setText("P");
                        mViewTodayAttr.setText("resent");
                    } else if (Integer.parseInt(object.getStatus().trim()) == 2) {
                        mViewTodayAtt.setText("A");
                        // Only this branch changes the letter's colour; the present branch leaves
                        // it unchanged.
                        mViewTodayAtt.setTextColor(getResources().getColor(R.color.reddish));
                        mViewTodayAttr.setText("bsent");
                    }
                }

            }


        } catch (Exception e) {
        }
    }


    /**
     * Gives a view with a loaded bitmap a white background. It fades in each image URI only the
     * first time that URI loads during this listener's life.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                imageView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                // URIs are only ever added to this list, so any later display of the same URI
                // appears without the 500 ms fade.
                if (!displayedImages.contains(imageUri)) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            // Only hands off to the base class; the user sees the failure icon set in the display
            // options.
            super.onLoadingFailed(imageUri, view, failReason);
        }
    }


}
