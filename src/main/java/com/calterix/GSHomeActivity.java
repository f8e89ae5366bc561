/*
 * Runs the student home screen: it opens a per-student SQLite database and a shared one, creates
 * the per-student tables, starts the sync service, and hosts a side menu plus home, profile and
 * issue-book fragments, while other sections open as separate activities. When online, onCreate
 * fetches profile, attendance and events over HTTP without any UI and writes the results into the
 * databases; the refresh menu item repeats the profile and attendance fetches with a progress
 * dialog and alerts. The session student object from SessionC is shared state: every request
 * serializes it, and the attendance and event requests set date fields on it first. Push-token
 * code stores a registration id per app version and uploads it with a bounded retry, and logout
 * clears local login data before a server call that leads to the user screen. Background tasks
 * scrape the store listing and offer an update dialog.
 */
package com.calterix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calterix.activity.AlertMessageFragment;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.ExceptionHandler;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.Msg_DO;
import com.calterix.dataobject.ResponseDO;
import com.calterix.dataobject.StudentDataobject;
import com.ratingapp.RateMeMaybe;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * The level field records which in-place fragment fills content_frame: 0 for home, 1 for profile,
 * 10 for issue book. Each screen opened as its own activity also puts home back in content_frame
 * when level is not 0. The activity is also the listener for the rating prompt's user choice.
 */
public class GSHomeActivity extends BaseActivity implements RateMeMaybe.OnRMMUserChoiceListener {
	private Context mContext;
	/**
	 * Helper and handle for the per-student database, named by student id; the M pair below serves
	 * the shared database that holds the stored student record.
	 */
	public SqlData sqlDataObject = null;
	public SQLiteDatabase sqd = null;
	public SqlData sqlDataObjectM = null;
	public SQLiteDatabase sqdM = null;
	GoogleCloudMessaging gcm;
	String regId;
	private Utilities utilities;
	private SideMenuFragment sideMenuFragment = null;
	private FragmentHome fragmentHome = null;
	private ProfileFragment profileFragment = null;
	private IssueBookFragment issueBookFragment = null;
	private AssignmentFragment assignmentFragment = null;
	private NotesFragment notesFragment = null;
	private FeesFragment feesFragment = null;
	/**
	 * At most one progress dialog exists at a time; showProgressBar and hideProgressBar keep this
	 * field in step with the dialog on screen.
	 */
	private ProgressDialog ringProgressDialog;
	/**
	 * Parses the dd/MM/yyyy dates in both attendance and event records; shared by those two
	 * callbacks.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Counts re-sends in invokeDeviceDetails: at 0 a failure re-sends and sets 1, at 1 it re-sends
	 * and sets 2, at 2 it resets to 0 without sending, so a run of failures makes at most three
	 * requests in all.
	 */
	private int counter = 0;
	/**
	 * Set in onCreateOptionsMenu and null until then, which showRefreshMenu allows for.
	 */
	private Menu optionsMenu;
	/**
	 * Last instance whose onCreate ran; HTTP callbacks reach the activity through getInstance.
	 */
	private static GSHomeActivity reference;
	public int level = 0;
	/**
	 * Taken from the launching intent's "action" extra; only 0 makes onCreate show the home
	 * fragment.
	 */
	public int actionseq = 0;
	/**
	 * Base of the logout GET in updatedeviceid; the query string is appended per call.
	 */
	private static final String url = ConstantCodes.WEB_SERVICE_URL1 + "update_device_id";

	/**
	 * Lazily creates the per-student helper; later calls return the same instance.
	 */
	private SqlData createObject() {
		if (sqlDataObject == null) {
			sqlDataObject = new SqlData();
		}
		return sqlDataObject;
	}

	/**
	 * Closes any open handle before opening, so calling it again gives a fresh handle instead of
	 * keeping the old one. The name ends with the session student's id, so each student id gives a
	 * different database name.
	 */
	private void createDataBase() {
		if (sqd != null) {
			sqd.close();
			sqd = null;
		}
		if (sqd == null)
			sqd = sqlDataObject.create_database("appmahdi_gschool_"
					+ SessionC.getCuStudentDataobject().getIstudentid(),
					mContext);
	}

