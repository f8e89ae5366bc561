/*
 * Maps app tables to data objects by reflection. insert copies each listed column from the field
 * of the same name into one row, replacing on conflict. list and sections run a SELECT and build
 * one object per row; for sectioned lists, a heading object is added whenever the computed
 * sec_title changes. Matching a column to a field goes through the field method: exact name, then
 * ALIASES, then a case-insensitive match, searching superclasses too. The per-table methods only
 * choose the table, columns, filter and order, and reads give null rather than an empty list. The
 * class also holds the modal alert, the inbox notification and the multi-process preference
 * helpers.
 */
package com.calterix.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.calterix.GSWelcomeActivity;
import com.calterix.dataobject.*;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Local database access for every table (rows map to data objects by column name), the alert
 * dialogs, the message notification and the app's own multi-process preferences.
 */
public class Utilities {

	/**
	 * The one preferences file that every save and get method below uses.
	 */
	private static final String PREFS = "gschool_multi_prefs";
	// Columns whose data-object field has another name.
	private static final String[][] ALIASES = { { "eduction", "education" }, { "division_name", "vdivision_name" },
			{ "examcategoryid", "iexamcategoryid" }, { "totalmarks", "maxmark" }, { "obtainmarks", "obtainmark" },
			{ "Result", "Result1" }, { "DriverName", "Driver" }, { "local_id", "localid" },
			{ "format_date", "formatdate" }, { "is_read", "isread" } };

	// ----------------------------------------------------------------- alerts and notification

	public static void displayAlert(String msg, Context context) {
		// With no activity, OK only dismisses the dialog.
		alert(msg, context, null);
	}

	public static void displayAlertFinish(String msg, Context context, Activity activity) {
		alert(msg, context, activity);
	}

