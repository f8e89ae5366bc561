/*
 * Keeps a per-student local SQLite copy of school data in step with a server, and uses
 * AlarmManager to restart this Android service on a schedule. onCreate opens the main database
 * first, then a second database named after the current student held in SessionC. Each start
 * command runs a BackgroundTask, which checks connectivity, launches an InvokeContentTask when
 * online, and sets an alarm that restarts the service after 120 seconds online or 600 seconds
 * offline. InvokeContentTask first queues a full download task for each empty local table, then
 * applies the server's change records one by one, saving the last applied record id in preferences
 * so the next run resumes after it. The static SYNC_STATUS flag is shared by all tasks: 2 marks a
 * failed fetch, 0 a finished step and 1 a running timetable download.
 */
package com.calterix.process;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.ServerAccess;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.AlertEntryDataobject;
import com.calterix.dataobject.IDResponseDataobject;
import com.calterix.dataobject.ResponseDO;

public class SyncBackgroundService extends Service 
{
	/**
	 * Shared by every instance and every task. TimeTableTask sets it to 1 while running. The tasks
	 * set it to 2 when a fetch fails or is cancelled and to 0 when a step finishes.
	 * InvokeContentTask checks it after each change record to stop the run, and BackgroundTask
	 * reads it when choosing the next alarm delay.
	 */
	private static int SYNC_STATUS              = 0;
	
	/**
	 * Set in onCreate to the base context. BackgroundTask receives it for the connectivity check,
	 * and InvokeContentTask's notification reaches it through SyncBackgroundService.this.
	 */
	Context mContext                            = null;

	/**
	 * Helper and handle for the per-student database. Every task reads and writes its tables
	 * through sqd, so it must be open before any task runs.
	 */
	private SqlData sqlDataObject               = null;
	private SQLiteDatabase sqd                  = null;
	/**
	 * Helper and handle for the database named by ConstantCodes.DATABASE_NAME. onCreate reads
	 * student data from it, and the student change records in InvokeContentTask write to it.
	 */
	private SqlData sqlDataObjectM              = null;
	private SQLiteDatabase sqdM                 = null;
	/**
	 * Fetched at the end of onCreate's try block. SetAlarmForNextPoint and StopAlarm both
	 * dereference it, so if onCreate failed earlier, those calls throw and only their callers'
	 * catch blocks absorb the exception.
	 */
	AlarmManager nextPointAlarmManager;
	/**
	 * Holds the most recent round so that onDestroy can cancel it. Each start command replaces it
	 * with a new instance.
	 */
	private BackgroundTask backgroundTask       = null;
	
	/**
	 * Returns null, so the service can only be started, never bound.
	 */
	@Override
	public IBinder onBind(Intent arg0) 
	{
		return null;
	}
	
	/**
	 * Creates the helper on first call and returns the same instance afterwards. It must run
	 * before createDataBase, which calls create_database on this helper without a null check.
	 */
	private SqlData createObject()
	{
		if(sqlDataObject == null)
		{
			sqlDataObject = new SqlData();
		}
		return sqlDataObject;
	}
	private void createDataBase()
	{
		// Closes any handle that is already open before opening a new one, so repeated calls leave
		// a single open handle for this database.
		if(sqd != null)
		{
			sqd.close();
			sqd = null;
		}
		if(sqd == null)
		{	
			// The file name is a fixed prefix followed by the current student's id from SessionC,
			// which gives each student a separate database. If getCuStudentDataobject returns
			// null, this line throws and onCreate's catch leaves sqd null.
			sqd = sqlDataObject.create_database("appmahdi_gschool_"+SessionC.getCuStudentDataobject().getIstudentid(), this);
		}
	}
	/**
	 * Same create-once pattern as createObject, here for the main-database helper.
	 */
	private SqlData createObjectM()
	{
		if(sqlDataObjectM == null)
		{
			sqlDataObjectM = new SqlData();
		}
		return sqlDataObjectM;
	}
	/**
	 * Same close-then-reopen as createDataBase, here for the main database, whose name does not
	 * depend on the student.
	 */
	private void createDataBaseM()
	{
		if(sqdM != null)
		{
			sqdM.close();
			sqdM = null;
		}
		if(sqdM == null)
		{	
			sqdM = sqlDataObjectM.create_database(ConstantCodes.DATABASE_NAME, this);
		}
	}
	
	//this method is used for creating the json string from the dataobject
		public String createJsonString(Object obj) 
		{
			// Gson serializes the object's fields by reflection. Any exception is printed and the
			// method returns null instead of throwing, so callers must handle a null result.
			Gson gson       = null;
			String jsonStr  = null;
			try
			{   
				gson = new Gson();
				jsonStr = gson.toJson(obj);

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return jsonStr;
		}
		
		public void createAllTables()
		{
		}

		/**
		 * Reads the installed package's versionCode through PackageManager. A
		 * NameNotFoundException for the app's own package name is logged and rethrown as a
		 * RuntimeException, so the caller never gets a sentinel value.
		 */
		private static int getAppVersion(Context context) {
		    try {
		        PackageInfo packageInfo = context.getPackageManager()
		                .getPackageInfo(context.getPackageName(), 0);
		        return packageInfo.versionCode;
		    } catch (PackageManager.NameNotFoundException e) {
		        // should never happen
		        Log.d("RegisterActivity", "I never expected this! Going down, going down!" + e);
		        throw new RuntimeException(e);
		    }
		}
		
		@Override
		public void onCreate() {
			// All setup sits in one try with an empty catch. A failure at any step leaves the
			// later fields null (for example sqd or nextPointAlarmManager), yet the service still
			// starts and super.onCreate still runs.
			try
			{	
				/*PROPERTY AND CONTEXT Creation*/       
				mContext = getBaseContext();
				// Order matters here. The main database opens first and student data is loaded
				// from it, then the per-student database opens, and its name reads the student
				// from SessionC.
				createObjectM();
				createDataBaseM();			
				Utilities utilities = new Utilities();
				utilities.getStudentData(sqdM);		
				createObject();
				createDataBase();	
				// Registers this instance in SessionC so other code can reach the running service.
				SessionC.setBackgroundService(this);
				nextPointAlarmManager=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
			}
			catch(Exception e)
			{
						
			}
			super.onCreate();
		}
		
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) 
		{
			// Each start, including each restart fired by the alarm from SetAlarmForNextPoint,
			// builds a fresh BackgroundTask. The reference to the previous one is overwritten
			// without cancelling it.
			try
			{				
				System.out.println("Start service");
				backgroundTask                   = new BackgroundTask(mContext);
	        	backgroundTask.execute();	
			}
			catch(Exception e)
			{
						
			} 
			// Returns the Service default start mode, leaving restart-after-kill behaviour to the
			// framework.
			return super.onStartCommand(intent, flags, startId);
		}
		
		/**
		 * Entry point BackgroundTask uses to schedule the next round; the argument is a delay in
		 * seconds.
		 */
		protected void StopManagerAndResetAlarm(int detectedNext) {
	        SetAlarmForNextPoint(detectedNext);
	    }
		
		private void SetAlarmForNextPoint(int second) 
		{           
			// The intent targets this same service with a boolean extra. No code in this class
			// reads that extra.
			Intent syncAlarmIntent = new Intent(this, SyncBackgroundService.class);
			syncAlarmIntent.putExtra("getnextpoint", true);
			// Request code 0 plus an intent that matches the one in StopAlarm give both methods
			// the same PendingIntent, because PendingIntent matching ignores extras.
			// FLAG_IMMUTABLE stops the holder from changing the intent.
			PendingIntent pendingSyncIntent = PendingIntent.getService(this, 0, syncAlarmIntent, PendingIntent.FLAG_IMMUTABLE);
			// Cancelling first keeps at most one wake-up from this service pending, even when
			// several rounds finish close together.
			nextPointAlarmManager.cancel(pendingSyncIntent);
			// Elapsed realtime ignores wall-clock changes, and the WAKEUP type also fires while
			// the device sleeps. For example, second 120 gives currTime + 120000 ms, and second
			// 600 gives currTime + 600000 ms. Note that second * 1000 is int arithmetic, so inputs
			// above 2147483 overflow before being added to the long.
			long currTime = SystemClock.elapsedRealtime();
			nextPointAlarmManager.set(
					AlarmManager.ELAPSED_REALTIME_WAKEUP,
					currTime + (second * 1000),
					pendingSyncIntent
					);
		}
		