	/**
	 * Issues one create_table call per table on sqd, taking field names, types and primary key
	 * from ConstantCodes; the exam timetable alone uses the literal column "id" as its key.
	 */
	private void createAllTables() {
		sqlDataObject.create_table(ConstantCodes.TBL_TIMETABLE,
				ConstantCodes.TBL_TIMETABLE_FIELDS,
				ConstantCodes.TBL_TIMETABLE_DATATYPES, null, null, null,
				ConstantCodes.TBL_TIMETABLE_PK, null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_ATTENDENCE_DETAILS,
				ConstantCodes.TBL_ATTENDENCE_DETAILS_FIELDS,
				ConstantCodes.TBL_ATTENDENCE_DETAILS_DATATYPES, null, null,
				null, ConstantCodes.TBL_ATTENDENCE_DETAILS_PK, null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_EXAMCAT_TABLE,
				ConstantCodes.TBL_EXAMCAT_FIELDS,
				ConstantCodes.TBL_EXAMCAT_DATATYPES, null, null, null,
				ConstantCodes.TBL_EXAMCAT_PK, null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_EXAM_TIMETABLE,
				ConstantCodes.TBL_EXAM_TIMETABLE_FIELDS,
				ConstantCodes.TBL_EXAM_TIMETABLE_DATATYPES, null, null, null,
				"id", null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_EXAM_DETAIL,
				ConstantCodes.TBL_EXAM_DETAIL_FIELDS,
				ConstantCodes.TBL_EXAM_DETAIL_DATATYPES, null, null, null,
				ConstantCodes.TBL_EXAM_DETAIL_PK, null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_SUBJECT_TABLE,
				ConstantCodes.TBL_SUBJECT_FIELDS,
				ConstantCodes.TBL_SUBJECT_DATATYPES, null, null, null,
				ConstantCodes.TBL_SUBJECT_PK, null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_SYLLABUS_TABLE,
				ConstantCodes.TBL_SYLLABUS_FIELDS,
				ConstantCodes.TBL_SYLLABUS_DATATYPES, null, null, null,
				ConstantCodes.TBL_SYLLABUS_PK, null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_MESSAGE_DETAILS,
				ConstantCodes.TBL_MESSAGE_DETAILS_FIELDS,
				ConstantCodes.TBL_MESSAGE_DETAILS_DATATYPES, null, null, null,
				ConstantCodes.TBL_MESSAGE_DETAILS_PK, null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_LIB_BOOKS_DETAILS,
				ConstantCodes.TBL_LIB_BOOKS_DETAILS_FIELDS,
				ConstantCodes.TBL_LIB_BOOKS_DETAILS_DATATYPES, null, null,
				null, ConstantCodes.TBL_LIB_BOOKS_DETAILS_PK, null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_ASSIGNMENT_DETAILS,
				ConstantCodes.TBL_ASSIGNMENT_DETAILS_FIELDS,
				ConstantCodes.TBL_ASSIGNMENT_DETAILS_DATATYPS, null, null,
				null, ConstantCodes.TBL_ASSIGNMENT_DETAILS_PK, null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_NOTES_DETAILS,
				ConstantCodes.TBL_NOTES_DETAILS_FIELDS,
				ConstantCodes.TBL_NOTES_DETAILS_DATATYPES, null, null,
				null, ConstantCodes.TBL_NOTES_DETAILS_PK, null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_FEES_COLLECTION_DETAILS,
				ConstantCodes.TBL_FEES_COLLECTION_DETAILS_FIELDS,
				ConstantCodes.TBL_FEES_COLLECTION_DETAILS_DATATYPES, null, null,
				null, ConstantCodes.TBL_FEES_COLLECTION_DETAILS_PK, null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_BOOK_RETURN_DETAILS,
				ConstantCodes.TBL_BOOK_RETURN_DETAILS_FIELDS,
				ConstantCodes.TBL_BOOK_RETURN_DETAILS_DATATYPES, null, null,
				null, ConstantCodes.TBL_BOOK_RETURN_DETAILS_PK, null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_HOSTEL_FEES_DETAILS,
				ConstantCodes.TBL_HOSTEL_FEES_DETAILS_FIELDS,
				ConstantCodes.TBL_HOSTEL_FEES_DETAILS_DATATYPES, null, null,
				null, ConstantCodes.TBL_HOSTEL_FEES_DETALS_PK, null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_EVENT_MASTER,
				ConstantCodes.TBL_EVENT_MASTER_FIELDS,
				ConstantCodes.TBL_EVENT_MASTER_DATATYPES, null, null,
				null, ConstantCodes.TBL_EVENT_MASTER_PK, null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_TRANSPORT_FEES_DETAILS,
				ConstantCodes.TBL_TRANSPORT_FEES_DETAILS_FIELDS,
				ConstantCodes.TBL_TRANSPORT_FEES_DETAILS_DATATYPES, null, null,
				null, ConstantCodes.TBL_TRANSPORT_FEES_DETAILS_PK, null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_FEES_MORE,
				ConstantCodes.TBL_FEES_MORE_FIELDS,
				ConstantCodes.TBL_FEES_MORE_DATATYPES, null, null,
				null, ConstantCodes.TBL_FEES_MORE_PK, null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_ALERT_DETAIL,
				ConstantCodes.TBL_ALERT_DETAILS_FIELDS,
				ConstantCodes.TBL_ALERT_DETAILS_DATATYPES, null, null,
				null, ConstantCodes.TBL_ALERT_DETAILS_PK, null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_RESULT_DETAILS,
				ConstantCodes.TBL_RESULT_DETAILS_FIELDS,
				ConstantCodes.TBL_RESULT_DETAILS_DATATYPES, null, null,
				null, ConstantCodes.TBL_RESULT_DETAILS_PK, null, sqd);

		sqlDataObject.create_table(ConstantCodes.TBL_RESULT_MORE,
				ConstantCodes.TBL_RESULT_MORE_FIELDS,
				ConstantCodes.TBL_RESULT_MORE_DATATYPES, null, null,
				null, ConstantCodes.TBL_RESULT_MORE_PK, null, sqd);
	}

	public GSHomeActivity() {
		super(R.string.app_name);
	}