	/**
	 * The dialog cannot be cancelled, so only OK closes it; when an activity is given, OK also
	 * finishes that activity.
	 */
	private static void alert(String msg, Context context, final Activity activity) {
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Message");
		alertDialog.setMessage(msg);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (activity != null) {
					activity.finish();
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * Posts one inbox-style notification; empty or null lines and the title line are skipped. A
	 * tap opens the app.
	 */
	public static void createMultiLineNotification(Context context, String title, String message, String[] lines) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist from API 26 on; creating the "messages" channel again with the same id
		// does not add a second one.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("messages", title, NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle().setBigContentTitle(title);
		// For example, lines {title, "", "Hi"} add only "Hi".
		for (String line : lines) {
			if (line != null && !line.equals("") && !line.equals(title)) {
				style.addLine(line);
			}
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent. FLAG_IMMUTABLE is
		// added only from API 23, where it exists.
		PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(context, GSWelcomeActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
		// A fixed id of 1, so each call replaces the previous notification instead of stacking a
		// new one.
		manager.notify(1, new NotificationCompat.Builder(context, "messages").setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title).setContentText(message).setStyle(style).setContentIntent(intent)
				.setAutoCancel(true).build());
	}

	// ----------------------------------------------------------------- preferences

	private static SharedPreferences prefs(Context context) {
		// MODE_MULTI_PROCESS makes Android reload the file when another process has changed it.
		return context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
	}

	public void saveMultiPreferences(Context context, String key, String value) {
		// commit writes synchronously; its boolean result is ignored here and in the two overloads
		// below.
		prefs(context).edit().putString(key, value).commit();
	}

	public void saveMultiPreferences(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public void saveMultiPreferences(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public String getMultiSavedPreferences(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public boolean getMultiSavedPreferences(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public int getMultiSavedPreferences(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	// ----------------------------------------------------------------- counts

	/** Row count; 0 when the table does not exist yet. */
	public int getTableRowCount(SQLiteDatabase db, String table) {
		// A null where counts every row.
		return count(db, table, null);
	}

	public int getExamTableRowCount(SQLiteDatabase db, int catid, int status) {
		// Exams of one category with one status.
		return count(db, ConstantCodes.TBL_EXAM_TIMETABLE, "examcategoryid = ? AND status = ?", catid, status);
	}

	public int getSyllabusTableRowCount(SQLiteDatabase db, int subjectId) {
		return count(db, ConstantCodes.TBL_SYLLABUS_TABLE, "isubjectid = ?", subjectId);
	}

	public int getAlertUnreadCount(SQLiteDatabase db) {
		// The alert table's read flag column is is_read, which ALIASES maps to the isread field.
		return count(db, ConstantCodes.TBL_ALERT_DETAIL, "is_read = 0");
	}

	/** Status 1 = present, 2 = absent; month and year -1 count every month. */
	public int getAttendanceCount(SQLiteDatabase db, int status, int month, int year) {
		// Either value being -1 switches to counting every month.
		if (month == -1 || year == -1) {
			return count(db, ConstantCodes.TBL_ATTENDENCE_DETAILS, "status = ?", status);
		}
		return count(db, ConstantCodes.TBL_ATTENDENCE_DETAILS, "status = ? AND M = ? AND Y = ?", status, month, year);
	}

	// ----------------------------------------------------------------- student

	/** Reads the stored student into the session; null when none is stored. */
	public StudentDataobject getStudentData(SQLiteDatabase db) {
		// list gives null when no row exists or the query fails.
		ArrayList<StudentDataobject> list = list(db, StudentDataobject.class, "SELECT * FROM " + ConstantCodes.TBL_STUDENT_DETAIL);
		if (list == null) {
			return null;
		}
		// Only the first stored row is used, and it becomes the session's current student.
		SessionC.setCuStudentDataobject(list.get(0));
		return list.get(0);
	}

	/** Replaces the stored student. */
	public boolean insertStudentData(SQLiteDatabase db, StudentDataobject student) {
		// Clearing the table first keeps at most one stored student.
		db.delete(ConstantCodes.TBL_STUDENT_DETAIL, null, null);
		// insertWithOnConflict returns -1 on failure, which becomes false here.
		return insert(db, ConstantCodes.TBL_STUDENT_DETAIL, ConstantCodes.TBL_STUDENT_DETAIL_FIELDS, student) != -1;
	}

	public void deleteStudentData(SQLiteDatabase db, String regNo) {
		delete(db, ConstantCodes.TBL_STUDENT_DETAIL, "istudentid = ?", regNo);
	}

	// ----------------------------------------------------------------- timetable

	public void insertTimetableData(SQLiteDatabase db, TimetableDataobject timetable) {
		insert(db, ConstantCodes.TBL_TIMETABLE, ConstantCodes.TBL_TIMETABLE_FIELDS, timetable);
	}

	public ArrayList<TimetableDataobject> getTimetableList(SQLiteDatabase db, String day) {
		// The day matches regardless of case, and periods come back ordered by start time.
		return list(db, TimetableDataobject.class, "SELECT * FROM " + ConstantCodes.TBL_TIMETABLE
				+ " WHERE vday = ? COLLATE NOCASE ORDER BY dstarttime", day);
	}

	/** The first period of that weekday. */
	public TimetableDataobject getTimetableListFromSub(SQLiteDatabase db, String date, String day) {
		// Returns the earliest period of the given weekday, or null when that day has none.
		ArrayList<TimetableDataobject> list = getTimetableList(db, day);
		return list == null ? null : list.get(0);
	}

	public void deleteTimeTableData(SQLiteDatabase db, int id) {
		delete(db, ConstantCodes.TBL_TIMETABLE, "itimetableid = ?", id);
	}

	// ----------------------------------------------------------------- attendance

	public void insertAttendenceData(SQLiteDatabase db, AttendenceDataobject attendence) {
		insert(db, ConstantCodes.TBL_ATTENDENCE_DETAILS, ConstantCodes.TBL_ATTENDENCE_DETAILS_FIELDS, attendence);
	}

	/** A null day gives the whole month. */
	public ArrayList<AttendenceDataobject> getAttendenceList(SQLiteDatabase db, String day, String month, String year) {
		String sql = "SELECT * FROM " + ConstantCodes.TBL_ATTENDENCE_DETAILS + " WHERE M = ? AND Y = ?";
		if (day == null) {
			// The cast sorts days as numbers, so "10" comes after "9".
			return list(db, AttendenceDataobject.class, sql + " ORDER BY CAST(D AS INTEGER)", month, year);
		}
		// An exact match on one day of that month and year.
		return list(db, AttendenceDataobject.class, sql + " AND D = ?", month, year, day);
	}

	public void deleteAttendanceData(SQLiteDatabase db, int id) {
		delete(db, ConstantCodes.TBL_ATTENDENCE_DETAILS, "id = ?", id);
	}

	// ----------------------------------------------------------------- exams

	public void insertExamCatData(SQLiteDatabase db, ExamCategoryDataobject category) {
		insert(db, ConstantCodes.TBL_EXAMCAT_TABLE, ConstantCodes.TBL_EXAMCAT_FIELDS, category);
	}

	public ArrayList<ExamCategoryDataobject> getExamCatList(SQLiteDatabase db) {
		return list(db, ExamCategoryDataobject.class, "SELECT * FROM " + ConstantCodes.TBL_EXAMCAT_TABLE + " ORDER BY examcategoryid");
	}

	/** Replaces the exam (the table has no key) and stores its papers. */
	public void insertExamTimetableDetails(SQLiteDatabase db, ExamTimetableEntityDataobject exam) {
		// Deleting first keeps a single copy in a table without a key, and it also clears the
		// exam's old papers.
		deleteExamTTData(db, exam.getIexamid());
		insert(db, ConstantCodes.TBL_EXAM_TIMETABLE, ConstantCodes.TBL_EXAM_TIMETABLE_FIELDS, exam);
		if (exam.getExampaper_object() != null) {
			for (ExamTimeTableDetailObject paper : exam.getExampaper_object()) {
				// Each paper carries its exam's id so that getExamDetails can find it.
				paper.setIexamid(exam.getIexamid());
				insert(db, ConstantCodes.TBL_EXAM_DETAIL, ConstantCodes.TBL_EXAM_DETAIL_FIELDS, paper);
			}
		}
	}

	public ArrayList<ExamTimetableDataobject> getExamTimetableDoList(SQLiteDatabase db, boolean paged, int start, int count,
			boolean search, String text, int status, int catid) {
		// Status 0 lists the earliest start date first, and any other status the latest first.
		// Headings follow exam_start_date.
		return sections(db, ExamTimetableEntityDataobject.class, ExamTimetableSecDataobject.class, ConstantCodes.TBL_EXAM_TIMETABLE,
				"exam_start_date", "status = ? AND examcategoryid = ?", "exam_start_date" + (status == 0 ? "" : " DESC"),
				paged, start, count, search, "vexamname", text, status, catid);
	}

	public ArrayList<ExamTimeTableDetailObject> getExamDetails(SQLiteDatabase db, int iexamid) {
		return list(db, ExamTimeTableDetailObject.class, "SELECT * FROM " + ConstantCodes.TBL_EXAM_DETAIL
				+ " WHERE iexamid = ? ORDER BY id", iexamid);
	}

	public void deleteExamData(SQLiteDatabase db, int catid, int status) {
		String exams = "SELECT iexamid FROM " + ConstantCodes.TBL_EXAM_TIMETABLE + " WHERE examcategoryid = ? AND status = ?";
		// Papers are deleted first, while the subquery can still find their exams; deleting the
		// exams first would leave the papers unmatched.
		delete(db, ConstantCodes.TBL_EXAM_DETAIL, "iexamid IN (" + exams + ")", catid, status);
		delete(db, ConstantCodes.TBL_EXAM_TIMETABLE, "examcategoryid = ? AND status = ?", catid, status);
	}

	public void deleteExamTTData(SQLiteDatabase db, int id) {
		// The same order as deleteExamData: papers first, then the exam.
		delete(db, ConstantCodes.TBL_EXAM_DETAIL, "iexamid = ?", id);
		delete(db, ConstantCodes.TBL_EXAM_TIMETABLE, "iexamid = ?", id);
	}

	public void updateExamTTReadStatus(SQLiteDatabase db, int iexamid) {
		markRead(db, ConstantCodes.TBL_EXAM_TIMETABLE, "iexamid", iexamid);
	}

	// ----------------------------------------------------------------- results

	public void insertResultDetails(SQLiteDatabase db, ResultEntryDataobject result) {
		insert(db, ConstantCodes.TBL_RESULT_DETAILS, ConstantCodes.TBL_RESULT_DETAILS_FIELDS, result);
		// The summary row is always inserted. Detail rows are replaced only when the reply brings
		// a list; otherwise the old ones stay.
		if (result.getLstResultDetails() != null) {
			// Clears the old details of that exam and year before the new ones go in.
			delete(db, ConstantCodes.TBL_RESULT_MORE, "ExamName = ? AND Year = ?", result.getExamName(), result.getYear());
			for (ResultDetailDataobject detail : result.getLstResultDetails()) {
				detail.setExamName(result.getExamName());
				detail.setYear(result.getYear());
				insert(db, ConstantCodes.TBL_RESULT_MORE, ConstantCodes.TBL_RESULT_MORE_FIELDS, detail);
			}
		}
	}

	public ArrayList<ResultDataobject> getResultList(SQLiteDatabase db, boolean paged, int start, int count, boolean search, String text) {
		// Sectioned by Year, newest year first, and newest id within a year.
		return sections(db, ResultEntryDataobject.class, ResultSectionDataobject.class, ConstantCodes.TBL_RESULT_DETAILS,
				"Year", null, "Year DESC, id DESC", paged, start, count, search, "ExamName", text);
	}

	public ArrayList<ResultDetailDataobject> getResultMoreDetails(SQLiteDatabase db, String examName, String year) {
		return list(db, ResultDetailDataobject.class, "SELECT * FROM " + ConstantCodes.TBL_RESULT_MORE
				+ " WHERE ExamName = ? AND Year = ? ORDER BY id", examName, year);
	}

	public void updateResultReadStatus(SQLiteDatabase db, int id) {
		markRead(db, ConstantCodes.TBL_RESULT_DETAILS, "id", id);
	}

	public void deleteExamResultData(SQLiteDatabase db, int id) {
		// Removes the detail rows that share ExamName and Year with result id; this must run
		// before that result row is deleted, because the subquery reads it.
		delete(db, ConstantCodes.TBL_RESULT_MORE, "EXISTS (SELECT 1 FROM " + ConstantCodes.TBL_RESULT_DETAILS + " r WHERE r.id = ? AND r.ExamName = "
				+ ConstantCodes.TBL_RESULT_MORE + ".ExamName AND r.Year = " + ConstantCodes.TBL_RESULT_MORE + ".Year)", id);
		delete(db, ConstantCodes.TBL_RESULT_DETAILS, "id = ?", id);
	}

	// ----------------------------------------------------------------- fees

	public void insertFeesCollectionDetails(SQLiteDatabase db, FeesCollectionEntityDataobject fees) {
		insert(db, ConstantCodes.TBL_FEES_COLLECTION_DETAILS, ConstantCodes.TBL_FEES_COLLECTION_DETAILS_FIELDS, fees);
		if (fees.getLstFeesCollectionDetails() != null) {
			// Details are keyed to their collection by Code, so they are replaced per Code.
			delete(db, ConstantCodes.TBL_FEES_MORE, "Code = ?", fees.getCode());
			for (FeesCollectionDetailDataObject detail : fees.getLstFeesCollectionDetails()) {
				detail.setCode(fees.getCode());
				insert(db, ConstantCodes.TBL_FEES_MORE, ConstantCodes.TBL_FEES_MORE_FIELDS, detail);
			}
		}
	}

	public void deleteFeesCollectionData(SQLiteDatabase db, int id) {
		// Details go first, while the subquery can still find the collection's Code.
		delete(db, ConstantCodes.TBL_FEES_MORE, "Code IN (SELECT Code FROM " + ConstantCodes.TBL_FEES_COLLECTION_DETAILS + " WHERE id = ?)", id);
		delete(db, ConstantCodes.TBL_FEES_COLLECTION_DETAILS, "id = ?", id);
	}

	// ----------------------------------------------------------------- assignments and notes

	public void insertAssignmentDetails(SQLiteDatabase db, AssignmentEntityDataobject assignment) {
		insert(db, ConstantCodes.TBL_ASSIGNMENT_DETAILS, ConstantCodes.TBL_ASSIGNMENT_DETAILS_FIELDS, assignment);
	}

	public ArrayList<AssignmentDataobject> getAssignmentList(SQLiteDatabase db, boolean paged, int start, int count, boolean search, String text) {
		// Headings follow SubmitDate, and the Y, M and D columns are sorted as numbers, newest
		// first, so day 10 sorts above day 9.
		return sections(db, AssignmentEntityDataobject.class, AssignmentSectionDataobject.class, ConstantCodes.TBL_ASSIGNMENT_DETAILS,
				"SubmitDate", null, "CAST(Y AS INTEGER) DESC, CAST(M AS INTEGER) DESC, CAST(D AS INTEGER) DESC, id DESC",
				paged, start, count, search, "Title", text);
	}

	public void deleteAssignmentData(SQLiteDatabase db, int id) {
		delete(db, ConstantCodes.TBL_ASSIGNMENT_DETAILS, "id = ?", id);
	}

	public void insertNotesDetails(SQLiteDatabase db, NotesEntityDataobject notes) {
		insert(db, ConstantCodes.TBL_NOTES_DETAILS, ConstantCodes.TBL_NOTES_DETAILS_FIELDS, notes);
	}

	public ArrayList<NotesDataobject> getNotesList(SQLiteDatabase db, boolean paged, int start, int count, boolean search, String text) {
		// Headings form only from runs of equal Date values in id order, so a date repeats if its
		// notes are not adjacent by id.
		return sections(db, NotesEntityDataobject.class, NotesSectionDataobject.class, ConstantCodes.TBL_NOTES_DETAILS,
				"Date", null, "id DESC", paged, start, count, search, "Title", text);
	}

	public void deleteNotesData(SQLiteDatabase db, int id) {
		delete(db, ConstantCodes.TBL_NOTES_DETAILS, "id = ?", id);
	}

	// ----------------------------------------------------------------- messages

	public void insertMessageDetails(SQLiteDatabase db, MessageEntryDataobject message) {
		insert(db, ConstantCodes.TBL_MESSAGE_DETAILS, ConstantCodes.TBL_MESSAGE_DETAILS_FIELDS, message);
	}

	/** Sent box (MsgFrom = email) or inbox (MsgTo = email), one section per day of Date. */
	public ArrayList<MessageDataobject> getMessageList(SQLiteDatabase db, boolean paged, int start, int count, boolean search, String text,
			boolean issent, String email) {
		// The heading is Date up to its first space: "a b" gives "a", and a Date without a space
		// is used whole. A search looks in Subject and Msg joined with a space.
		return sections(db, MessageEntryDataobject.class, MessageSectionDataobject.class, ConstantCodes.TBL_MESSAGE_DETAILS,
				"CASE WHEN instr(Date, ' ') > 0 THEN substr(Date, 1, instr(Date, ' ') - 1) ELSE Date END",
				(issent ? "MsgFrom" : "MsgTo") + " = ?", "id DESC", paged, start, count, search, "Subject || ' ' || Msg", text, email);
	}

	public void updateMsgReadStatus(SQLiteDatabase db, int id) {
		markRead(db, ConstantCodes.TBL_MESSAGE_DETAILS, "id", id);
	}

	public void deleteMessageData(SQLiteDatabase db, int id) {
		delete(db, ConstantCodes.TBL_MESSAGE_DETAILS, "id = ?", id);
	}

	// ----------------------------------------------------------------- library

	public void insertLibraryBooksDetails(SQLiteDatabase db, LibraryEntryDataobject book) {
		insert(db, ConstantCodes.TBL_LIB_BOOKS_DETAILS, ConstantCodes.TBL_LIB_BOOKS_DETAILS_FIELDS, book);
	}

	public ArrayList<LibrarybookDataobject> getLibBooksList(SQLiteDatabase db, boolean paged, int start, int count, boolean search, String text) {
		// Grouped by Category, with titles in alphabetical order within each group.
		return sections(db, LibraryEntryDataobject.class, LibrarySectionDataobject.class, ConstantCodes.TBL_LIB_BOOKS_DETAILS,
				"Category", null, "Category, Title", paged, start, count, search, "Title", text);
	}

	public void deleteLibBookData(SQLiteDatabase db, int id) {
		delete(db, ConstantCodes.TBL_LIB_BOOKS_DETAILS, "id = ?", id);
	}

	public void insertlibBookReturnData(SQLiteDatabase db, BookReturnEntryDataobject book) {
		insert(db, ConstantCodes.TBL_BOOK_RETURN_DETAILS, ConstantCodes.TBL_BOOK_RETURN_DETAILS_FIELDS, book);
	}

	/** Entries only: the issued-book list has no section headers. */
	public ArrayList<BookReturnDataobject> getBookReturnList(SQLiteDatabase db, boolean paged, int start, int count, boolean search, String text) {
		// With no section class and no title, rows never reads sec_title.
		return sections(db, BookReturnEntryDataobject.class, null, ConstantCodes.TBL_BOOK_RETURN_DETAILS,
				null, null, "id DESC", paged, start, count, search, "Title", text);
	}

	public void deleteIssueBookData(SQLiteDatabase db, int id) {
		delete(db, ConstantCodes.TBL_BOOK_RETURN_DETAILS, "id = ?", id);
	}

	// ----------------------------------------------------------------- hostel and transport

	public void insertHostelFeeaDetails(SQLiteDatabase db, HostelFeesEntityDataobject fees) {
		insert(db, ConstantCodes.TBL_HOSTEL_FEES_DETAILS, ConstantCodes.TBL_HOSTEL_FEES_DETAILS_FIELDS, fees);
	}

	/** Every page starts with a section (the hostel), so index 1 is always an entry. */
	public ArrayList<HostelFeesDataobject> getHostelFeesList(SQLiteDatabase db, boolean paged, int start, int count, boolean search, String text) {
		// Headings follow Hostel, and the search also matches on Hostel.
		return sections(db, HostelFeesEntityDataobject.class, HostelFeesSectionDataobject.class, ConstantCodes.TBL_HOSTEL_FEES_DETAILS,
				"Hostel", null, "Hostel, id DESC", paged, start, count, search, "Hostel", text);
	}

	public void deleteHostelFeesData(SQLiteDatabase db, int id) {
		delete(db, ConstantCodes.TBL_HOSTEL_FEES_DETAILS, "id = ?", id);
	}

	public void insertTrasportFeesDetails(SQLiteDatabase db, TransportFeesEntryDataobject fees) {
		insert(db, ConstantCodes.TBL_TRANSPORT_FEES_DETAILS, ConstantCodes.TBL_TRANSPORT_FEES_DETAILS_FIELDS, fees);
	}

	/** Every page starts with a section (the route), so index 1 is always an entry. */
	public ArrayList<TransportFeesDataobject> getTransportFeesList(SQLiteDatabase db, boolean paged, int start, int count, boolean search, String text) {
		// Headings follow Route, and the search matches on Route.
		return sections(db, TransportFeesEntryDataobject.class, TransportFeesSectionDataobject.class, ConstantCodes.TBL_TRANSPORT_FEES_DETAILS,
				"Route", null, "Route, id DESC", paged, start, count, search, "Route", text);
	}

	public void deleteTransportFeesData(SQLiteDatabase db, int id) {
		delete(db, ConstantCodes.TBL_TRANSPORT_FEES_DETAILS, "id = ?", id);
	}

	// ----------------------------------------------------------------- events

	public void insertEventsDetails(SQLiteDatabase db, EventEntryDataObject event) {
		insert(db, ConstantCodes.TBL_EVENT_MASTER, ConstantCodes.TBL_EVENT_MASTER_FIELDS, event);
	}

	public ArrayList<EventEntryDataObject> getEventList(SQLiteDatabase db, int month, int year) {
		return list(db, EventEntryDataObject.class, "SELECT * FROM " + ConstantCodes.TBL_EVENT_MASTER
				+ " WHERE month = ? AND year = ? ORDER BY day", month, year);
	}

	public EventEntryDataObject getEventBasedOnId(SQLiteDatabase db, int id) {
		return first(list(db, EventEntryDataObject.class, "SELECT * FROM " + ConstantCodes.TBL_EVENT_MASTER + " WHERE id = ?", id));
	}

	public EventEntryDataObject getEventBasedOnDay(SQLiteDatabase db, int day, int month, int year) {
		return first(list(db, EventEntryDataObject.class, "SELECT * FROM " + ConstantCodes.TBL_EVENT_MASTER
				+ " WHERE day = ? AND month = ? AND year = ? ORDER BY id", day, month, year));
	}

	public void updateEventReadStatus(SQLiteDatabase db, int id) {
		markRead(db, ConstantCodes.TBL_EVENT_MASTER, "id", id);
	}

	public void deleteEventData(SQLiteDatabase db, int id) {
		delete(db, ConstantCodes.TBL_EVENT_MASTER, "id = ?", id);
	}

	// ----------------------------------------------------------------- alerts

	/** Replaces an alert with the same id and type; local_id is numbered by the table. */
	public void insertAlertDetails(SQLiteDatabase db, AlertEntryDataobject alert) {
		deleteAlertData(db, alert.getId(), alert.getMsgType());
		// Runs after the delete above, so only one row per id and MsgType remains.
		insert(db, ConstantCodes.TBL_ALERT_DETAIL, ConstantCodes.TBL_ALERT_DETAILS_FIELDS, alert);
	}

	public void deleteAlertData(SQLiteDatabase db, int id, String msgType) {
		delete(db, ConstantCodes.TBL_ALERT_DETAIL, "id = ? AND MsgType = ?", id, msgType);
	}

	// ----------------------------------------------------------------- subjects and syllabus

	public void insertSubjectData(SQLiteDatabase db, SubjectDataobject subject) {
		insert(db, ConstantCodes.TBL_SUBJECT_TABLE, ConstantCodes.TBL_SUBJECT_FIELDS, subject);
	}

	public ArrayList<SubjectDataobject> getSubjectList(SQLiteDatabase db) {
		return list(db, SubjectDataobject.class, "SELECT * FROM " + ConstantCodes.TBL_SUBJECT_TABLE + " ORDER BY isubjectid");
	}

	public void insertSyllabusDetails(SQLiteDatabase db, SyllabusEntityDataobject syllabus) {
		insert(db, ConstantCodes.TBL_SYLLABUS_TABLE, ConstantCodes.TBL_SYLLABUS_FIELDS, syllabus);
	}

	/** Chapters of one subject, in sections by status (1 running, 2 complete, else upcoming). */
	public ArrayList<SyllabusDataobject> getSyllabusList(SQLiteDatabase db, boolean paged, int start, int count, boolean search, String text,
			int subjectId) {
		// Order is running (0), then upcoming (1), then complete (2), then chapter id; the heading
		// text uses the same mapping, so istatus 3 is listed as Upcoming.
		return sections(db, SyllabusEntityDataobject.class, SyllabusSecDataobject.class, ConstantCodes.TBL_SYLLABUS_TABLE,
				"CASE istatus WHEN 1 THEN 'Running' WHEN 2 THEN 'Complete' ELSE 'Upcoming' END", "isubjectid = ?",
				"CASE istatus WHEN 1 THEN 0 WHEN 2 THEN 2 ELSE 1 END, isyllbusid", paged, start, count, search, "vchaptername", text, subjectId);
	}

	public void deleteSyllabusData(SQLiteDatabase db, int subjectId) {
		delete(db, ConstantCodes.TBL_SYLLABUS_TABLE, "isubjectid = ?", subjectId);
	}

	// ----------------------------------------------------------------- shared helpers

	private static String[] args(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// A null value becomes "", because SQLiteDatabase rejects a null binding argument.
			args[i] = values[i] == null ? "" : values[i].toString();
		}
		return args;
	}

	private static int count(SQLiteDatabase db, String table, String where, Object... values) {
		try {
			// Any exception, such as a table that does not exist yet, gives 0.
			return (int) DatabaseUtils.queryNumEntries(db, table, where, args(values));
		} catch (Exception e) {
			return 0;
		}
	}

	private static void delete(SQLiteDatabase db, String table, String where, Object... values) {
		db.delete(table, where, args(values));
	}

	private static void markRead(SQLiteDatabase db, String table, String key, int id) {
		// key names the table's id column, which differs between tables (iexamid for exams, id
		// elsewhere). The isread column is set to 1.
		new SqlData().update(table, new String[] { "isread" }, new String[] { "INTEGER" },
				new Value(new int[] { 1 }, null, null, null, null, null), key + " = ?", args(id), db);
	}

	private static <T> T first(ArrayList<T> list) {
		// The first element, or null for a null list.
		return list == null ? null : list.get(0);
	}

	/** One row from the object's fields (by column name). An unset first column (the key) is left to the table. */
	private static long insert(SQLiteDatabase db, String table, String[] columns, Object object) {
		ContentValues values = new ContentValues();
		try {
			// The caller's column order matters: column 0 is treated as the key.
			for (int i = 0; i < columns.length; i++) {
				Field field = field(object.getClass(), columns[i]);
				Object value = field == null ? null : field.get(object);
				// A null field value is omitted. A first-column value of "0" or "" is also
				// omitted, so the table assigns the key. Every value is stored as its string form.
				if (value != null && !(i == 0 && (value.toString().equals("0") || value.toString().equals("")))) {
					values.put(columns[i], value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// CONFLICT_REPLACE removes any row that clashes on a unique key before inserting.
		return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Rows of the query as objects; null when there are none or the table is missing. */
	private static <T> ArrayList<T> list(SQLiteDatabase db, Class<T> type, String sql, Object... values) {
		return rows(db, type, null, sql, values);
	}

	/**
	 * Entity rows of the table, each run of equal title values preceded by a section object
	 * (setTitle) when a section class is given; a search matches LIKE %text% on searchColumn.
	 */
	private static <T> ArrayList<T> sections(SQLiteDatabase db, Class<?> entity, Class<?> section, String table, String title,
			String where, String order, boolean paged, int start, int count, boolean search, String searchColumn, String text,
			Object... values) {
		// A copy, so the LIKE argument goes after the caller's values, in the same order as the
		// placeholders in where.
		ArrayList<Object> all = new ArrayList<Object>(Arrays.asList(values));
		if (search) {
			where = (where == null ? "" : where + " AND ") + searchColumn + " LIKE ?";
			// Wrapped for a substring match; a % or _ inside text also acts as a wildcard.
			all.add("%" + text + "%");
		}
		// Example: title Year, where null, order "Year DESC, id DESC", paged with start 30 and
		// count 30 gives "SELECT *, Year AS sec_title FROM t ORDER BY Year DESC, id DESC LIMIT 30
		// OFFSET 30". LIMIT counts entity rows only.
		String sql = "SELECT *" + (title == null ? "" : ", " + title + " AS sec_title") + " FROM " + table
				+ (where == null ? "" : " WHERE " + where) + " ORDER BY " + order
				+ (paged ? " LIMIT " + count + " OFFSET " + start : "");
		return rows(db, entity, section, sql, all.toArray());
	}

	@SuppressWarnings("unchecked")
	private static <T> ArrayList<T> rows(SQLiteDatabase db, Class<?> entity, Class<?> section, String sql, Object... values) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = new SqlData().selectquery(sql, args(values), db);
			// Starts as null for every call, so the first row of each page always gets a heading.
			String last = null;
			while (cursor.moveToNext()) {
				if (section != null) {
					String title = cursor.getString(cursor.getColumnIndex("sec_title"));
					// A NULL title is treated as "", so a run of NULLs shares one heading.
					title = title == null ? "" : title;
					if (!title.equals(last)) {
						// The section class needs a no-argument constructor and a public
						// setTitle(String).
						Object header = section.getDeclaredConstructor().newInstance();
						section.getMethod("setTitle", String.class).invoke(header, title);
						list.add((T) header);
						last = title;
					}
				}
				list.add((T) read(cursor, entity));
			}
		} catch (Exception e) {
			// Any failure stops reading, but the rows read so far are kept.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// An empty result is returned as null, never as an empty list.
		return list.isEmpty() ? null : list;
	}

	private static Object read(Cursor cursor, Class<?> type) throws Exception {
		Object object = type.getDeclaredConstructor().newInstance();
		// Every column, sec_title included, is tried against the fields, and a column without a
		// field is skipped.
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			Field field = field(type, cursor.getColumnName(i));
			// A NULL value leaves the field at its default.
			if (field == null || cursor.isNull(i)) {
				continue;
			}
			// Only int and String fields are filled; fields of other types keep their defaults.
			if (field.getType() == int.class) {
				field.setInt(object, cursor.getInt(i));
			} else if (field.getType() == String.class) {
				field.set(object, cursor.getString(i));
			}
		}
		return object;
	}

	/** The field for a column: same name, else its alias, else the same name in another case. */
	private static Field field(Class<?> type, String column) {
		// An exact name comes first; for example, column "eduction" has no field of that name, so
		// the alias "education" is used.
		Field field = find(type, column, false);
		for (String[] alias : ALIASES) {
			// An alias is tried only when no exact match was found.
			if (field == null && alias[0].equals(column)) {
				field = find(type, alias[1], false);
			}
		}
		// A case-insensitive match is the last resort, so a column "Title" can still fill a field
		// "title".
		return field != null ? field : find(type, column, true);
	}

	private static Field find(Class<?> type, String name, boolean ignoreCase) {
		// Walks up to Object, so inherited fields match too; fields of the subclass are checked
		// first.
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// Static fields are never matched, so constants cannot be read or overwritten as
				// columns.
				if (!Modifier.isStatic(field.getModifiers())
						&& (ignoreCase ? field.getName().equalsIgnoreCase(name) : field.getName().equals(name))) {
					// Made accessible so that private fields can be read and set.
					field.setAccessible(true);
					return field;
				}
			}
		}
		return null;
	}
}
