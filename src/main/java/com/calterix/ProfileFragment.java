/*
 * Shows the signed-in student's profile as read-only fields and can refresh it from the web
 * service. In onCreate the fragment opens the local database through SqlData and sets up the
 * shared image loader, and onActivityCreated binds and disables the views before setValues fills
 * them from SessionC. refresh posts the session student as JSON, stores the returned student
 * through Utilities, and then fills the fields again. A single progress dialog field is shown
 * before the request and cleared on every result path.
 */
package com.calterix;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.Msg_DO;
import com.calterix.dataobject.ResponseDO;
import com.calterix.dataobject.StudentDataobject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ProfileFragment extends Fragment {

    private Context mContext;

    private ImageView mViewProfile;

    private EditText txt_profile_name, txt_prof_last_ame, txt_reg_no, txt_std, txt_email, txt_mob_no, txt_address, txt_city, txt_zipcode;

    private TextView tv_join_date;

    private ImageButton btn_prof_img;

    /**
     * Created once by createObject and used by createDataBase to open the database, so it must be
     * set before createDataBase runs.
     */
    public SqlData sqlDataObject = null;
    /**
     * Open database handle that the response handler passes to Utilities when storing and
     * reloading the student.
     */
    public SQLiteDatabase sqd = null;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Built in onCreate; a null or failed image URI shows the same user icon used while loading.
     */
    public DisplayImageOptions options;
    private Utilities utilities;

    /**
     * Makes the SqlData helper lazily, so repeated calls reuse the same instance.
     */
    private SqlData createObject() {
        if (sqlDataObject == null) sqlDataObject = new SqlData();
        return sqlDataObject;
    }

    /**
     * Closes any handle left from an earlier call before opening a new one, so onCreate never
     * leaves two connections open at once.
     */
    private void createDataBase() {
        if (sqd != null) {
            sqd.close();
            sqd = null;
        }
        if (sqd == null) sqd = sqlDataObject.create_database(ConstantCodes.DATABASE_NAME, mContext);
    }

    /**
     * Non-null exactly while a dialog from showProgressBar is on screen; hideProgressBar resets
     * it.
     */
    private ProgressDialog ringProgressDialog;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        utilities = new Utilities();
        // Must come before createDataBase, which dereferences sqlDataObject.
        createObject();
        createDataBase();
        // The loader is a process-wide singleton, so this initialises the instance shared with any
        // other user of ImageLoader.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_iconmonstr_user_icon_256)
                .showImageForEmptyUri(R.drawable.ic_iconmonstr_user_icon_256)
                .showImageOnFail(R.drawable.ic_iconmonstr_user_icon_256)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view comes from onCreateView, so lookups are valid here.
        View v = getView();

        mViewProfile = (ImageView) v.findViewById(R.id.profileImage);
        txt_profile_name = (EditText) v.findViewById(R.id.profileName);
        // Every text field is disabled, so the screen is display-only.
        txt_profile_name.setEnabled(false);

        txt_prof_last_ame = (EditText) v.findViewById(R.id.textProfileLastName);
        txt_prof_last_ame.setEnabled(false);

        tv_join_date = (TextView) v.findViewById(R.id.textJoinedDate);


        txt_reg_no = (EditText) v.findViewById(R.id.UpdateRegNo);
        txt_reg_no.setOnKeyListener(null);
        txt_reg_no.setEnabled(false);

        txt_std = (EditText) v.findViewById(R.id.UpdateStd);
        txt_std.setOnKeyListener(null);
        txt_std.setEnabled(false);

        txt_email = (EditText) v.findViewById(R.id.UpdateEmail);
        txt_mob_no = (EditText) v.findViewById(R.id.UpdateMobile);
        txt_address = (EditText) v.findViewById(R.id.UpdateAddress);
        txt_city = (EditText) v.findViewById(R.id.UpdateCity);
        txt_zipcode = (EditText) v.findViewById(R.id.UpdateZipcode);


        txt_email.setOnKeyListener(null);
        txt_email.setEnabled(false);

        txt_mob_no.setOnKeyListener(null);
        txt_mob_no.setEnabled(false);

        txt_address.setOnKeyListener(null);
        txt_address.setEnabled(false);

        txt_city.setOnKeyListener(null);
        txt_city.setEnabled(false);

        txt_zipcode.setOnKeyListener(null);
        txt_zipcode.setEnabled(false);


        btn_prof_img = (ImageButton) v.findViewById(R.id.imageButtonCamera);
        // The camera button is hidden, and its click listener does nothing.
        btn_prof_img.setVisibility(View.INVISIBLE);
        btn_prof_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Runs last because setValues writes into every field bound above.
        setValues();
    }


    /**
     * Any exception, such as a getter returning null before toUpperCase, skips the remaining
     * fields silently, and fields set before it keep their values.
     */
    public void setValues() {
        //Student Full Name
        try {
            StudentDataobject cuStudentDataobject = SessionC.getCuStudentDataobject();
            txt_profile_name.setText(cuStudentDataobject.getVfirstname().toUpperCase() + " " + cuStudentDataobject.getVfathername().toUpperCase() + " " + cuStudentDataobject.getVsirname().toUpperCase());
            // The helper adds its own leading space, so "15/06/2018" becomes "Student since June
            // 2018", and a date that fails to parse leaves just "Student since".
            tv_join_date.setText("Student since" + getFormatedMonthYear(cuStudentDataobject.getDjoiningdate(), "dd/MM/yyyy"));
            txt_reg_no.setText(cuStudentDataobject.getIstudentid());
            txt_std.setText(cuStudentDataobject.getClass_name() + " " + cuStudentDataobject.getVdivision_name());
            txt_email.setText(cuStudentDataobject.getVemailaddress());
            txt_mob_no.setText(cuStudentDataobject.getVcontactnumber());
            txt_address.setText(cuStudentDataobject.getVpresentaddress());
            txt_city.setText(cuStudentDataobject.getVcity());
            txt_zipcode.setText(cuStudentDataobject.getIpincode());
            // The first successful display of each URI fades in through animateFirstListener.
            imageLoader.displayImage(cuStudentDataobject.getVprofileimage(), mViewProfile, options, animateFirstListener);

        } catch (Exception e) {
        }
    }

    /**
     * Parses dateText with inputPattern and reformats it as full month name and year in the
     * default locale. It returns the result with a leading space, or an empty string if parsing
     * fails.
     */
    public String getFormatedMonthYear(String dateText, String inputPattern) {
        StringBuffer sb = new StringBuffer();
        try {
            String outputPattern = "MMMM yyyy";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

            Date date = null;
            String str = null;

            date = inputFormat.parse(dateText);
            System.out.println("Date of join : " + date);
            str = outputFormat.format(date);
            sb.append(" " + str);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Public entry point that reloads the profile from the server.
     */
    public void refresh() {
        invokeGetProfile();
    }


    /**
     * Shows the progress dialog, wraps the session student in Msg_DO, and posts it as JSON to the
     * get_student_profile endpoint. The handler stores the returned student and refreshes the
     * view.
     */
    public void invokeGetProfile() {
        showProgressBar(mContext, getString(R.string.progress_please_wait));
        AsyncHttpClient aClient = new AsyncHttpClient();
        StringEntity entity = null;
        try {
            Msg_DO mdo = new Msg_DO();
            mdo.setMsg(SessionC.getCuStudentDataobject());
            // Gson serialises the Msg_DO wrapper, so the request body holds the whole current
            // student object under its msg field.
            entity = new StringEntity(createJsonString(mdo));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            aClient.post(mContext, ConstantCodes.WEB_SERVICE_URL + "get_student_profile", entity, "application/json",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            System.out.println("Response Reg : " + new String(response));
                            try {
                                Gson gs = new GsonBuilder().serializeNulls().create();
                                // Gson returns null for an empty body, which falls into the
                                // connection-error branch below.
                                ResponseDO rdo = gs.fromJson(new String(response), ResponseDO.class);
                                if (rdo != null) {
                                    if (!rdo.isError()) {
                                        // The view is refilled only when the insert reports
                                        // success. The dialog is still hidden either way.
                                        if (utilities.insertStudentData(sqd, rdo.getStudent_object())) {
                                            utilities.getStudentData(sqd);
                                            setValues();
                                        }
                                        hideProgressBar();
                                    } else {
                                        hideProgressBar();
                                        // A response flagged as an error shows the server's own
                                        // message, not the generic connection text.
                                        Utilities.displayAlert(rdo.getMessage(), mContext);
                                    }
                                } else {
                                    hideProgressBar();
                                    Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
                                }
                            } catch (Exception e) {
                                hideProgressBar();
                                Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            // Called for network errors and non-2xx responses, and always clears
                            // the dialog before alerting.
                            hideProgressBar();
                            Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
                        }
                    });
        } catch (Exception e) {
            hideProgressBar();
            Utilities.displayAlert(ConstantCodes.SERVER_CONNECTION, mContext);
            e.printStackTrace();
        }
    }

    /**
     * Create Json String
     */
    public String createJsonString(Object obj) {
        String jsonString = null;
        try {
            jsonString = new Gson().toJson(obj);
            System.out.println(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }


    /**
     * Does nothing while a dialog is already showing, so a second call neither stacks dialogs nor
     * changes the message. The dialog can be dismissed with back but not by touching outside it.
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
     * Safe to call repeatedly; clearing the field lets the next showProgressBar create a fresh
     * dialog.
     */
    public void hideProgressBar() {
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
            ringProgressDialog = null;
        }
    }

    /**
     * Fades in an image only the first time its URI completes loading, and keeps that per-instance
     * memory in displayedImages.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Wrapped with synchronizedList so each contains or add call on the list is synchronised.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves the view untouched, without the white background or the
            // animation.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                imageView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Runs a 500 ms fade-in; later loads of the same URI appear without it.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Adds nothing beyond the base listener, so failures fall back to the showImageOnFail
            // drawable set in options.
            super.onLoadingFailed(imageUri, view, failReason);
        }
    }

}