	/**
	 * Returns the installed versionCode, or -1 when the package lookup fails.
	 */
	private int getVersion() {
		int v = -1;
		try {
			v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return v;
	}

	/**
	 * Lazily creates the helper for the shared database; later calls return the same instance.
	 */
	private SqlData createObjectM() {
		if (sqlDataObjectM == null) {
			sqlDataObjectM = new SqlData();
		}
		return sqlDataObjectM;
	}

	/**
	 * Same close-then-open pattern as createDataBase, for the shared database whose name is fixed
	 * in ConstantCodes. onCreate can call it twice, and the second call closes the handle opened
	 * to restore the session student and opens a new one.
	 */
	private void createDataBaseM() {
		if (sqdM != null) {
			sqdM.close();
			sqdM = null;
		}
		if (sqdM == null)
			sqdM = sqlDataObjectM.create_database(ConstantCodes.DATABASE_NAME,
					mContext);
	}

	/**
	 * Returns null until an instance has run onCreate.
	 */
	public static GSHomeActivity getInstance() {
		return reference;
	}

	/**
	 * Looks the platform dimension up by name; getIdentifier returns 0 when no such resource
	 * exists, which yields a height of 0.
	 */
	private int getNavigationBarHeight() {
		Resources resources = this.getResources();
		int id = resources.getIdentifier("navigation_bar_height", "dimen",
				"android");
		if (id > 0) {
			return resources.getDimensionPixelSize(id);
		}
		return 0;
	}

	/**
	 * Treats the device as having an on-screen navigation bar when either the hardware Back or
	 * Home key is missing; only with both keys present does it return false.
	 */
	private boolean hasNavBar() {
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
		if (!hasBackKey || !hasHomeKey) {
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom uncaught-exception handler is installed only when the session reports debug
		// mode.
		if (SessionC.todebug()) {
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
					GSHomeActivity.this));
		}
		try {
			// From Lollipop on, the window draws the status bar background itself; translucency is
			// cleared so that colorPrimaryDark shows.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
			}
			mContext = this;
			reference = this;
			utilities = new Utilities();
			createObject();
			// Order matters here. createObject must run first because createDataBase calls
			// sqlDataObject without a null check. createDataBase must run before createAllTables,
			// which writes through sqd. The database name needs the session student, which a
			// restored process has lost: it is read back from the shared database. With no stored
			// student the name throws, and the catch below then skips every later step, including
			// setContentView.
			if (SessionC.getCuStudentDataobject() == null) {
				createObjectM();
				createDataBaseM();
				utilities.getStudentData(sqdM);
			}
			createDataBase();
			createAllTables();
			startService(new Intent(this, com.calterix.process.SyncBackgroundService.class));
			// Runs even when the block above already created the shared helper; createObjectM then
			// returns the existing one.
			createObjectM();
			createDataBaseM();
			getSlidingMenu().setMode(0);
			getSlidingMenu().setTouchModeAbove(0);
			setContentView(R.layout.content_frame);
			// Starts the background store check; it runs whenever onCreate gets this far, online
			// or not.
			getCurrentVersion();
			sideMenuFragment = new SideMenuFragment();
			// setSecondaryMenu supplies the menu_frame_two container, so it has to come before the
			// side-menu fragment is committed into it.
			getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
			getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame_two, sideMenuFragment).commit();
			try {
				// getExtras returns null when the intent carries no extras; the exception is
				// swallowed and actionseq keeps its initial 0.
				System.out.println("onCreate" + getIntent().getExtras().getInt("action"));
				actionseq = getIntent().getExtras().getInt("action");
			} catch (Exception ex) {
			}
			// With any non-zero action, onCreate itself puts no fragment in content_frame.
			if (actionseq == 0) {
				showHomeFragment();
			}
			// Every fetch here passes false, so it runs without a progress dialog or error alerts
			// and only updates the local databases.
			if (NetworkUtil.getConnectivityStatus(GSHomeActivity.this) != NetworkUtil.TYPE_NOT_CONNECTED) {
				invokeGetProfile(false);
				invokeGetAttendance(false);
				invokeGetEvent(false);
				web_update();
				// Registering this activity as additional listener routes the user's rating choice
				// to the handle callbacks at the end of the class.
				RateMeMaybe rmm = new RateMeMaybe(this);
				rmm.setPromptMinimums(5, 2, 5, 1);
				rmm.setRunWithoutPlayStore(true);
				rmm.setAdditionalListener(this);
				rmm.setDialogMessage("You really seem to like this app, since you have already used it %totalLaunchCount% times! It would be great if you took a moment to rate it.");
				rmm.setDialogTitle("Rate this app");
				rmm.setPositiveBtn("Rate!");
				rmm.run();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void setTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	/**
	 * Builds a new FragmentHome on each call and keeps it in fragmentHome, so setHomeValues and
	 * the profile callback redraw the instance on screen.
	 */
	public void showHomeFragment() {
		level = 0;
		showRefreshMenu(true);
		sideMenuFragment.selectHomeView();
		sideMenuFragment.setCount();
		fragmentHome = new FragmentHome();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragmentHome).commit();
	}

	/**
	 * Does nothing when no home fragment was created; any exception thrown while filling its
	 * values is ignored.
	 */
	public void setHomeValues() {
		try {
			if (fragmentHome != null)
				fragmentHome.setValues();
		} catch (Exception e) {
		}
	}

	/**
	 * Change password opens as its own activity; if the profile or issue-book fragment was
	 * showing, home replaces it in content_frame, so the user comes back to home.
	 */
	public void showCPwdFragment() {
		Intent changePwdIntent = new Intent(mContext,
				GSChangePasswordActivity.class);
		startActivity(changePwdIntent);
		if (level != 0)
			showHomeFragment();
	}

