/*
 * Splash screen that decides where the app starts. It switches the debug flag off, colours the
 * status bar, opens the local database and makes sure the student table exists without clearing
 * it. It then copies notification extras into fields and, when an "error" extra arrives while
 * online, mails that text in the background. After 1500 ms a stored student opens the home screen
 * with the extras; otherwise the login screen opens. The splash closes itself 500 ms after that.
 * onNewIntent can replace the extras before the delay fires.
 */
package com.calterix;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.calterix.commons.ConstantCodes;
import com.calterix.commons.GMailSender;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.StudentDataobject;

import java.util.Timer;
import java.util.TimerTask;

public class GSWelcomeActivity extends AppCompatActivity {

    private Context mContext;

    GMailSender sender;
    /**
     * Duration of wait
     **/
    private static int SPLASH_TIME_OUT = 1500;

    /**
     * These start empty so the home screen always gets some value. If extras exist but lack a key,
     * getString returns null and that null is passed on.
     */
    private String action_msg ="";
    private String status ="";
    private String to_id ="";
    private String name ="";

    /********************** Local Database ******************************/

    private SqlData sqlDataObject = null;
    private SQLiteDatabase sqd = null;

    /**
     * Created on the main thread, so the delayed routing runs there. onDestroy removes its pending
     * callbacks.
     */
    private Handler handler = new Handler();

    /**
     * ****************************************************************************************
     */

    // / <summary>
    // / Creates the sql data object.
    // / </summary>
    // / <returns>the SqlData object</returns>

    private SqlData createObject() {
        // Creating Objects

        if (sqlDataObject == null)
            sqlDataObject = new SqlData();

        return sqlDataObject;
    }

    private void createDataBase() {

        if (sqd != null) {
            sqd.close();
            sqd = null;
        }

        if (sqd == null)
            sqd = sqlDataObject.create_database(
                    ConstantCodes.DATABASE_NAME, mContext);

    }

    /****************************************************************/

    public void createAllTables() {

        sqlDataObject.create_table(ConstantCodes.TBL_STUDENT_DETAIL,
                ConstantCodes.TBL_STUDENT_DETAIL_FIELDS,
                ConstantCodes.TBL_STUDENT_DETAIL_DATATYPES, null, null, null,
                ConstantCodes.TBL_STUDENT_DETAIL_PK, null, sqd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turning the flag off here means the login screen will not install its debug crash
        // handler.
        SessionC.setTodebug(false);

        try {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.nw_gold));
            }

            setContentView(R.layout.activity_gswelcome);


            mContext = GSWelcomeActivity.this;

            createObject();
            createDataBase();
            createAllTables();

            try {
                Bundle extras = getIntent().getExtras();
                if(extras != null){
                    action_msg = extras.getString("action");
                    status = extras.getString("status");
                    to_id = extras.getString("to_id");
                    name = extras.getString("name");
                }

            } catch (Exception e) {
                action_msg ="";
                status = "";
                to_id = "";
                name ="";
            }

            try {
                Bundle extras = getIntent().getExtras();
                if(extras != null){
                    String errormsg = extras.getString("error");

                    // Mail is attempted only when an error text was passed and a connection
                    // exists. The StrictMode change permits every operation on the current thread.
                    if (errormsg != null && NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                        sender = new GMailSender("error.sender@mail.example", "PASSWORD_PLACEHOLDER");
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                        new SendMailTask().execute(errormsg);
                    }
                }

            } catch (Exception e) {
            }


            // After SPLASH_TIME_OUT (1500 ms), the stored student decides the next screen, unless the
            // splash is destroyed first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utilities util = new Utilities();
                    StudentDataobject sdo = util.getStudentData(sqd);

                    if (sdo != null) {
                        Intent intent = new Intent(mContext, GSHomeActivity.class);
                        intent.putExtra("action", action_msg);
                        intent.putExtra("status", status);
                        intent.putExtra("to_id", to_id);
                        intent.putExtra("name", name);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, GSUserActivity.class);
                        startActivity(intent);
                    }

                    // The Timer fires once on its own thread after 500 ms, finishes this activity
                    // and then cancels itself so the timer thread ends.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            GSWelcomeActivity.this.finish();
                            timer.cancel();
                        }
                    }, 500);
                }
            }, SPLASH_TIME_OUT);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {

            Bundle extras = intent.getExtras();
            if(extras != null){
                action_msg = extras.getString("action");
                status = extras.getString("status");
                to_id = extras.getString("to_id");
                name = extras.getString("name");
            }

        } catch (Exception e) {
            action_msg ="";
            status = "";
            to_id = "";
            name ="";
        }

        super.onNewIntent(intent);
    }


    private void StartAnimations() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadein);
        ImageView iv = (ImageView) findViewById(R.id.logo);
        iv.startAnimation(anim);

    }

    @Override
    protected void onDestroy() {
        try {

            // Removing pending callbacks stops the delayed routing from starting another screen
            // after this activity is gone.
            handler.removeCallbacksAndMessages(null);

            if (sqd != null) {
                sqd.close();
                sqd = null;
            }

            if (sqlDataObject != null)
                sqlDataObject = null;

        } catch (Exception ex) {

        }
        super.onDestroy();
    }

    /**
     * Sends the error text given as the first argument as the mail body, off the main thread;
     * failures are only printed.
     */
    private class SendMailTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


        }

        @Override
        protected Void doInBackground(String... args) {

            try {
                sender.sendMail("GreenSchool error", args[0], "error.sender@mail.example", "error.receiver@mail.example");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