		private void StopAlarm() 
		{
			// Builds the same intent and PendingIntent as SetAlarmForNextPoint, so cancel removes
			// exactly the alarm that method set.
			Intent syncAlarmIntent = new Intent(this, SyncBackgroundService.class);
			syncAlarmIntent.putExtra("getnextpoint", true);
			PendingIntent pendingSyncIntent = PendingIntent.getService(this, 0, syncAlarmIntent, PendingIntent.FLAG_IMMUTABLE);
			nextPointAlarmManager.cancel(pendingSyncIntent);
		}
		
		@Override
		public void onDestroy() {
			try
			{
				// Cancels only the latest BackgroundTask, with interruption allowed. The per-table
				// and content tasks it already launched are not tracked here and keep running.
				if(backgroundTask != null)
				{
					backgroundTask.cancel(true);
				}
				// Closes only the per-student database. Nulling the field makes later null checks
				// treat it as closed.
				if(sqd != null)
				{
					sqd.close();
					sqd = null;
				}
				// Cancels the pending alarm so the service is not restarted after it is destroyed.
				StopAlarm();

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			super.onDestroy();
		}
		
		/**
		 * Drives one sync round. Connectivity is checked on the main thread before the background
		 * step, the background step itself does nothing, and onPostExecute, also on the main
		 * thread, starts the content sync and sets the next alarm.
		 */
		public class BackgroundTask extends AsyncTask<String, String, Void>{

			/**
			 * Shadows the outer mContext and holds whatever context onStartCommand passed in,
			 * which is the outer field's value.
			 */
			Context mContext                   = null;
			Utilities utilities                = null;
			/**
			 * Written in onPreExecute and read in onPostExecute. AsyncTask runs both on the main
			 * thread, one after the other.
			 */
			boolean isconnectivty              = false;
			
			public BackgroundTask(Context context){
				this.mContext                 = context;
				utilities                     = new Utilities();
			}

		    @Override
		    protected void onPreExecute() {
		    	try 
			 	 {    
			 		 // Any result other than TYPE_NOT_CONNECTED counts as online. If NetworkUtil
			 		 // throws, the flag keeps its default false and the round is treated as
			 		 // offline.
			 		 if((NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED)) 
			 		 {
			 			isconnectivty = true;
			 		}
			 		else
			 		{
			 			isconnectivty = false;
			 		}
			 	 }
			 	 catch(Exception e){
			 		 e.printStackTrace();
			 	 }
		    }
		    
			@Override
			protected Void doInBackground(String... params) {
				// Returns at once; this task does all its work in the main-thread callbacks around
				// this method.
				return null;
			}
			
			@Override
	        protected void onPostExecute(final Void unused) 
			{
				try
				{   	
					if(isconnectivty)
					{
						// The content task starts before the row count below, so the count shows
						// the timetable table as it is before that task's downloads finish.
						new InvokeContentTask(mContext, utilities).execute();
						// Counts timetable rows in the per-student database on the main thread.
						boolean result = utilities.getTableRowCount(sqd, ConstantCodes.TBL_TIMETABLE) == 0;
		            	// Every connected branch, whether the table is empty or not and whatever
		            	// SYNC_STATUS holds, schedules the next round 120 seconds out.
		            	if(result)
		            	{
		            		StopManagerAndResetAlarm(2*60);
		            	}
		            	else
		            	{
		            		if(SYNC_STATUS == 2){
		            			StopManagerAndResetAlarm(2*60);	
		            		}else{
		            			StopManagerAndResetAlarm(2*60);
		            		}
		            	}
					}
					else
					{
						// Offline rounds wait 600 seconds, five times the online delay, before the
						// alarm restarts the service.
						StopManagerAndResetAlarm(10*60);
					}
				}
				catch(Exception e)
				{
					// An exception thrown before StopManagerAndResetAlarm is reached means no new
					// alarm is set, so nothing schedules another round until the service is
					// started again.
					e.printStackTrace();
				}
			}
			
			
		}
		
		//This task is used for Time table
		public class TimeTableTask extends AsyncTask<Void, Void, Boolean>
		{
			/**
			 * Downloads the whole timetable for the student's class and division, or one entry
			 * when tid is not -1. It is the only per-table task that updates SYNC_STATUS: 1 on
			 * start, 0 after its insert step, and 2 on failure or cancellation. AsyncTask makes
			 * the response written in doInBackground visible to onPostExecute.
			 */
			ResponseDO response  = null;
			Utilities utilities  = null;
			int tid              = -1;
			private TimeTableTask(Utilities utilities, int id) {
				this.utilities = utilities;
				this.tid       = id;
			}

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				SYNC_STATUS    = 1;
			}

			@Override
			protected Boolean doInBackground(Void... params) 
			{
				try
				{
					// The half-second sleep runs on the worker thread before the request. An
					// interrupt, such as one from cancel(true), returns false without fetching
					// anything.
					Thread.sleep(500);
					ServerAccess serverAccess = new ServerAccess();
					// -1 is the marker for the full fetch by class and division, and
					// InvokeContentTask always passes -1.
					if(tid == -1){
						response                  = serverAccess.getTimeTable(SessionC.getCuStudentDataobject().getClasss(), SessionC.getCuStudentDataobject().getVdivision());
					}else{
						response                  = serverAccess.getTimetableFromId(tid);
					}
					
				}
				catch(InterruptedException e)
				{
					return false;
				}
				// A null response counts as a failed fetch, and onPostExecute then sets
				// SYNC_STATUS to 2.
				if(response == null)
				{
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (result) 
				{
					try
					{			
						// The response flag is compared case-insensitively with "yes". Any other
						// value inserts nothing but still counts as finished.
						if(response.getResponse().toLowerCase().equals("yes"))
						{						
							// The array is not null-checked before the loop, so a null array
							// throws inside the try, the exception is swallowed, and the finally
							// still sets SYNC_STATUS to 0.
							for(int i=0; i<response.getTimetable_object().length;i++)
							{
								utilities.insertTimetableData(sqd, (response.getTimetable_object())[i]);
							}
						}
					}
					catch(Exception e)
					{

					}
					finally
					{
						// Runs whether or not the inserts succeeded, so a partly inserted
						// timetable still reports status 0.
						SYNC_STATUS = 0;
					}
				} 
				else 
				{
					// A failure here is the 2 that BackgroundTask may later read, until another
					// task resets the flag.
					SYNC_STATUS = 2;
				}
			}

			@Override
			protected void onCancelled() {
				// cancel() calls onCancelled instead of onPostExecute, so the failure state must
				// be set here too.
				SYNC_STATUS = 2;			
			}
		}
		//This task is used for Attendance
		public class AttendanceTask extends AsyncTask<Void, Void, Boolean>
		{
			/**
			 * Downloads the current student's attendance by class, division and student id, or one
			 * entry by tid. Unlike TimeTableTask it never changes SYNC_STATUS, so its failures
			 * only show as missing rows.
			 */
			ResponseDO response  = null;
			Utilities utilities  = null;
			int tid              = -1;
			private AttendanceTask(Utilities utilities, int id) {
				this.utilities = utilities;
				this.tid       = id;
			}

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) 
			{
				try
				{
					// Same half-second delay as the other tasks; an interrupt returns false before
					// any request is made.
					Thread.sleep(500);
					ServerAccess serverAccess = new ServerAccess();
					// -1 selects the three-key student query, and any other tid fetches a single
					// attendance entry.
					if(tid == -1){
						response                  = serverAccess.getAttendance(SessionC.getCuStudentDataobject().getClasss(), SessionC.getCuStudentDataobject().getVdivision(), SessionC.getCuStudentDataobject().getIstudentid());
					}else{
						response                  = serverAccess.getAttendenceFromId(tid);
					}
				}
				catch(InterruptedException e)
				{
					return false;
				}
				if(response == null)
				{
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (result) 
				{
					try
					{			
						// Needs both a "yes" flag and a non-null array. Rows are inserted in array
						// order, and an exception from one insert stops the remaining rows and is
						// swallowed.
						if(response.getResponse().toLowerCase().equals("yes") && response.getAttendance_object() != null)
						{
							for(int i=0; i<response.getAttendance_object().length;i++)
							{
								utilities.insertAttendenceData(sqd, (response.getAttendance_object())[i]);
							}
						}
					}
					catch(Exception e)
					{

					}
					finally
					{
						
					}
				} 
				else 
				{
					
				}
			}

			/**
			 * Empty, so a cancelled attendance download is dropped without changing any state.
			 */
			@Override
			protected void onCancelled() {
						
			}
		}
		
		//This task is used for Exam time table
		public class ExamTTTask extends AsyncTask<Void, Void, Boolean>
		{
			/**
			 * Downloads exam timetable details for the class and division, or one entry by tid. It
			 * follows the same sleep, null-as-failure and guarded-insert pattern as
			 * AttendanceTask, without touching SYNC_STATUS.
			 */
			ResponseDO response  = null;
			Utilities utilities  = null;
			int tid              = -1;
			private ExamTTTask(Utilities utilities, int id) {
				this.utilities = utilities;
				this.tid       = id;
			}

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) 
			{
				try
				{
					Thread.sleep(500);
					ServerAccess serverAccess = new ServerAccess();
					if(tid == -1){
						// The full query uses class and division only; exam timetables are not
						// filtered by student id.
						response                  = serverAccess.getExamTTDetails(SessionC.getCuStudentDataobject().getClasss(), SessionC.getCuStudentDataobject().getVdivision());
					}else{
						response                  = serverAccess.getExamTTFromId(tid);
					}
				}
				catch(InterruptedException e)
				{
					return false;
				}
				if(response == null)
				{
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (result) 
				{
					try
					{			
						// Inserts happen only for a "yes" reply with a non-null detail array;
						// anything else leaves the table as it was.
						if(response.getResponse().toLowerCase().equals("yes") && response.getExamdetail_object() != null)
						{
							for(int i=0; i<response.getExamdetail_object().length;i++)
							{
								utilities.insertExamTimetableDetails(sqd, (response.getExamdetail_object())[i]);
							}
						}
					}
					catch(Exception e)
					{

					}
					finally
					{
						
					}
				} 
				else 
				{
					
				}
			}

			@Override
			protected void onCancelled() {
						
			}
		}

		//This task is used for Exam results
		public class ExamResultTask extends AsyncTask<Void, Void, Boolean>
		{
			/**
			 * Downloads the student's exam results by class, division and student id, or one
			 * result by tid, with the same pattern as the other per-table tasks.
			 */
			ResponseDO response  = null;
			Utilities utilities  = null;
			int tid              = -1;
			private ExamResultTask(Utilities utilities, int id) {
				this.utilities = utilities;
				this.tid       = id;
			}

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) 
			{
				try
				{
					Thread.sleep(500);
					ServerAccess serverAccess = new ServerAccess();
					if(tid == -1){
						// Three-key query, so only this student's results are requested.
						response                  = serverAccess.getStudentResult(SessionC.getCuStudentDataobject().getClasss(), SessionC.getCuStudentDataobject().getVdivision(), SessionC.getCuStudentDataobject().getIstudentid());
					}else{
						response                  = serverAccess.getStudentResultFromId(tid);
					}
				}
				catch(InterruptedException e)
				{
					return false;
				}
				if(response == null)
				{
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (result) 
				{
					try
					{			
						// Rows go into the result table in array order. A failed insert ends the
						// loop and is swallowed.
						if(response.getResponse().toLowerCase().equals("yes") && response.getLstResult() != null)
						{
							for(int i=0; i<response.getLstResult().length;i++)
							{
								utilities.insertResultDetails(sqd, (response.getLstResult())[i]);
							}
						}
					}
					catch(Exception e)
					{

					}
					finally
					{
						
					}
				} 
				else 
				{
					
				}
			}

			@Override
			protected void onCancelled() {
						
			}
		}
		
		//This task is used for Fees Collection
		public class FeesCollectionTask extends AsyncTask<Void, Void, Boolean>
		{
			/**
			 * Downloads the student's fee collection records by class, division and student id, or
			 * one record by tid.
			 */
			ResponseDO response  = null;
			Utilities utilities  = null;
			int tid              = -1;
			private FeesCollectionTask(Utilities utilities, int id) {
				this.utilities = utilities;
				this.tid       = id;
			}

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) 
			{
				try
				{
					Thread.sleep(500);
					ServerAccess serverAccess = new ServerAccess();
					if(tid == -1){
						// The three keys restrict the full download to this student's fee rows.
						response                  = serverAccess.getFeesCollection(SessionC.getCuStudentDataobject().getClasss(), SessionC.getCuStudentDataobject().getVdivision(), SessionC.getCuStudentDataobject().getIstudentid());
					}else{
						response                  = serverAccess.getFeesCollectionFromId(tid);
					}
				}
				catch(InterruptedException e)
				{
					return false;
				}
				if(response == null)
				{
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (result) 
				{
					try
					{			
						// The same "yes" and non-null checks guard the insert loop as in the other
						// tasks.
						if(response.getResponse().toLowerCase().equals("yes") && response.getLstFeesCollection() != null)
						{
							for(int i=0; i<response.getLstFeesCollection().length;i++)
							{
								utilities.insertFeesCollectionDetails(sqd, (response.getLstFeesCollection())[i]);
							}
						}
					}
					catch(Exception e)
					{

					}
					finally
					{
						
					}
				} 
				else 
				{
					
				}
			}

			@Override
			protected void onCancelled() {
						
			}
		}
		//This task is used for Assignments
		public class AssignmentTask extends AsyncTask<Void, Void, Boolean>
		{
			/**
			 * Downloads assignments for the class and division, or one assignment by tid. There is
			 * no student id here, because assignments are requested per class and division.
			 */
			ResponseDO response  = null;
			Utilities utilities  = null;
			int tid              = -1;
			private AssignmentTask(Utilities utilities, int id) {
				this.utilities = utilities;
				this.tid       = id;
			}

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) 
			{
				try
				{
					Thread.sleep(500);
					ServerAccess serverAccess = new ServerAccess();
					if(tid == -1){
						// Two-key query, the same shape as the notes and timetable requests.
						response                  = serverAccess.getAssignmentsDetails(SessionC.getCuStudentDataobject().getClasss(), SessionC.getCuStudentDataobject().getVdivision());
					}else{
						response                  = serverAccess.getAssignmentFromId(tid);
					}
				}
				catch(InterruptedException e)
				{
					return false;
				}
				if(response == null)
				{
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (result) 
				{
					try
					{			
						// Inserts happen only for a "yes" reply with an assignment array.
						if(response.getResponse().toLowerCase().equals("yes") && response.getLstAssignment() != null)
						{
							for(int i=0; i<response.getLstAssignment().length;i++)
							{
								utilities.insertAssignmentDetails(sqd, (response.getLstAssignment())[i]);
							}
						}
					}
					catch(Exception e)
					{

					}
					finally
					{
						
					}
				} 
				else 
				{
					
				}
			}

			@Override
			protected void onCancelled() {
						
			}
		}
		
		//This task is used for Notes
		public class NotesTask extends AsyncTask<Void, Void, Boolean>
		{
			/**
			 * Downloads notes for the class and division, or one note by tid, with the same
			 * guarded insert loop.
			 */
			ResponseDO response  = null;
			Utilities utilities  = null;
			int tid              = -1;
			private NotesTask(Utilities utilities, int id) {
				this.utilities = utilities;
				this.tid       = id;
			}

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) 
			{
				try
				{
					Thread.sleep(500);
					ServerAccess serverAccess = new ServerAccess();
					if(tid == -1){
						// Two-key query by class and division.
						response                  = serverAccess.getNotesDetails(SessionC.getCuStudentDataobject().getClasss(), SessionC.getCuStudentDataobject().getVdivision());
					}else{
						response                  = serverAccess.getNotesFromId(tid);
					}
				}
				catch(InterruptedException e)
				{
					return false;
				}
				if(response == null)
				{
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (result) 
				{
					try
					{			
						if(response.getResponse().toLowerCase().equals("yes") && response.getLstNotes() != null)
						{
							for(int i=0; i<response.getLstNotes().length;i++)
							{
								utilities.insertNotesDetails(sqd, (response.getLstNotes())[i]);
							}
						}
					}
					catch(Exception e)
					{

					}
					finally
					{
						
					}
				} 
				else 
				{
					
				}
			}

			@Override
			protected void onCancelled() {
						
			}
		}
		
		//This task is used for Messages
		public class MessageTask extends AsyncTask<Void, Void, Boolean>
		{
			/**
			 * Downloads messages keyed by the student's email address instead of class or
			 * division, or one message by tid.
			 */
			ResponseDO response  = null;
			Utilities utilities  = null;
			int tid              = -1;
			private MessageTask(Utilities utilities, int id) {
				this.utilities = utilities;
				this.tid       = id;
			}

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) 
			{
				try
				{
					Thread.sleep(500);
					ServerAccess serverAccess = new ServerAccess();
					if(tid == -1){
						// The email address is the only key, which matches the email check
						// InvokeContentTask applies to message change records.
						response                  = serverAccess.getMessageList(SessionC.getCuStudentDataobject().getVemailaddress());
					}else{
						response                  = serverAccess.getMessageFromId(tid);
					}
				}
				catch(InterruptedException e)
				{
					return false;
				}
				if(response == null)
				{
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (result) 
				{
					try
					{			
						// Inserts happen only for a "yes" reply with a sent-message array.
						if(response.getResponse().toLowerCase().equals("yes") && response.getLstMsgSent() != null)
						{
							for(int i=0; i<response.getLstMsgSent().length;i++)
							{
								utilities.insertMessageDetails(sqd, (response.getLstMsgSent())[i]);
							}
						}
					}
					catch(Exception e)
					{

					}
					finally
					{
						
					}
				} 
				else 
				{
					
				}
			}

			@Override
			protected void onCancelled() {
						
			}
		}
		
		//This task is used for Library books
		public class LibBookTask extends AsyncTask<Void, Void, Boolean>
		{
			/**
			 * Downloads the library book list with no student filter: getLibBooksList takes no
			 * arguments, so every student receives the same list.
			 */
			ResponseDO response  = null;
			Utilities utilities  = null;
			int tid              = -1;
			private LibBookTask(Utilities utilities, int id) {
				this.utilities = utilities;
				this.tid       = id;
			}

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) 
			{
				try
				{
					Thread.sleep(500);
					ServerAccess serverAccess = new ServerAccess();
					if(tid == -1){
						// No session data is read on this path, so it does not depend on SessionC
						// holding a student.
						response                  = serverAccess.getLibBooksList();
					}else{
						response                  = serverAccess.getLibBooksFromId(tid);
					}
				}
				catch(InterruptedException e)
				{
					return false;
				}
				if(response == null)
				{
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (result) 
				{
					try
					{			
						// Inserts happen only for a "yes" reply with a book array.
						if(response.getResponse().toLowerCase().equals("yes") && response.getLstLibBooks() != null)
						{
							for(int i=0; i<response.getLstLibBooks().length;i++)
							{
								utilities.insertLibraryBooksDetails(sqd, (response.getLstLibBooks())[i]);
							}
						}
					}
					catch(Exception e)
					{

					}
					finally
					{
						
					}
				} 
				else 
				{
					
				}
			}

			@Override
			protected void onCancelled() {
						
			}
		}
		
		//This task is used for Returned library books
		public class ReturnBookTask extends AsyncTask<Void, Void, Boolean>
		{
			/**
			 * Downloads the student's book issue and return records by class, division and student
			 * id, or one record by tid.
			 */
			ResponseDO response  = null;
			Utilities utilities  = null;
			int tid              = -1;
			private ReturnBookTask(Utilities utilities, int id) {
				this.utilities = utilities;
				this.tid       = id;
			}

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) 
			{
				try
				{
					Thread.sleep(500);
					ServerAccess serverAccess = new ServerAccess();
					if(tid == -1){
						// Three-key query, the same as the attendance, result and fee downloads.
						response                  = serverAccess.getIssueBookReturnDetails(SessionC.getCuStudentDataobject().getClasss(), SessionC.getCuStudentDataobject().getVdivision(), SessionC.getCuStudentDataobject().getIstudentid());
					}else{
						response                  = serverAccess.getIssueBookReturnFromId(tid);
					}
				}
				catch(InterruptedException e)
				{
					return false;
				}
				if(response == null)
				{
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (result) 
				{
					try
					{			
						if(response.getResponse().toLowerCase().equals("yes") && response.getLstLibIssueBooksReturn() != null)
						{
							for(int i=0; i<response.getLstLibIssueBooksReturn().length;i++)
							{
								utilities.insertlibBookReturnData(sqd, (response.getLstLibIssueBooksReturn())[i]);
							}
						}
					}
					catch(Exception e)
					{

					}
					finally
					{
						
					}
				} 
				else 
				{
					
				}
			}

			@Override
			protected void onCancelled() {
						
			}
		}
		
		//This task is used for Hostel Feess
		public class HostelFessTask extends AsyncTask<Void, Void, Boolean>
		{
			/**
			 * Downloads the student's hostel fee records by class, division and student id, or one
			 * record by tid.
			 */
			ResponseDO response  = null;
			Utilities utilities  = null;
			int tid              = -1;
			private HostelFessTask(Utilities utilities, int id) {
				this.utilities = utilities;
				this.tid       = id;
			}

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) 
			{
				try
				{
					Thread.sleep(500);
					ServerAccess serverAccess = new ServerAccess();
					if(tid == -1){
						// Three-key query limited to this student.
						response                  = serverAccess.getHostelFeesCollection(SessionC.getCuStudentDataobject().getClasss(), SessionC.getCuStudentDataobject().getVdivision(), SessionC.getCuStudentDataobject().getIstudentid());
					}else{
						response                  = serverAccess.getHostelFeesCollectionFromId(tid);
					}
				}
				catch(InterruptedException e)
				{
					return false;
				}
				if(response == null)
				{
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (result) 
				{
					try
					{			
						if(response.getResponse().toLowerCase().equals("yes") && response.getLstHostelFees() != null)
						{
							for(int i=0; i<response.getLstHostelFees().length;i++)
							{
								utilities.insertHostelFeeaDetails(sqd, (response.getLstHostelFees())[i]);
							}
						}
					}
					catch(Exception e)
					{

					}
					finally
					{
						
					}
				} 
				else 
				{
					
				}
			}

			@Override
			protected void onCancelled() {
						
			}
		}
		
		//This task is used for Events
		public class EventTask extends AsyncTask<Void, Void, Boolean>
		{
			/**
			 * Downloads events keyed by class only, with no division or student id, or one event
			 * by tid.
			 */
			ResponseDO response  = null;
			Utilities utilities  = null;
			int tid              = -1;
			private EventTask(Utilities utilities, int id) {
				this.utilities = utilities;
				this.tid       = id;
			}

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) 
			{
				try
				{
					Thread.sleep(500);
					ServerAccess serverAccess = new ServerAccess();
					if(tid == -1){
						// The class is the single key, so all divisions of a class share these
						// events.
						response                  = serverAccess.getEventDetails(SessionC.getCuStudentDataobject().getClasss());
					}else{
						response                  = serverAccess.getEventDetailsFromId(tid);
					}
				}
				catch(InterruptedException e)
				{
					return false;
				}
				if(response == null)
				{
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (result) 
				{
					try
					{			
						if(response.getResponse().toLowerCase().equals("yes") && response.getLstEventMaster() != null)
						{
							for(int i=0; i<response.getLstEventMaster().length;i++)
							{
								utilities.insertEventsDetails(sqd, (response.getLstEventMaster())[i]);
							}
						}
					}
					catch(Exception e)
					{

					}
					finally
					{
						
					}
				} 
				else 
				{
					
				}
			}

			@Override
			protected void onCancelled() {
						
			}
		}
		
		//This task is used for Transport Feess
		public class TransportTask extends AsyncTask<Void, Void, Boolean>
		{
			/**
			 * Downloads the student's transport fee records by class, division and student id, or
			 * one record by tid.
			 */
			ResponseDO response  = null;
			Utilities utilities  = null;
			int tid              = -1;
			private TransportTask(Utilities utilities, int id) {
				this.utilities = utilities;
				this.tid       = id;
			}

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) 
			{
				try
				{
					Thread.sleep(500);
					ServerAccess serverAccess = new ServerAccess();
					if(tid == -1){
						// Three-key query limited to this student.
						response                  = serverAccess.getTransportFeesCollection(SessionC.getCuStudentDataobject().getClasss(), SessionC.getCuStudentDataobject().getVdivision(), SessionC.getCuStudentDataobject().getIstudentid());
					}else{
						response                  = serverAccess.getTransportFeesCollectionFromId(tid);
					}
				}
				catch(InterruptedException e)
				{
					return false;
				}
				if(response == null)
				{
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (result) 
				{
					try
					{			
						if(response.getResponse().toLowerCase().equals("yes") && response.getLstTransportFees() != null)
						{
							for(int i=0; i<response.getLstTransportFees().length;i++)
							{
								utilities.insertTrasportFeesDetails(sqd, (response.getLstTransportFees())[i]);
							}
						}
					}
					catch(Exception e)
					{

					}
					finally
					{
						
					}
				} 
				else 
				{
					
				}
			}

			@Override
			protected void onCancelled() {
						
			}
		}
		
		//This task is used for Alerts
		public class AlertTask extends AsyncTask<Void, Void, Boolean>
		{
			/**
			 * Downloads alerts keyed by the student id alone. Only the tid -1 path has a request;
			 * any other tid leaves response null, so doInBackground returns false.
			 */
			ResponseDO response  = null;
			Utilities utilities  = null;
			int tid              = -1;
			private AlertTask(Utilities utilities, int id) {
				this.utilities = utilities;
				this.tid       = id;
			}

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) 
			{
				try
				{
					Thread.sleep(500);
					ServerAccess serverAccess = new ServerAccess();
					if(tid == -1){
						// Only the student id is sent, unlike the alert change records, which also
						// carry a course value.
						response                  = serverAccess.getAlertList(SessionC.getCuStudentDataobject().getIstudentid());
					}
				}
				catch(InterruptedException e)
				{
					return false;
				}
				if(response == null)
				{
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (result) 
				{
					try
					{			
						// Inserts happen only for a "yes" reply with an alert array.
						if(response.getResponse().toLowerCase().equals("yes") && response.getLstMessageAlert() != null)
						{
							for(int i=0; i<response.getLstMessageAlert().length;i++)
							{
								utilities.insertAlertDetails(sqd, (response.getLstMessageAlert())[i]);
							}
						}
					}
					catch(Exception e)
					{

					}
					finally
					{
						
					}
				} 
				else 
				{
					
				}
			}

			@Override
			protected void onCancelled() {
						
			}
		}
		
		//This task run for downloading least table data dynamically
		public class InvokeContentTask extends AsyncTask<Void, Void, Boolean>
		{
			/**
			 * Incremental sync against the server's change list. onPreExecute queues full
			 * downloads for empty tables. doInBackground applies change records one at a time and
			 * stores progress in the "content_id" preference. Its callbacks turn a failed run into
			 * SYNC_STATUS 2.
			 */
			ResponseDO response  = null;
			Utilities utilities  = null;
			Context context      = null;
			/**
			 * The id sent to getLeast. It stays -1 when no progress has been saved, and is
			 * otherwise one past the saved id.
			 */
			int contentid        = -1;
			/**
			 * Checked in onPreExecute and doInBackground; when true, doInBackground returns false
			 * without contacting the server.
			 */
			boolean isreturn     = false;
			private InvokeContentTask(Context context, Utilities utilities) {
				this.utilities = utilities;
				this.context   = context;
			}

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				try
				{
					// -1 is the default returned when no id has been saved yet, which marks a
					// first sync.
					int savedContentId = utilities.getMultiSavedPreferences(context, "content_id", -1);
					// On a first sync, each of the fourteen tables is checked, and a full download
					// task starts only for tables with no rows, so tables filled earlier are not
					// downloaded again. Each execute() runs that task's onPreExecute immediately
					// on this main thread. With the default serial executor, those background
					// steps queue ahead of this task's own doInBackground.
					if(savedContentId == -1){
						if(utilities.getTableRowCount(sqd, ConstantCodes.TBL_TIMETABLE) == 0){
							new TimeTableTask(utilities, -1).execute();
						}
						if(utilities.getTableRowCount(sqd, ConstantCodes.TBL_ATTENDENCE_DETAILS) == 0){
							new AttendanceTask(utilities, -1).execute();
						}
						if(utilities.getTableRowCount(sqd, ConstantCodes.TBL_EXAM_TIMETABLE) == 0){
							new ExamTTTask(utilities, -1).execute();
						}
						if(utilities.getTableRowCount(sqd, ConstantCodes.TBL_RESULT_DETAILS) == 0){
							new ExamResultTask(utilities, -1).execute();
						}
						if(utilities.getTableRowCount(sqd, ConstantCodes.TBL_FEES_COLLECTION_DETAILS) == 0){
							new FeesCollectionTask(utilities, -1).execute();
						}
						if(utilities.getTableRowCount(sqd, ConstantCodes.TBL_ASSIGNMENT_DETAILS) == 0){
							new AssignmentTask(utilities, -1).execute();
						}
						if(utilities.getTableRowCount(sqd, ConstantCodes.TBL_NOTES_DETAILS) == 0){
							new NotesTask(utilities, -1).execute();
						}
						if(utilities.getTableRowCount(sqd, ConstantCodes.TBL_MESSAGE_DETAILS) == 0){
							new MessageTask(utilities, -1).execute();
						}
						if(utilities.getTableRowCount(sqd, ConstantCodes.TBL_LIB_BOOKS_DETAILS) == 0){
							new LibBookTask(utilities, -1).execute();
						}
						if(utilities.getTableRowCount(sqd, ConstantCodes.TBL_BOOK_RETURN_DETAILS) == 0){
							new ReturnBookTask(utilities, -1).execute();
						}
						if(utilities.getTableRowCount(sqd, ConstantCodes.TBL_HOSTEL_FEES_DETAILS) == 0){
							new HostelFessTask(utilities, -1).execute();
						}
						if(utilities.getTableRowCount(sqd, ConstantCodes.TBL_EVENT_MASTER) == 0){
							new EventTask(utilities, -1).execute();
						}
						if(utilities.getTableRowCount(sqd, ConstantCodes.TBL_TRANSPORT_FEES_DETAILS) == 0){
							new TransportTask(utilities, -1).execute();
						}
						if(utilities.getTableRowCount(sqd, ConstantCodes.TBL_ALERT_DETAIL) == 0){
							new AlertTask(utilities, -1).execute();
						}
					}else{
						// For example, a saved id of 57 makes this run request changes from "58".
						// Each processed record overwrites the preference, so the following run
						// continues after the last record handled.
						contentid  = savedContentId+1;
						if(isreturn){
							return;
						}
					}
				}catch(Exception ex){
					
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) 
			{
				// Stops before the delay and the request, and reports the run as failed.
				if(isreturn){
					return false;
				}
				try
				{
					// Half-second delay before the request. An interrupt, as from cancel(true),
					// returns false, and onCancelled then sets the failure state.
					Thread.sleep(500);
				}
				catch(InterruptedException e)
				{
					return false;
				}
				ServerAccess serverAccess = new ServerAccess();
				System.out.println("Content:"+contentid);
				// The id is sent as a decimal string, so on a first sync the request carries "-1".
				// A null reply ends the run with false, which onPostExecute turns into SYNC_STATUS
				// 2.
				response                  = serverAccess.getLeast(""+contentid);
				if(response == null){
					return false;
				}
				try
				{
					// A reply whose flag is not "yes" applies nothing, and the method still
					// returns true.
					if(response.getResponse().toLowerCase().equals("yes")){
						//Wherever we use return statement here we have to make syncstatus =0
						if(response.getLstLeastTable() == null){
							// The finally block below resets this to 0 and the method returns
							// true, so a "yes" reply without a list does not reach onPostExecute
							// as a failure.
							SYNC_STATUS         = 2;
						}else{
							String message            = "";
							String [] messageArray;
							// Slots 0 and 1 hold fixed texts, and record i writes slot i+2, so
							// there is one slot per record; for example, 3 records give a length
							// of 5. A record whose fetch returns several items keeps only the last
							// item's text in its slot. Records that add no text leave their slot
							// null.
							messageArray              = new String[2+response.getLstLeastTable().length];
							messageArray[0]           = "";
							messageArray[1]           = "Message";
							// Records are applied strictly in list order, because the id saved
							// after each one is the resume point for the next run.
							for(int i=0; i<response.getLstLeastTable().length; i++){
								IDResponseDataobject idResponseDataobject = (response.getLstLeastTable())[i];
								// Op types are compared as strings. Each pair of codes fetches one
								// item by op_id and inserts it, and the single code after each
								// pair deletes by op_id. A record with an op type no branch
								// matches is not applied, but its id is still saved, so it is
								// never retried.
								if(idResponseDataobject.getOp_type().equals("1")
										|| idResponseDataobject.getOp_type().equals("2")){//Here where we have the table for the new record and get that record
									// Timetable changes apply only when both course and batch
									// match the student's class and division. Otherwise nothing is
									// fetched, and the record still counts as processed.
									if(idResponseDataobject.getCourse().equals(SessionC.getCuStudentDataobject().getClasss()) && idResponseDataobject.getBatch().equals(SessionC.getCuStudentDataobject().getVdivision())){//Now check the course and batch is valid and then check its related to the current student or not
										// Integer.parseInt throws on a non-numeric op_id. The
										// exception reaches the outer catch, which ends the loop
										// with the method returning true and without saving that
										// record's id, so the next run tries it again.
										ResponseDO timeTableResponse               = serverAccess.getTimetableFromId(Integer.parseInt(idResponseDataobject.getOp_id()));
										// A null reply marks the fetch as failed, and the check
										// after the branches stops the run before this record's id
										// is saved.
										if(timeTableResponse == null){
											SYNC_STATUS                            = 2;
										}else if(timeTableResponse.getResponse().toLowerCase().equals("yes") && timeTableResponse.getTimetable_object() != null){
											for(int k=0; k<timeTableResponse.getTimetable_object().length;k++)
											{
												utilities.insertTimetableData(sqd, (timeTableResponse.getTimetable_object())[k]);
											}
										}
									}
								}else if(idResponseDataobject.getOp_type().equals("3")){
									// Deletes are applied by op_id without checking course, batch
									// or student.
									utilities.deleteTimeTableData(sqd, Integer.parseInt(idResponseDataobject.getOp_id()));
								}else if(idResponseDataobject.getOp_type().equals("4")
										|| idResponseDataobject.getOp_type().equals("5")){
									// Attendance also requires the record's RegNo to equal the
									// student's id, on top of the course and batch match.
									if(idResponseDataobject.getCourse().equals(SessionC.getCuStudentDataobject().getClasss()) && idResponseDataobject.getBatch().equals(SessionC.getCuStudentDataobject().getVdivision()) && idResponseDataobject.getRegNo().equals(SessionC.getCuStudentDataobject().getIstudentid())){//Now check the course and batch is valid and then check its related to the current student or not
										ResponseDO attendanceResponse              = serverAccess.getAttendenceFromId(Integer.parseInt(idResponseDataobject.getOp_id()));
										if(attendanceResponse == null){
											SYNC_STATUS                            = 2;
										}else{
											try
											{			
												if(attendanceResponse.getResponse().toLowerCase().equals("yes") && attendanceResponse.getAttendance_object() != null)
												{
													for(int k=0; k<attendanceResponse.getAttendance_object().length;k++)
													{
														utilities.insertAttendenceData(sqd, (attendanceResponse.getAttendance_object())[k]);
													}
												}
											}
											catch(Exception e)
											{

											}
											finally
											{
												// Set to 0 even when the insert throws, so a failed
												// insert is swallowed and the record counts as done.
												SYNC_STATUS                        = 0;
											}
										}
									}
								}else if(idResponseDataobject.getOp_type().equals("6")){
									utilities.deleteAttendanceData(sqd, Integer.parseInt(idResponseDataobject.getOp_id()));
								}else if(idResponseDataobject.getOp_type().equals("40")
										|| idResponseDataobject.getOp_type().equals("41")){//Events of other courses can be shared, so events for the own course or for all courses are taken
									// Events pass when the course equals the class, or when it
									// contains "all" in any letter case; for example, a course of
									// "ALL" matches every student. Batch is not checked.
									if(idResponseDataobject.getCourse().equals(SessionC.getCuStudentDataobject().getClasss()) || idResponseDataobject.getCourse().toLowerCase().contains("all")){
										ResponseDO eventResponse               = serverAccess.getEventDetailsFromId(Integer.parseInt(idResponseDataobject.getOp_id()));
										if(eventResponse == null){
											SYNC_STATUS                        = 2;
										}else{
											try
											{			
												if(eventResponse.getResponse().toLowerCase().equals("yes") && eventResponse.getLstEventMaster() != null)
												{
													for(int k=0; k<eventResponse.getLstEventMaster().length;k++)
													{
														utilities.insertEventsDetails(sqd, (eventResponse.getLstEventMaster())[k]);
														// Each inserted event appends a line ending in a
														// newline to the notification text, and writes the
														// same text without the newline into this record's
														// slot.
														message  += " New Event: "+(eventResponse.getLstEventMaster())[k].getName()+" start on "+(eventResponse.getLstEventMaster())[k].getStartDate()+"\n";
														messageArray[i+2]  = " New Event: "+(eventResponse.getLstEventMaster())[k].getName()+" start on "+(eventResponse.getLstEventMaster())[k].getStartDate();
													}
												}
											}
											catch(Exception e)
											{

											}
											finally
											{
												SYNC_STATUS                    = 0;
											}
										}
									}
								}else if(idResponseDataobject.getOp_type().equals("42")){
									utilities.deleteEventData(sqd, Integer.parseInt(idResponseDataobject.getOp_id()));
								}else if(idResponseDataobject.getOp_type().equals("7")
										|| idResponseDataobject.getOp_type().equals("8")){
									// Exam timetable changes use the same course and batch match
									// as the timetable, with no student id check.
									if(idResponseDataobject.getCourse().equals(SessionC.getCuStudentDataobject().getClasss()) && idResponseDataobject.getBatch().equals(SessionC.getCuStudentDataobject().getVdivision())){//Now check the course and batch is valid and then check its related to the current student or not
										ResponseDO examTTResponse                  = serverAccess.getExamTTFromId(Integer.parseInt(idResponseDataobject.getOp_id()));
										if(examTTResponse == null){
											SYNC_STATUS                            = 2;
										}else{
											try
											{			
												if(examTTResponse.getResponse().toLowerCase().equals("yes") && examTTResponse.getExamdetail_object() != null)
												{
													for(int k=0; k<examTTResponse.getExamdetail_object().length;k++)
													{
														utilities.insertExamTimetableDetails(sqd, (examTTResponse.getExamdetail_object())[k]);
														// Exam timetable items add the exam name and start
														// date to the notification text.
														message  += " Exam Timetable: new "+(examTTResponse.getExamdetail_object())[k].getVexamname()+" will be on "+(examTTResponse.getExamdetail_object())[k].getExam_start_date()+"\n";
														messageArray[i+2]  = " Exam Timetable: new "+(examTTResponse.getExamdetail_object())[k].getVexamname()+" will be on "+(examTTResponse.getExamdetail_object())[k].getExam_start_date();
													}
												}
											}
											catch(Exception e)
											{

											}
											finally
											{
												SYNC_STATUS                        = 0;
											}
										}
									}
								}else if(idResponseDataobject.getOp_type().equals("9")){
									utilities.deleteExamTTData(sqd, Integer.parseInt(idResponseDataobject.getOp_id()));
								}else if(idResponseDataobject.getOp_type().equals("10")
										|| idResponseDataobject.getOp_type().equals("11")){
									// Result changes need course, batch and RegNo to all match the
									// student.
									if(idResponseDataobject.getCourse().equals(SessionC.getCuStudentDataobject().getClasss()) && idResponseDataobject.getBatch().equals(SessionC.getCuStudentDataobject().getVdivision()) && idResponseDataobject.getRegNo().equals(SessionC.getCuStudentDataobject().getIstudentid())){//Now check the course and batch is valid and then check its related to the current student or not
										ResponseDO resultResponse                  = serverAccess.getStudentResultFromId(Integer.parseInt(idResponseDataobject.getOp_id()));
										if(resultResponse == null){
											SYNC_STATUS                            = 2;
										}else{
											try
											{			
												if(resultResponse.getResponse().toLowerCase().equals("yes") && resultResponse.getLstResult() != null)
												{
													for(int k=0; k<resultResponse.getLstResult().length;k++)
													{
														utilities.insertResultDetails(sqd, (resultResponse.getLstResult())[k]);
														// Each declared result adds a line naming the exam.
														message += " Exam Result: "+(resultResponse.getLstResult())[k].getExamName()+" result declared \n";
														messageArray[i+2]  = " Exam Result: "+(resultResponse.getLstResult())[k].getExamName()+" result declared ";
													}
												}
											}
											catch(Exception e)
											{

											}
											finally
											{			
												SYNC_STATUS                        = 0;
											}
										}
									}
								}else if(idResponseDataobject.getOp_type().equals("12")){
									utilities.deleteExamResultData(sqd, Integer.parseInt(idResponseDataobject.getOp_id()));
								}else if(idResponseDataobject.getOp_type().equals("13")
										|| idResponseDataobject.getOp_type().equals("14")){
									// Fee changes need course, batch and RegNo to all match, and
									// they add no notification text.
									if(idResponseDataobject.getCourse().equals(SessionC.getCuStudentDataobject().getClasss()) && idResponseDataobject.getBatch().equals(SessionC.getCuStudentDataobject().getVdivision()) && idResponseDataobject.getRegNo().equals(SessionC.getCuStudentDataobject().getIstudentid())){//Now check the course and batch is valid and then check its related to the current student or not
										ResponseDO feesCollectionResponse          = serverAccess.getFeesCollectionFromId(Integer.parseInt(idResponseDataobject.getOp_id()));
										if(feesCollectionResponse == null){
											SYNC_STATUS                            = 2;
										}else{
											try
											{			
												if(feesCollectionResponse.getResponse().toLowerCase().equals("yes") && feesCollectionResponse.getLstFeesCollection() != null)
												{
													for(int k=0; k<feesCollectionResponse.getLstFeesCollection().length;k++)
													{
														utilities.insertFeesCollectionDetails(sqd, (feesCollectionResponse.getLstFeesCollection())[k]);
													}
												}
											}
											catch(Exception e)
											{

											}
											finally
											{
												SYNC_STATUS                        = 0;
											}
										}
									}
								}else if(idResponseDataobject.getOp_type().equals("15")){
									utilities.deleteFeesCollectionData(sqd, Integer.parseInt(idResponseDataobject.getOp_id()));
								}else if(idResponseDataobject.getOp_type().equals("16")
										|| idResponseDataobject.getOp_type().equals("17")){
									// Java binds && tighter than ||, so the condition reads as:
									// same course and batch, or same course with a batch
									// containing "all", or any course containing "all". For
									// example, a batch of "All" with the student's course passes
									// whatever the division is.
									if(idResponseDataobject.getCourse().equals(SessionC.getCuStudentDataobject().getClasss()) && idResponseDataobject.getBatch().equals(SessionC.getCuStudentDataobject().getVdivision()) || idResponseDataobject.getCourse().equals(SessionC.getCuStudentDataobject().getClasss()) && idResponseDataobject.getBatch().toLowerCase().contains("all") || idResponseDataobject.getCourse().toLowerCase().contains("all")){//Now check the course and batch is valid and then check its related to the current student or not
										ResponseDO assignmentResponse              = serverAccess.getAssignmentFromId(Integer.parseInt(idResponseDataobject.getOp_id()));
										if(assignmentResponse == null){
											SYNC_STATUS                            = 2;
										}else{
											try
											{			
												if(assignmentResponse.getResponse().toLowerCase().equals("yes") && assignmentResponse.getLstAssignment() != null)
												{
													for(int k=0; k<assignmentResponse.getLstAssignment().length;k++)
													{
														utilities.insertAssignmentDetails(sqd, (assignmentResponse.getLstAssignment())[k]);
														message += " Assignment: "+(assignmentResponse.getLstAssignment())[k].getTitle()+"\n";
														messageArray[i+2]  = " Assignment: "+(assignmentResponse.getLstAssignment())[k].getTitle();
													}
												}
											}
											catch(Exception e)
											{

											}
											finally
											{
												SYNC_STATUS                        = 0;
											}
										}
									}
								}else if(idResponseDataobject.getOp_type().equals("18")){
									utilities.deleteAssignmentData(sqd, Integer.parseInt(idResponseDataobject.getOp_id()));
								}else if(idResponseDataobject.getOp_type().equals("19")
										|| idResponseDataobject.getOp_type().equals("20")){
									// Notes use the same three-way course and batch test as
									// assignments.
									if(idResponseDataobject.getCourse().equals(SessionC.getCuStudentDataobject().getClasss()) && idResponseDataobject.getBatch().equals(SessionC.getCuStudentDataobject().getVdivision()) || idResponseDataobject.getCourse().equals(SessionC.getCuStudentDataobject().getClasss()) && idResponseDataobject.getBatch().toLowerCase().contains("all") || idResponseDataobject.getCourse().toLowerCase().contains("all")){//Now check the course and batch is valid and then check its related to the current student or not
										ResponseDO notesResponse                   = serverAccess.getNotesFromId(Integer.parseInt(idResponseDataobject.getOp_id()));
										if(notesResponse == null){
											SYNC_STATUS                            = 2;
										}else{
											try
											{			
												if(notesResponse.getResponse().toLowerCase().equals("yes") && notesResponse.getLstNotes() != null)
												{
													for(int k=0; k<notesResponse.getLstNotes().length;k++)
													{
														utilities.insertNotesDetails(sqd, (notesResponse.getLstNotes())[k]);
														message += " Notes: "+(notesResponse.getLstNotes())[k].getTitle()+"\n";
														messageArray[i+2] = " Notes: "+(notesResponse.getLstNotes())[k].getTitle();
													}
												}
											}
											catch(Exception e)
											{

											}
											finally
											{
												SYNC_STATUS                        = 0;
											}
										}
									}
								}else if(idResponseDataobject.getOp_type().equals("21")){
									utilities.deleteNotesData(sqd, Integer.parseInt(idResponseDataobject.getOp_id()));
								}else if(idResponseDataobject.getOp_type().equals("22")
										|| idResponseDataobject.getOp_type().equals("23")){
									// Message records match when either the course field or the
									// batch field equals the student's email address.
									if(idResponseDataobject.getCourse().equals(SessionC.getCuStudentDataobject().getVemailaddress()) || idResponseDataobject.getBatch().equals(SessionC.getCuStudentDataobject().getVemailaddress())){//Now check the teacher is valid and then check its related to the current student or not
										ResponseDO messageResponse                 = serverAccess.getMessageFromId(Integer.parseInt(idResponseDataobject.getOp_id()));
										if(messageResponse == null){
											SYNC_STATUS                            = 2;
										}else{
											try
											{			
												if(messageResponse.getResponse().toLowerCase().equals("yes") && messageResponse.getLstMsgSent() != null)
												{
													for(int k=0; k<messageResponse.getLstMsgSent().length;k++)
													{
														utilities.insertMessageDetails(sqd, (messageResponse.getLstMsgSent())[k]);
													}
												}
											}
											catch(Exception e)
											{

											}
											finally
											{
												SYNC_STATUS                        = 0;
											}
										}
									}
								}else if(idResponseDataobject.getOp_type().equals("24")){
									utilities.deleteMessageData(sqd, Integer.parseInt(idResponseDataobject.getOp_id()));
								}else if(idResponseDataobject.getOp_type().equals("25")
										|| idResponseDataobject.getOp_type().equals("26")){
									// Library book records are applied for every student with no
									// filter, and each one adds a "New Book" line.
									ResponseDO libBookResponse                 = serverAccess.getLibBooksFromId(Integer.parseInt(idResponseDataobject.getOp_id()));
									if(libBookResponse == null){
										SYNC_STATUS                            = 2;
									}else{
										try
										{			
											if(libBookResponse.getResponse().toLowerCase().equals("yes") && libBookResponse.getLstLibBooks() != null)
											{
												for(int k=0; k<libBookResponse.getLstLibBooks().length;k++)
												{
													utilities.insertLibraryBooksDetails(sqd, (libBookResponse.getLstLibBooks())[k]);
													message  += " New Book: "+(libBookResponse.getLstLibBooks())[k].getTitle()+" added\n";
													messageArray[i+2] = " New Book: "+(libBookResponse.getLstLibBooks())[k].getTitle()+" added";
												}
											}
										}
										catch(Exception e)
										{

										}
										finally
										{
											SYNC_STATUS                        = 0;
										}
									}
								}else if(idResponseDataobject.getOp_type().equals("27")){
									utilities.deleteLibBookData(sqd, Integer.parseInt(idResponseDataobject.getOp_id()));
								}else if(idResponseDataobject.getOp_type().equals("28")
										|| idResponseDataobject.getOp_type().equals("29")){
									// Book return changes need course, batch and RegNo to all
									// match the student.
									if(idResponseDataobject.getCourse().equals(SessionC.getCuStudentDataobject().getClasss()) && idResponseDataobject.getBatch().equals(SessionC.getCuStudentDataobject().getVdivision()) && idResponseDataobject.getRegNo().equals(SessionC.getCuStudentDataobject().getIstudentid())){//Now check the course and batch is valid and then check its related to the current student or not
										ResponseDO issueBookReturnResponse         = serverAccess.getIssueBookReturnFromId(Integer.parseInt(idResponseDataobject.getOp_id()));
										if(issueBookReturnResponse == null){
											SYNC_STATUS                            = 2;
										}else{
											try
											{			
												if(issueBookReturnResponse.getResponse().toLowerCase().equals("yes") && issueBookReturnResponse.getLstLibIssueBooksReturn() != null)
												{
													for(int k=0; k<issueBookReturnResponse.getLstLibIssueBooksReturn().length;k++)
													{
														utilities.insertlibBookReturnData(sqd, (issueBookReturnResponse.getLstLibIssueBooksReturn())[k]);
													}
												}
											}
											catch(Exception e)
											{

											}
											finally
											{
												SYNC_STATUS                        = 0;
											}
										}
									}
								}else if(idResponseDataobject.getOp_type().equals("30")){
									utilities.deleteIssueBookData(sqd, Integer.parseInt(idResponseDataobject.getOp_id()));
								}else if(idResponseDataobject.getOp_type().equals("37")
										|| idResponseDataobject.getOp_type().equals("38")){
									// Hostel fee changes need course, batch and RegNo to all
									// match, and they add no notification text.
									if(idResponseDataobject.getCourse().equals(SessionC.getCuStudentDataobject().getClasss()) && idResponseDataobject.getBatch().equals(SessionC.getCuStudentDataobject().getVdivision()) && idResponseDataobject.getRegNo().equals(SessionC.getCuStudentDataobject().getIstudentid())){//Now check the course and batch is valid and then check its related to the current student or not
										ResponseDO hostelFessResponse              = serverAccess.getHostelFeesCollectionFromId(Integer.parseInt(idResponseDataobject.getOp_id()));
										if(hostelFessResponse == null){
											SYNC_STATUS                            = 2;
										}else{
											try
											{			
												if(hostelFessResponse.getResponse().toLowerCase().equals("yes") && hostelFessResponse.getLstHostelFees() != null)
												{
													for(int k=0; k<hostelFessResponse.getLstHostelFees().length;k++)
													{
														utilities.insertHostelFeeaDetails(sqd, (hostelFessResponse.getLstHostelFees())[k]);
													}
												}
											}
											catch(Exception e)
											{

											}
											finally
											{
												SYNC_STATUS                        = 0;
											}
										}
									}
								}else if(idResponseDataobject.getOp_type().equals("39")){
									utilities.deleteHostelFeesData(sqd, Integer.parseInt(idResponseDataobject.getOp_id()));
								}else if(idResponseDataobject.getOp_type().equals("46")
										|| idResponseDataobject.getOp_type().equals("47")){
									// Alert records need only a matching RegNo. Their course field
									// is passed to the alert fetch as a second key.
									if(idResponseDataobject.getRegNo().equals(SessionC.getCuStudentDataobject().getIstudentid())){//Check that the alert belongs to the current student
										ResponseDO alertResponse                   = serverAccess.getAlertFromId(Integer.parseInt(idResponseDataobject.getOp_id()), idResponseDataobject.getCourse());
										if(alertResponse == null){
											SYNC_STATUS                            = 2;
										}else{
											try
											{			
												if(alertResponse.getResponse().toLowerCase().equals("yes") && alertResponse.getLstMessageAlert() != null)
												{
													for(int k=0; k<alertResponse.getLstMessageAlert().length;k++)
													{
														utilities.insertAlertDetails(sqd, (alertResponse.getLstMessageAlert())[k]);
														AlertEntryDataobject alertEntryDataobject = (alertResponse.getLstMessageAlert())[k];
														String type           = "";
														String data           = "";
														// msgType picks the label case-insensitively. "h"
														// gives PERSONAL MESSAGE when type is "personal" and
														// HOMEWORK otherwise, with the subject as text. "f"
														// gives FEES REMINDER with the from and to months.
														// Anything else gives BIRTHDAY WISH with the
														// message. For example, msgType "F" with months
														// "Jan" and "Mar" adds " FEES REMINDER: Jan - Mar".
														if(alertEntryDataobject.getMsgType().toLowerCase().equals("h")){
															if(alertEntryDataobject.getType().toLowerCase().equals("personal")){
																type           = "PERSONAL MESSAGE";	
															}else{
																type           = "HOMEWORK";
															}
																
															if(alertEntryDataobject.getSubject() != null){
																data           = alertEntryDataobject.getSubject();	
															}
														}else if(alertEntryDataobject.getMsgType().toLowerCase().equals("f")){
															type           = "FEES REMINDER";
															if(alertEntryDataobject.getFromMonth() != null){
																data           = alertEntryDataobject.getFromMonth()+" - "+alertEntryDataobject.getToMonth();	
															}
														}else{
															type           = "BIRTHDAY WISH";
															if(alertEntryDataobject.getMessage() != null){
																data           = alertEntryDataobject.getMessage();	
															}
														}
														message += " "+type+": "+data+"\n";
														messageArray[i+2] = type+": "+data;
													}
												}
											}
											catch(Exception e)
											{

											}
											finally
											{
												SYNC_STATUS                        = 0;
											}
										}
									}
								}else if(idResponseDataobject.getOp_type().equals("48")){
									// Alert deletes also pass the course field, matching the
									// two-key fetch above.
									utilities.deleteAlertData(sqd, Integer.parseInt(idResponseDataobject.getOp_id()), idResponseDataobject.getCourse());
								}else if(idResponseDataobject.getOp_type().equals("34")
										|| idResponseDataobject.getOp_type().equals("35")){
									// Transport fee changes need course, batch and RegNo to all
									// match the student.
									if(idResponseDataobject.getCourse().equals(SessionC.getCuStudentDataobject().getClasss()) && idResponseDataobject.getBatch().equals(SessionC.getCuStudentDataobject().getVdivision()) && idResponseDataobject.getRegNo().equals(SessionC.getCuStudentDataobject().getIstudentid())){//Now check the course and batch is valid and then check its related to the current student or not
										ResponseDO transportFessResponse           = serverAccess.getTransportFeesCollectionFromId(Integer.parseInt(idResponseDataobject.getOp_id()));
										if(transportFessResponse == null){
											SYNC_STATUS                            = 2;
										}else{
											try
											{			
												if(transportFessResponse.getResponse().toLowerCase().equals("yes") && transportFessResponse.getLstTransportFees() != null)
												{
													for(int k=0; k<transportFessResponse.getLstTransportFees().length;k++)
													{
														utilities.insertTrasportFeesDetails(sqd, (transportFessResponse.getLstTransportFees())[k]);
													}
												}
											}
											catch(Exception e)
											{

											}
											finally
											{
												SYNC_STATUS                        = 0;
											}
										}
									}
								}else if(idResponseDataobject.getOp_type().equals("36")){
									utilities.deleteTransportFeesData(sqd, Integer.parseInt(idResponseDataobject.getOp_id()));
								}else if(idResponseDataobject.getOp_type().equals("43")
										|| idResponseDataobject.getOp_type().equals("44")){
									if(idResponseDataobject.getRegNo().equals(SessionC.getCuStudentDataobject().getIstudentid())){//Check that the record belongs to the current student
										// Student records go to the main database sqdM, not the
										// per-student one. Code 45 deletes from sqdM by RegNo
										// instead of op_id.
										ResponseDO studentResponse                 = serverAccess.getStudentFromId(Integer.parseInt(idResponseDataobject.getOp_id()));
										if(studentResponse == null){
											SYNC_STATUS                            = 2;
										}else{
											try
											{			
												if(studentResponse.getResponse().toLowerCase().equals("yes") && studentResponse.getStudent_object() != null)
												{
													utilities.insertStudentData(sqdM, studentResponse.getStudent_object());
												}
											}
											catch(Exception e)
											{

											}
											finally
											{
												SYNC_STATUS                        = 0;
											}
										}
									}
								}else if(idResponseDataobject.getOp_type().equals("45")){
									utilities.deleteStudentData(sqdM, idResponseDataobject.getRegNo());
								}
								//If error then break the process
								if(SYNC_STATUS == 2){
									SYNC_STATUS = 0;
									return false;
								}
								// The preference holds the server's record id, not the loop index.
								// Saving after each record keeps earlier progress even when a
								// later record in the same run fails.
								utilities.saveMultiPreferences(context, "content_id", Integer.parseInt(idResponseDataobject.getId()));
								System.out.println("Content Id : "+idResponseDataobject.getId());
							}
							// Only events, exam timetables, results, assignments, notes, library
							// books and alerts add text, so a run with only other kinds of change
							// shows no notification. The context comes from the service through
							// SyncBackgroundService.this.
							if(!message.equals("")){
								Utilities.createMultiLineNotification(SyncBackgroundService.this.mContext, "Message", message, messageArray);
							}
						}
					}
				}
				catch(Exception e)
				{

				}
				finally
				{
					// Runs on every exit, including return false, so SYNC_STATUS is 0 when
					// doInBackground ends and onPostExecute sets the final value.
					SYNC_STATUS = 0;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				// A false result (interrupt, null reply or failed record fetch) leaves 2 for
				// BackgroundTask to read. A true result leaves the 0 set by the finally block.
				if (!result) 
				{
					SYNC_STATUS = 2;
				} 
			}

			@Override
			protected void onCancelled() {
				// Cancellation skips onPostExecute, so the failure state is set here instead.
				SYNC_STATUS = 2;			
			}
		}

}