	/**
	 * Level 1 makes Back and the refresh action treat the profile as the current in-place screen.
	 */
	public void showProfileFragment() {
		level = 1;
		showRefreshMenu(true);
		sideMenuFragment.selectProfileView();
		profileFragment = new ProfileFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, profileFragment).commit();
	}

	public void showMessageFragment() {
		showRefreshMenu(false);
		sideMenuFragment.selectMessageView();
		Intent intent = new Intent(mContext,
				AlertMessageFragment.class);
		startActivity(intent);
		if (level != 0)
			showHomeFragment();
	}

	public void showEventFragment() {
		showRefreshMenu(false);
		Intent intent = new Intent(mContext,
				GSEventActivityN.class);
		startActivity(intent);
		if (level != 0)
			showHomeFragment();
	}

	/**
	 * Only hides the refresh action and restores home; no other screen is opened.
	 */
	public void showTrackBusFragment() {
		showRefreshMenu(false);
		if (level != 0)
			showHomeFragment();
	}

	public void showAttendanceFragment() {
		showRefreshMenu(false);
		sideMenuFragment.selectAttendanceView();
		Intent attendacneIntent = new Intent(mContext,
				GSAttendanceActivityN.class);
		startActivity(attendacneIntent);
		if (level != 0)
			showHomeFragment();
	}

	public void showTimeTableFragment() {
		showRefreshMenu(false);
		sideMenuFragment.selectTimeTbaleView();
		Intent intent = new Intent(mContext, GSTimeTableActivity.class);
		startActivity(intent);
		if (level != 0)
			showHomeFragment();
	}

	public void showLibBooksFragment() {
		showRefreshMenu(false);
		sideMenuFragment.selectLibraryBooksView();
		startActivity(new Intent(mContext, LibraryBookFragment.class));
		if (level != 0)
			showHomeFragment();
	}

	/**
	 * Level 10 marks the issue-book fragment for onBackPressed and the refresh action.
	 */
	public void showIssueBookFragment() {
		level = 10;
		showRefreshMenu(true);
		sideMenuFragment.selectIssueBookView();
		issueBookFragment = new IssueBookFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, issueBookFragment).commit();
	}

	public void showAssignmentFragment() {
		showRefreshMenu(false);
		sideMenuFragment.selectAssignmentView();
		startActivity(new Intent(mContext, AssignmentFragment.class));
		if (level != 0)
			showHomeFragment();
	}

	public void showNotesFragment() {
		showRefreshMenu(false);
		sideMenuFragment.selectNotesView();
		startActivity(new Intent(mContext, NotesFragment.class));
		if (level != 0)
			showHomeFragment();
	}

	public void showFeesFragment() {
		showRefreshMenu(false);
		sideMenuFragment.selectFeesView();
		startActivity(new Intent(mContext, FeesFragment.class));
		if (level != 0)
			showHomeFragment();
	}

	public void showExamFragment() {
		showRefreshMenu(false);
		sideMenuFragment.selectExamView();
		startActivity(new Intent(mContext, ExamFragment.class));
		if (level != 0)
			showHomeFragment();
	}

	public void showSubjectFragment() {
		showRefreshMenu(false);
		sideMenuFragment.selectSubjectView();
		startActivity(new Intent(mContext, SubjectFragment.class));
		if (level != 0)
			showHomeFragment();
	}

	public void showResultFragment() {
		showRefreshMenu(false);
		sideMenuFragment.selectResultView();
		startActivity(new Intent(mContext, ResultFragment.class));
		if (level != 0)
			showHomeFragment();
	}

	public void showHostelFragment() {
		showRefreshMenu(false);
		sideMenuFragment.selectHostelView();
		startActivity(new Intent(mContext, HostelFeesFragment.class));
		if (level != 0)
			showHomeFragment();
	}

	public void showTransportFragment() {
		showRefreshMenu(false);
		sideMenuFragment.selectTransportView();
		startActivity(new Intent(mContext, TransportFeesFragment.class));
		if (level != 0)
			showHomeFragment();
	}

	/**
	 * Unlike the other screen launchers, this leaves level and the refresh action unchanged.
	 */
	public void showAboutUsFragment() {
		Intent intent = new Intent(mContext, TBAboutUsScreen.class);
		startActivity(intent);
	}

	/**
	 * Drops the stored student table from the shared database, clears the session student, and
	 * blanks the stored push id and its upload flag, so getRegistrationId would then report no id.
	 * Level 1 is set first, so a later Back calls showHomeFragment. Any exception is swallowed,
	 * skipping the steps after it.
	 */
	public void clearLogin() {
		level = 1;
		try {
			sqlDataObjectM.drop_table(
					ConstantCodes.TBL_STUDENT_DETAIL, sqdM);
			SessionC.setCuStudentDataobject(null);
			utilities.saveMultiPreferences(mContext, "regId", "");
			utilities.saveMultiPreferences(mContext, "isnotifyidreg", false);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Kept so that showRefreshMenu can toggle the refresh item later.
		this.optionsMenu = menu;
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	/**
	 * Reads two ids from the "ah_firebase" preferences and sends umsgid as reg_id and regId as
	 * device_id, with status=logout. A missing preference is concatenated as the text "null".
	 */
	private void updatedeviceid() {
		SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
		regId = sharedPreferences.getString("regId", null);
		final String reg_id = sharedPreferences.getString("umsgid", null);
		final String query = "?reg_id=" + reg_id + "&device_id=" + regId
				+ "&status=logout";
		Log.e("update device id url===", url + query);
		final JsonObjectRequest jsonobj = new JsonObjectRequest(
				com.android.volley.Request.Method.GET, url + query, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideProgressBar();
						try {
							// Only the exact string "success" counts: umsgid is removed,
							// GSUserActivity opens and this activity finishes, so Back does not
							// return here; any other value shows a toast.
							if (response.getString("success").equals("success")) {
								SharedPreferences settings = getApplicationContext()
										.getSharedPreferences("ah_firebase",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor1 = settings
										.edit();
								editor1.remove("umsgid");
								editor1.commit();
								Intent i = new Intent(GSHomeActivity.this, GSUserActivity.class);
								startActivity(i);
								finish();
							} else
								Toast.makeText(getApplicationContext(),
										"Parameter Missing", Toast.LENGTH_LONG)
										.show();
						} catch (JSONException e) {
							// A response without a "success" field lands here and is only logged;
							// the screen does not change.
							Log.e("jsonexception=====", e.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or HTTP error only the dialog is hidden and the user stays
						// on this screen.
						VolleyLog.d("Error: " + error.getMessage());
						hideProgressBar();
					}
				});
		// Added to the app-wide Volley queue, whose listeners run on the main thread.
		AppController.getInstance().addToRequestQueue(jsonobj);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		 switch (item.getItemId()) {
		 case R.id.action_refresh:
			 // At level 10 or 1 the visible fragment refreshes itself first; at every level
			 // profile and attendance are then fetched again with dialog and alerts.
			 if (NetworkUtil.getConnectivityStatus(mContext) !=
			 NetworkUtil.TYPE_NOT_CONNECTED) {
				 if(level == 10) {
					 if(issueBookFragment != null) {
						 issueBookFragment.refresh();
					 }
				 } else if(level == 1) {
					 if(profileFragment != null) {
						 profileFragment.refresh();
					 }
				 }
				 invokeGetProfile(true);
				 invokeGetAttendance(true);
			 } else {
						Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
			 }
			 return true;
		  case R.id.action_share:
		  // Sends the fixed invitation text through the static shareData.
		  shareData(mContext);
		  return true;
		case R.id.action_logout:
			clearLogin();
			// This must run after clearLogin has cleared the session and the Utilities
			// preferences. It depends only on the separate "ah_firebase" preferences, which are
			// left intact.
			updatedeviceid();
			return true;

		 default:
			 return super.onOptionsItemSelected(item);
		 }
	}

	/**
	 * Does nothing before onCreateOptionsMenu has run; in-place screens pass true and screens
	 * opened as activities pass false.
	 */
	public void showRefreshMenu(boolean isShow) {
		if (optionsMenu != null) {
			MenuItem item = optionsMenu.findItem(R.id.action_refresh);
			if (item != null) {
				item.setVisible(isShow);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back from the profile or issue-book fragment returns to home instead of leaving; at
		// level 0 the superclass handling applies.
		if (level == 1) {
			showHomeFragment();
		} else if (level == 10) {
			showHomeFragment();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Returns the stored id when it is valid for the installed version, uploading it once while
	 * isnotifyidreg is false. With no valid id it starts background registration and returns the
	 * empty value at once; the new id is stored and uploaded later by registerInBackground. Both
	 * paths need a session student, whose token field carries the id.
	 */
	public String registerGCM() {
		gcm = GoogleCloudMessaging.getInstance(this);
		regId = getRegistrationId(mContext);
		if (TextUtils.isEmpty(regId)) {
			registerInBackground();
			Log.d("RegisterActivity",
					"registerGCM - successfully registered with GCM server - regId: "
							+ regId);
		} else {
			boolean isnotifyidreg = new Utilities().getMultiSavedPreferences(this,
					"isnotifyidreg", false);
			if (!isnotifyidreg) {
				SessionC.getCuStudentDataobject().setToken(regId);
				invokeDeviceDetails(SessionC.getCuStudentDataobject());
			}
		}
		return regId;
	}

	/**
	 * Returns "" when no id is stored. When no version is stored, the Integer.MIN_VALUE default
	 * can never equal a positive versionCode, so the id counts as stale.
	 */
	private String getRegistrationId(Context context) {
		Utilities utilities = new Utilities();
		String registrationId = utilities.getMultiSavedPreferences(mContext,
				"regId", "");
		if (registrationId.equals("")) {
			return "";
		}
		// A stored id is only valid for the app version it was registered with
		int registeredVersion = utilities.getMultiSavedPreferences(mContext,
				"appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}

	/**
	 * Unlike getVersion, a failed lookup here is rethrown as a RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("RegisterActivity",
					"I never expected this! Going down, going down!" + e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * doInBackground registers with the sender id and stores the id with the current versionCode;
	 * onPostExecute copies regId into the session student and uploads it. onPostExecute also runs
	 * after an IOException, and then sends whatever regId held at that point.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(mContext);
					}
					regId = gcm.register(ConstantCodes.SENDER_ID);
					Log.d("RegisterActivity", "registerInBackground - regId: "
							+ regId);
					msg = "Device registered, registration ID=" + regId;
					storeRegistrationId(mContext, regId);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
					Log.d("RegisterActivity", "Error: " + msg);
				}
				Log.d("RegisterActivity", "AsyncTask completed: " + msg);
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				SessionC.getCuStudentDataobject().setToken(regId);
				invokeDeviceDetails(SessionC.getCuStudentDataobject());
			}
		}.execute(null, null, null);
	}

	/**
	 * Saves the id together with the versionCode it belongs to, which getRegistrationId compares
	 * later.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final int appVersion = getAppVersion(context);
		Utilities utilities = new Utilities();
		utilities.saveMultiPreferences(mContext, "regId", regId);
		utilities.saveMultiPreferences(mContext, "appVersion", appVersion);
	}

	/**
	 * Posts the student, wrapped in a Msg_DO and serialized by Gson, to notification_token. Only a
	 * parsed response whose error flag is false sets isnotifyidreg, which keeps registerGCM from
	 * uploading again. A null parse, a parse exception, an HTTP failure or an exception when
	 * starting the post each lead to the counter-limited re-send, which sends the current session
	 * student, not sdo.
	 */
	public void invokeDeviceDetails(final StudentDataobject sdo) {
		setRefreshActionButtonState(true);
		AsyncHttpClient client = new AsyncHttpClient();
		StringEntity se = null;
		try {
			Msg_DO mdo = new Msg_DO();
			mdo.setMsg(sdo);
			// If the entity cannot be built, se stays null and the post below is still attempted.
			se = new StringEntity(createJsonString(mdo));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			client.post(mContext, ConstantCodes.WEB_SERVICE_URL
							+ "notification_token", se, "application/json",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int i, Header[] headers,
								byte[] responseBody) {
							System.out.println("Response Reg : "
									+ new String(responseBody));
							try {
								GsonBuilder gsonb = new GsonBuilder()
										.serializeNulls();
								Gson gson = gsonb.create();
								ResponseDO rdo = gson
										.fromJson(new String(responseBody),
												ResponseDO.class);
								if (rdo != null) {
									if (!rdo.isError()) {
										utilities.saveMultiPreferences(
												mContext, "isnotifyidreg",
												true);
									}
								} else {
									// Retry up to two more times
									if (counter == 2) {
										counter = 0;
									} else {
										invokeDeviceDetails(SessionC
												.getCuStudentDataobject());
										counter++;
									}
								}
							} catch (Exception e) {
								if (counter == 2) {
									counter = 0;
								} else {
									invokeDeviceDetails(SessionC
											.getCuStudentDataobject());
									counter++;
								}
							} finally {
								setRefreshActionButtonState(false);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (counter == 2) {
								counter = 0;
							} else {
								invokeDeviceDetails(SessionC
										.getCuStudentDataobject());
								counter++;
							}
							setRefreshActionButtonState(false);
						}
					});
		} catch (Exception e) {
			if (counter == 2) {
				counter = 0;
			} else {
				invokeDeviceDetails(SessionC.getCuStudentDataobject());
				counter++;
			}
			setRefreshActionButtonState(false);
			e.printStackTrace();
		}
	}

	public void setRefreshActionButtonState(final boolean refreshing) {
	}

	/**
	 * toView separates a user-started refresh, with progress dialog and error alerts, from the
	 * silent fetch in onCreate. On success the returned student is written to the shared database,
	 * read back with getStudentData, and the home fragment is redrawn.
	 */
	public void invokeGetProfile(boolean toView) {
		if (toView) {
			showProgressBar(mContext, getString(R.string.progress_please_wait));
		}
		AsyncHttpClient client = new AsyncHttpClient();
		StringEntity se = null;
		try {
			Msg_DO mdo = new Msg_DO();
			mdo.setMsg(SessionC.getCuStudentDataobject());
			se = new StringEntity(createJsonString(mdo));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			client.post(mContext, ConstantCodes.WEB_SERVICE_URL
							+ "get_student_profile", se, "application/json",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int i, Header[] headers,
								byte[] responseBody) {
							System.out.println("Response Reg : "
									+ new String(responseBody));
							try {
								GsonBuilder gsonb = new GsonBuilder()
										.serializeNulls();
								Gson gson = gsonb.create();
								ResponseDO rdo = gson
										.fromJson(new String(responseBody),
												ResponseDO.class);
								if (rdo != null) {
									if (!rdo.isError()) {
										boolean isInserted = utilities
												.insertStudentData(sqdM,
														rdo.getStudent_object());
										// The home screen is redrawn only when the insert reports
										// success.
										if (isInserted) {
											utilities.getStudentData(sqdM);
											if (fragmentHome != null) {
												fragmentHome.setValues();
											}
										}
										hideProgressBar();
									} else {
										// A server-reported error shows the server's own message;
										// every other failure below shows the generic connection
										// text.
										hideProgressBar();
										if (toView) {
											Utilities
													.displayAlert(
															rdo.getMessage(),
															mContext);
										}
									}
								} else {
									hideProgressBar();
									if (toView) {
										Utilities
												.displayAlert(
														ConstantCodes.SERVER_CONNECTION,
														mContext);
									}
								}
							} catch (Exception e) {
								hideProgressBar();
								if (toView) {
									Utilities
											.displayAlert(
													ConstantCodes.SERVER_CONNECTION,
													mContext);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							hideProgressBar();
							if (toView) {
								Utilities
										.displayAlert(
												ConstantCodes.SERVER_CONNECTION,
												mContext);
							}
						}
					});
		} catch (Exception e) {
			hideProgressBar();
			if (toView) {
				Utilities
						.displayAlert(
								ConstantCodes.SERVER_CONNECTION,
								mContext);
			}
			e.printStackTrace();
		}
	}

	/**
	 * Asks for the current month's attendance. The request fields are set on the shared session
	 * student object itself, so they stay set after this call and are sent again by
	 * invokeGetEvent.
	 */
	public void invokeGetAttendance(final boolean toView) {
		if (toView) {
			showProgressBar(mContext, getString(R.string.progress_please_wait));
		}
		AsyncHttpClient client = new AsyncHttpClient();
		StringEntity se = null;
		try {
			Msg_DO mdo = new Msg_DO();
			Calendar c = Calendar.getInstance(TimeZone.getDefault());
			SessionC.getCuStudentDataobject().setYear("" + c.get(Calendar.YEAR));
			// Calendar.MONTH counts from 0, so +1 sends 1 for January through 12 for December.
			SessionC.getCuStudentDataobject().setMonth(
					"" + (c.get(Calendar.MONTH) + 1));
			SessionC.getCuStudentDataobject().setDay("0");
			mdo.setMsg(SessionC.getCuStudentDataobject());
			se = new StringEntity(createJsonString(mdo));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			client.post(mContext, ConstantCodes.WEB_SERVICE_URL
							+ "get_student_attendence", se, "application/json",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int i, Header[] headers,
								byte[] responseBody) {
							System.out.println("Response Reg : "
									+ new String(responseBody));
							try {
								GsonBuilder gsonb = new GsonBuilder()
										.serializeNulls();
								Gson gson = gsonb.create();
								ResponseDO rdo = gson
										.fromJson(new String(responseBody),
												ResponseDO.class);
								if (rdo != null) {
									if (!rdo.isError()) {
										// Each record's dd/MM/yyyy date is split into day, month
										// and year strings with no leading zeros, so a day part 07
										// becomes "7", before the row is written to the
										// per-student database. A date that fails to parse jumps
										// to the catch below, so records after it are not stored.
										for (int j = 0; j < rdo.getAttendance_object().length; j++) {
											Calendar cal = Calendar
													.getInstance();
											cal.setTime(sdf
													.parse(rdo.getAttendance_object()[j]
															.getDate_attendence()));
											rdo.getAttendance_object()[j]
													.setD(""
															+ cal.get(Calendar.DAY_OF_MONTH));
											rdo.getAttendance_object()[j]
													.setM(""
															+ (cal
																	.get(Calendar.MONTH) + 1));
											rdo.getAttendance_object()[j]
													.setY(""
															+ cal.get(Calendar.YEAR));
											utilities.insertAttendenceData(sqd,
													rdo.getAttendance_object()[j]);
										}
										hideProgressBar();
									} else {
										hideProgressBar();
									}
								} else {
									hideProgressBar();
									if (toView) {
										Utilities
												.displayAlert(
														ConstantCodes.SERVER_CONNECTION,
														mContext);
									}
								}
							} catch (Exception e) {
								hideProgressBar();
								if (toView) {
									Utilities
											.displayAlert(
													ConstantCodes.SERVER_CONNECTION,
													mContext);
								}
							} finally {
								// Whether the response parsed or not, the home fragment is redrawn
								// from what the database now holds.
								try {
									if (getInstance() != null)
										getInstance().setHomeValues();
								} catch (Exception e) {
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A failed request still redraws the home fragment from the stored
							// data.
							hideProgressBar();
							try {
								if (getInstance() != null)
									getInstance().setHomeValues();
							} catch (Exception e) {
							}

							if (toView) {
								Utilities
										.displayAlert(
												ConstantCodes.SERVER_CONNECTION,
												mContext);
							}
						}
					});
		} catch (Exception e) {
			hideProgressBar();
			try {
				if (getInstance() != null)
					getInstance().setHomeValues();
			} catch (Exception e1) {
			}
			if (toView) {
				Utilities
						.displayAlert(
								ConstantCodes.SERVER_CONNECTION,
								mContext);
			}
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the current month's entries from get_holiday with the same request fields as
	 * invokeGetAttendance. Each entry's start date is split into integer day, month and year,
	 * tagged with the session student's class, and stored in the per-student database. Unlike the
	 * attendance fetch, it does not redraw the home fragment.
	 */
	public void invokeGetEvent(final boolean toView) {
		if (toView) {
			showProgressBar(mContext, getString(R.string.progress_please_wait));
		}
		AsyncHttpClient client = new AsyncHttpClient();
		StringEntity se = null;
		try {
			Msg_DO mdo = new Msg_DO();
			Calendar c = Calendar.getInstance(TimeZone.getDefault());
			SessionC.getCuStudentDataobject().setYear("" + c.get(Calendar.YEAR));
			SessionC.getCuStudentDataobject().setMonth(
					"" + (c.get(Calendar.MONTH) + 1));
			SessionC.getCuStudentDataobject().setDay("0");
			mdo.setMsg(SessionC.getCuStudentDataobject());
			se = new StringEntity(createJsonString(mdo));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			client.post(mContext, ConstantCodes.WEB_SERVICE_URL
							+ "get_holiday", se, "application/json",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int i, Header[] headers,
											  byte[] responseBody) {
							System.out.println("Response Reg : "
									+ new String(responseBody));
							try {
								GsonBuilder gsonb = new GsonBuilder()
										.serializeNulls();
								Gson gson = gsonb.create();
								ResponseDO rdo = gson
										.fromJson(new String(responseBody),
												ResponseDO.class);
								if (rdo != null) {
									if (!rdo.isError()) {
										for (int j = 0; j < rdo.getLstEventMaster().length; j++) {
											Calendar cal = Calendar
													.getInstance();
											cal.setTime(sdf
													.parse(rdo.getLstEventMaster()[j]
															.getStartDate()));
											rdo.getLstEventMaster()[j]
													.setDay(cal.get(Calendar.DAY_OF_MONTH));
											rdo.getLstEventMaster()[j]
													.setMonth((cal.get(Calendar.MONTH) + 1));
											rdo.getLstEventMaster()[j]
													.setYear(cal.get(Calendar.YEAR));
											rdo.getLstEventMaster()[j]
													.setCourse(SessionC.getCuStudentDataobject().getClasss());
											utilities.insertEventsDetails(sqd,
													rdo.getLstEventMaster()[j]);
										}
										hideProgressBar();
									} else {
										hideProgressBar();
									}
								} else {
									hideProgressBar();
									if (toView) {
										Utilities
												.displayAlert(
														ConstantCodes.SERVER_CONNECTION,
														mContext);
									}
								}
							} catch (Exception e) {
								hideProgressBar();
								if (toView) {
									Utilities
											.displayAlert(
													ConstantCodes.SERVER_CONNECTION,
													mContext);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  byte[] responseBody, Throwable error) {
							hideProgressBar();
							if (toView) {
								Utilities
										.displayAlert(
												ConstantCodes.SERVER_CONNECTION,
												mContext);
							}
						}
					});
		} catch (Exception e) {
			hideProgressBar();
			if (toView) {
				Utilities
						.displayAlert(
								ConstantCodes.SERVER_CONNECTION,
								mContext);
			}
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when Gson throws; otherwise the JSON is also printed to standard output.
	 */
	public String createJsonString(Object msgDataObject) {
		String jsonStr = null;
		try {
			Gson gson = new Gson();
			jsonStr = gson.toJson(msgDataObject);
			System.out.println(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	/**
	 * Shows a dialog only when none is open; a second call while one shows is ignored, message
	 * included. With two requests in flight, as after a refresh, whichever finishes first hides
	 * the shared dialog.
	 */
	public void showProgressBar(Context mContext, String msg) {
		if (ringProgressDialog == null) {
			ringProgressDialog = new ProgressDialog(mContext);
			ringProgressDialog.setMessage(msg);
			ringProgressDialog.setIndeterminate(true);
			ringProgressDialog.setCancelable(true);
			ringProgressDialog.setCanceledOnTouchOutside(false);
			ringProgressDialog.show();
		}
	}

	/**
	 * Nulls the field after dismissing, so the next showProgressBar builds a new dialog; does
	 * nothing when none is open.
	 */
	public void hideProgressBar() {
		if (ringProgressDialog != null) {
			ringProgressDialog.dismiss();
			ringProgressDialog = null;
		}
	}

	/**
	 * Scrapes the store listing for this package and compares its softwareVersion text with the
	 * installed versionName through value(). The listing base URL can be replaced with the
	 * store.url system property. Any failure, such as a missing element or a non-numeric version,
	 * leaves value false, so no alert appears.
	 */
	private void web_update() {
		try {
			new AsyncTask<Void, Void, Void>() {
				boolean value;

				@Override
				protected Void doInBackground(Void... params) {
					try {
						String packageName = mContext.getPackageName();
						PackageInfo s = getApplicationContext()
								.getPackageManager().getPackageInfo(
										packageName, 0);
						String currentVersion = s.versionName;
						String lVersion = Jsoup
								.connect(
										System.getProperty("store.url", "https://play.google.com/store/apps/details?id=")
												+ packageName + "&hl=en")
								.timeout(30000)
								.userAgent(
										"Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
								.referrer("http://www.google.com").get()
								.select("div[itemprop=softwareVersion]").first()
								.ownText();
						// Numeric comparison: installed 1.9 gives 109 and listed 1.10 gives 110,
						// so 1.10 counts as newer, where a plain string comparison would rank it
						// lower.
						value = (value(currentVersion) < value(lVersion)) ? true
								: false;
					} catch (Exception e) {
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if (value) {
						showUpdateVersionAlert(mContext);
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Turns a dotted version string into a comparable number, two digits per part
	private long value(String string) {
		// Recurses on the part before the last dot: "2.3.4" gives (2*100+3)*100+4 = 20304. A part
		// that is not a number throws NumberFormatException.
		string = string.trim();
		if (string.contains(".")) {
			final int index = string.lastIndexOf(".");
			return value(string.substring(0, index)) * 100
					+ value(string.substring(index + 1));
		} else {
			return Long.valueOf(string);
		}
	}

	/**
	 * Back and outside touches do not close it; Update opens the store page for this app's package
	 * and Later cancels. If the view intent cannot start, a toast is shown.
	 */
	public void showUpdateVersionAlert(Context mContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);
		builder.setTitle("New Version Available");
		builder.setMessage("A new version of "
				+ getString(R.string.app_name)
				+ " is available. Would you like to update it now?");
		builder.setPositiveButton("Update",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse("https://play.google.com/store/apps/details?id="
											+ GSHomeActivity.this.mContext.getPackageName()));
							startActivity(intent);
						} catch (Exception e) {
							Toast
									.makeText(getApplicationContext(),
											"Unable to Connect Try Again...",
											Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				});

		builder.setNegativeButton("Later",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}
	
	/**
	 * Static, so a caller needs only a Context; it sends a fixed plain-text subject and body
	 * through ACTION_SEND.
	 */
	public static void shareData(Context mContext) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "\nCampus Suite Features:\n\n:) Admission Managment\n:) Attendance Management\n:) HR Management\n:) Exam Managment\n:) TimeTable Management\n   and many more features. \n\nTry Demo\n\nClick Here to Visit Website: http://www.campus-suite.example/\nE-mail: info@campus-suite.example\n\n";
		String shareSub = "Campus Suite Invitation :";
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		mContext.startActivity(sharingIntent);
	}



	/**
	 * currentVersion is set by getCurrentVersion on the main thread; latestVersion is written by
	 * GetLatestVersion in the background and read in its onPostExecute. dialog keeps the dialog
	 * shown by showUpdateDialog.
	 */
	String currentVersion, latestVersion;
	Dialog dialog;

	/**
	 * Records the installed versionName, then starts the second store check, which runs whether or
	 * not a connection exists.
	 */
	private void getCurrentVersion() {
		PackageManager pm = this.getPackageManager();
		PackageInfo pInfo = null;
		try {
			pInfo = pm.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		currentVersion = pInfo.versionName;
		Log.e("currentversion====",currentVersion);
		new GetLatestVersion().execute();
	}

	/**
	 * Scrapes the listing for the fixed package id in the query, not for getPackageName. The
	 * returned JSONObject is always empty; the result travels through latestVersion instead.
	 */
	private class GetLatestVersion extends AsyncTask<String, String, JSONObject> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				Document doc = (Document) Jsoup
						.connect(System.getProperty("store.url", "https://play.google.com/store/apps/details?id=") + "com.mahdischool&hl=en").get();

				latestVersion = doc
						.getElementsByAttributeValue("itemprop", "softwareVersion")
						.first().text();


				Log.e("latestVersion====", latestVersion);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return new JSONObject();
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			if (latestVersion != null) {
				// Any difference, not only a newer listing, shows the dialog, since the strings
				// are compared for equality. isFinishing keeps the dialog off an activity that is
				// closing.
				if (!currentVersion.equalsIgnoreCase(latestVersion)) {
					if (!isFinishing()) {
						showUpdateDialog();
					}
				}
			}
			super.onPostExecute(jsonObject);
		}
	}

	/**
	 * Not cancelable and with only an Update button, so the dialog stays until the user picks
	 * Update, which opens the market: URI for the fixed package id and then dismisses it.
	 */
	private void showUpdateDialog() {

		final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("A New Update is Available");
		alertDialogBuilder
				.setPositiveButton("Update",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int id) {

								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mahdischool")));
								dialog.dismiss();
							}
						});

		alertDialogBuilder.setCancelable(false);

		dialog = alertDialogBuilder.show();
	}

	/**
	 * The rating prompt's choice triggers nothing here; the three callbacks exist because
	 * OnRMMUserChoiceListener requires them.
	 */
	@Override
	public void handlePositive() {

	}

	@Override
	public void handleNegative() {

	}

	@Override
	public void handleNeutral() {

	}
}
