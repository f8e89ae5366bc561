/*
 * Holds app-wide constants: server URLs built from a host and port that system properties can
 * override, failure and empty-result message texts, the local database name, and a schema for each
 * local table. Each table is described by four constants used together: an array of column names,
 * an array of column types that lines up with it by position, the table name, and the primary-key
 * column, which is always the first name in the array. The static block fills the URL fields once,
 * after the host and port fields are set, so the URLs reflect only the values present when the
 * class loads.
 */
package com.calterix.commons;

public class ConstantCodes {

    /**
     * Declared without a value because the static block below builds it from IP_ADDRESS1 and
     * IP_PORT.
     */
    public static String IMAGE_URL;
    public static String WEB_SERVICE_URL;
    public static String WEB_SERVICE_URL1;
    /**
     * A fixed host string; the URL builders below read IP_ADDRESS1, not this field.
     */
    public static String IP_ADDRESS = "school.example";
    /**
     * Read from the school.host system property when the class loads, falling back to
     * school.example when the property is unset.
     */
    public static String IP_ADDRESS1 = System.getProperty("school.host", "school.example");
    
    /**
     * Kept as a string because it is only joined into URLs; with the school.port property unset it
     * is "80".
     */
    public static String IP_PORT = System.getProperty("school.port", "80");
    public static String LOG_FILE="debug.txt";
    public static String LOG_FOLDER = "GreenSchool";

    // Server URLs, built once the host and port above are set
    static {
        // Runs after the field initialisers above because static initialisers execute in textual
        // order; with both properties unset the value is the http scheme, host school.example and
        // port 80. Reassigning IP_ADDRESS1 or IP_PORT later does not rebuild any of these three
        // URLs, because the fields are not final and nothing recomputes them.
        IMAGE_URL = "http://" + IP_ADDRESS1 + ":" + IP_PORT;
        // The API base ends in a slash, so an endpoint name appended to it needs no leading slash.
        WEB_SERVICE_URL = "http://" + IP_ADDRESS1 + ":" + IP_PORT + "/index.php/app/api/";
        // The same base as the API URL, without the api segment.
        WEB_SERVICE_URL1 = "http://" + IP_ADDRESS1 + ":" + IP_PORT + "/index.php/app/";
    }
    
    /**
     * These texts and all the messages below are final, unlike the server fields above, so they
     * cannot be reassigned at run time.
     */
    public static final String SOME_TIME = "Oops...some problem, please try later";
    public static final String INTERNET_NOT_AVAILABLE = "Oops...No internet connectivity";
    public static final String SERVER_CONNECTION = "Server connection problem or low internet connectivity, please try again";
	
  //Message Code Alert
	 public static final String ALERT_BACK_MSG = "The data will not be saved. Do you want to proceed?";
	
	//For DataBase Name
	 
	public static final String DATABASE_NAME = "appmahdi_gschool";
	 
	// Google Cloud sender id
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
		 
	/**
	 * Empty-result titles, one per data area; each has a matching _DETAIL string further down, and
	 * for results that string is named NO_RESULT_DETAIL, without FOUND.
	 */
	public static final String NO_IMAGE_FOUND = "Oops, there was no vehicle image found";
	public static final String NO_MSG_FOUND = "Oops, there was a no messages found";
	public static final String NO_TIMETABLE_FOUND = "Oops, there was a no timetable data found";
	public static final String NO_FEES_FOUND = "Oops, there was a no fees data found";
	public static final String NO_ASSIGN_FOUND = "Oops, there was a no assignment found";
	public static final String NO_NOTES_FOUND = "Oops, there was a no notes found";
	public static final String NO_BOOKS_FOUND = "Oops, there was a no books data found";
	public static final String NO_RESULT_FOUND = "Oops, there was no result data found";
	public static final String NO_EXAMTT_FOUND = "Oops, there was a no Exam data found"; 
	public static final String EXCEPTION_MSG = "Oops,...no internet connectivity,please try again";
	public static final String EXCEPTION_SERVER_MSG = "Oops,...low connectivity,please try again!";
	public static final String NO_SYLLABUS_FOUND = "Oops, there was a no Syllabus data found";
	public static final String NO_SUBJECT_FOUND = "Oops, there was a no Subject data found";
	
	public static final String NO_MSG_FOUND_DETAIL = "please try again to check updated messages";
	public static final String NO_TIMETABLE_FOUND_DETAIL = "please try again to check updated timetable found";
	public static final String NO_FEES_FOUND_DETAIL = "please try again to check updated data";
	public static final String NO_ASSIGN_FOUND_DETAIL = "please try again to check updated assignment";
	public static final String NO_NOTES_FOUND_DETAIL = "please try again to check updated notes";
	public static final String NO_BOOKS_FOUND_DETAIL = "please try again to check updated data";
	public static final String NO_RESULT_DETAIL = "please try again to check updated result";
	public static final String NO_EXAMTT_FOUND_DETAIL = "please try again to check updated data"; 
	public static final String NO_SYLLABUS_FOUND_DETAIL = "please try again to check updated data";
	public static final String NO_SUBJECT_FOUND_DETAIL = "please try again to check updated data";
	
	
	
	// Column Name Student Details
	public static final String[] TBL_STUDENT_DETAIL_FIELDS = { "id","istudentid", "classs", 
		"section","vdivision","vgrno","vformno","ifees","djoiningdate","vfirstname","vfathername",
		"vsirname","egender","ddob","vcontactnumber","vbloodgroup","vbirthplace","vnationality","vcategory",
		"vreligion","vmothertongue","vusername","vprofileimage",
		"vpresentaddress","vpermanentaddress","vcountry",
		"vstate","vcity","ipincode","vemailaddress","eduction","occupation",
		"class_name","section_name","division_name" };
	/**
	 * Runs parallel to TBL_STUDENT_DETAIL_FIELDS, with 35 entries in each array: index 0 pairs id
	 * with INTEGER, and every other column, from istudentid through division_name, is VARCHAR. A
	 * new column must go in at the same index in both arrays.
	 */
	public static final String[] TBL_STUDENT_DETAIL_DATATYPES = { "INTEGER", "VARCHAR","VARCHAR", "VARCHAR",
		"VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR",
		"VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR",
		"VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR"};
	
	public static final String TBL_STUDENT_DETAIL = "tbl_student_details";
	/**
	 * Matches the first entry of the fields array, id, which is the only INTEGER column in this
	 * table.
	 */
	public static final String TBL_STUDENT_DETAIL_PK = "id";
	
	// Column Name TImetable Details
	public static final String[] TBL_TIMETABLE_FIELDS = { "itimetableid","vday", "vsubject", "vfaculty",
		"dstarttime","dendtime","eextra" };
	/**
	 * itimetableid at index 0 is the only INTEGER column; the start and end times are stored as
	 * VARCHAR.
	 */
	public static final String[] TBL_TIMETABLE_DATATYPES = { "INTEGER", "VARCHAR","VARCHAR", "VARCHAR",
		"VARCHAR", "VARCHAR", "VARCHAR"};
	
	public static final String TBL_TIMETABLE = "tbl_timetable_details";
	public static final String TBL_TIMETABLE_PK = "itimetableid";
	
	//Column Name Attendence Details
	public static final String[] TBL_ATTENDENCE_DETAILS_FIELDS = { "id","istudentid", "classs", "vdivision",
		"date_attendence","D","M","Y","status" };
	/**
	 * The day, month and year parts D, M and Y are separate VARCHAR columns alongside
	 * date_attendence, which is also VARCHAR.
	 */
	public static final String[] TBL_ATTENDENCE_DETAILS_DATATYPES = { "INTEGER", "VARCHAR","VARCHAR", "VARCHAR",
		"VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR","VARCHAR"};
	
	public static final String TBL_ATTENDENCE_DETAILS = "tbl_attendence_details";
	public static final String TBL_ATTENDENCE_DETAILS_PK = "id";
	
	//Column Name Exam Category Details
	public static final String[] TBL_EXAMCAT_FIELDS = { "examcategoryid","vexamcategory", "inopapers" };
	/**
	 * Three entries, paired by position: examcategoryid with INTEGER, and both vexamcategory and
	 * inopapers with VARCHAR.
	 */
	public static final String[] TBL_EXAMCAT_DATATYPES = { "INTEGER", "VARCHAR","VARCHAR"};
	
	public static final String TBL_EXAMCAT_TABLE = "tbl_exam_cat_details";
	public static final String TBL_EXAMCAT_PK = "examcategoryid";
	
	// Column Name Exam TimeTable Details
	public static final String[] TBL_EXAM_TIMETABLE_FIELDS = { "iexamid","examcategoryid", "vexamname", "noofpaper",
		"classs","vdivision","exam_start_date","exam_end_date","isread","status","totalmarks","obtainmarks","percentage","grade","result" };
	/**
	 * Fifteen entries in each array; besides iexamid at index 0, only isread at index 8 and status
	 * at index 9 are INTEGER.
	 */
	public static final String[] TBL_EXAM_TIMETABLE_DATATYPES = { "INTEGER", "VARCHAR","VARCHAR", "VARCHAR",
		"VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR","INTEGER","INTEGER","VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR"};
	
	public static final String TBL_EXAM_TIMETABLE = "tbl_exam_timetable_details";
	public static final String TBL_EXAM_TIMETABLE_PK = "iexamid";
	
	// Column Name Exam Details Details
	public static final String[] TBL_EXAM_DETAIL_FIELDS = { "id","iexamid", "subject", "maxmark", 
		"passingmark","starttime","endtime","date","obtainmark","status" };
	/**
	 * Ten entries; every column after id, including the mark and time columns, is VARCHAR.
	 */
	public static final String[] TBL_EXAM_DETAIL_DATATYPES = { "INTEGER", "VARCHAR","VARCHAR", "VARCHAR",
		"VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR","VARCHAR","VARCHAR"};
	
	public static final String TBL_EXAM_DETAIL = "tbl_exam_detail_details";
	public static final String TBL_EXAM_DETAIL_PK = "id";
	
	//Column Name Message Details
	public static final String[] TBL_MESSAGE_DETAILS_FIELDS = { "id","UserName", "MsgTo", "MsgFrom", 
		"Subject","Msg","Date","Attach","Deleted","isread" };
	/**
	 * isread at index 9 is INTEGER, and every column between it and id is VARCHAR.
	 */
	public static final String[] TBL_MESSAGE_DETAILS_DATATYPES = { "INTEGER", "VARCHAR","VARCHAR", "VARCHAR",
		"VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR","VARCHAR","INTEGER"};
	
	public static final String TBL_MESSAGE_DETAILS = "tbl_message_details";
	public static final String TBL_MESSAGE_DETAILS_PK = "id";
	
	//Column Name Library Books Details
	public static final String[] TBL_LIB_BOOKS_DETAILS_FIELDS = { "id","BookNo", "Title", "Category", 
		"Author","Edition","Publisher","BookPosition","ShelfNo","status" };
	public static final String[] TBL_LIB_BOOKS_DETAILS_DATATYPES = { "INTEGER", "VARCHAR","VARCHAR", "VARCHAR",
		"VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR","VARCHAR","VARCHAR"};
	
	public static final String TBL_LIB_BOOKS_DETAILS = "tbl_lib_books_details";
	public static final String TBL_LIB_BOOKS_DETAILS_PK = "id";
	
	
	// Column Name Assignment Details
	public static final String[] TBL_ASSIGNMENT_DETAILS_FIELDS = { "id","Title", "Description", "Attch", 
		"Course","Batch","Subject","SubmitDate","Day","D","M","Y","EntryBy","isread" };
	/**
	 * The types array here is named TBL_ASSIGNMENT_DETAILS_DATATYPS; it has 14 entries, and isread
	 * at index 13 is INTEGER.
	 */
	public static final String[] TBL_ASSIGNMENT_DETAILS_DATATYPS = { "INTEGER", "VARCHAR", "VARCHAR", "VARCHAR",
		"VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR","INTEGER"};
	
	public static final String TBL_ASSIGNMENT_DETAILS = "tbl_assignment_details";
	public static final String TBL_ASSIGNMENT_DETAILS_PK = "id";
	
	//Column Name Notes Details
	public static final String[] TBL_NOTES_DETAILS_FIELDS = { "id","Title", "Description", "Attch", 
		"Course","Batch","Subject","Date","EntryBy","isread" };
	/**
	 * isread at index 9 is INTEGER, matching the message table.
	 */
	public static final String[] TBL_NOTES_DETAILS_DATATYPES = { "INTEGER", "VARCHAR", "VARCHAR", "VARCHAR", 
		"VARCHAR","VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR","INTEGER"};
	
	public static final String TBL_NOTES_DETAILS = "tbl_notes_details";
	public static final String TBL_NOTES_DETAILS_PK = "id";
	
	// Column Name Fees Master Details
	public static final String[] TBL_FEES_COLLECTION_DETAILS_FIELDS = { "id","Course","Batch",
		"Department","Name","RegNo","Type","FromMonth","ToMonth","FeesAmt","Fine","TotalAmt","Bank",
		"ChequeNo","Notes","AcadamicYear","Date","Code","Section","AmtInWords","TakenBy","NCode" };
	/**
	 * Twenty-two entries; Code at index 17 is INTEGER, like Code at index 1 in
	 * TBL_FEES_MORE_DATATYPES, while NCode at index 21 is VARCHAR.
	 */
	public static final String[] TBL_FEES_COLLECTION_DETAILS_DATATYPES = { "INTEGER", "VARCHAR","VARCHAR", "VARCHAR",
		"VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR",
		"VARCHAR","INTEGER","VARCHAR","VARCHAR","VARCHAR","VARCHAR"};
	
	public static final String TBL_FEES_COLLECTION_DETAILS = "tbl_fees_collection_details";
	public static final String TBL_FEES_COLLECTION_DETAILS_PK = "id";
	
	//Column Name Fees More Details
	public static final String[] TBL_FEES_MORE_FIELDS = { "id","Code", "Fees", "FeesAmt" };
	/**
	 * Code at index 1 is INTEGER, and both Fees and FeesAmt are VARCHAR.
	 */
	public static final String[] TBL_FEES_MORE_DATATYPES = { "INTEGER", "INTEGER", "VARCHAR","VARCHAR"};
	
	public static final String TBL_FEES_MORE = "tbl_fees_more";
	public static final String TBL_FEES_MORE_PK = "id";
	
	//Column Name Result Details
	public static final String[] TBL_RESULT_DETAILS_FIELDS = { "id","ExamName", "ExamCode", "Year",
		"ResultDate","Result","Course","Batch","Name","RegNo","AllTotalmarks","AllObtainMarks","PassNo",
		"Grade","Percentage","PresentDays","isread","ExamDate" };
	/**
	 * Eighteen entries; isread at index 16 is INTEGER, and ExamDate after it is VARCHAR again.
	 */
	public static final String[] TBL_RESULT_DETAILS_DATATYPES = { "INTEGER", "VARCHAR", "VARCHAR", "VARCHAR",
		"VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR","INTEGER","VARCHAR"};
	
	public static final String TBL_RESULT_DETAILS = "tbl_result_details";
	public static final String TBL_RESULT_DETAILS_PK = "id";
	
	//Column Name Result More Details
	public static final String[] TBL_RESULT_MORE_FIELDS = { "id","Name", "RegNo", "Subject",
		"SubjectCode","Maxmark","PassMark","ObtainMark","CreditMark","ExamName","Year","Course","Batch","ExamCode","ExamDate" };
	/**
	 * Every column except id is VARCHAR, including the mark columns.
	 */
	public static final String[] TBL_RESULT_MORE_DATATYPES = { "INTEGER", "VARCHAR", "VARCHAR", "VARCHAR",
		"VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR","VARCHAR"};
	
	public static final String TBL_RESULT_MORE = "tbl_result_more";
	public static final String TBL_RESULT_MORE_PK = "id";
	
	//Column Name Book Return Details
	public static final String[] TBL_BOOK_RETURN_DETAILS_FIELDS = { "id","BookNo", "Title", "Student",
		"Course","Batch","RegNo","IssueDate","DueDate","ReturnDate","Fine","Remarks","isread" };
	/**
	 * Thirteen entries; isread at index 12 is the only INTEGER column besides id.
	 */
	public static final String[] TBL_BOOK_RETURN_DETAILS_DATATYPES = { "INTEGER", "VARCHAR", "VARCHAR", "VARCHAR",
		"VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR","INTEGER"};
	
	public static final String TBL_BOOK_RETURN_DETAILS = "tbl_issue_book_return_details";
	public static final String TBL_BOOK_RETURN_DETAILS_PK = "id";
	
	//Column Name Hostel Fees Details
	public static final String[] TBL_HOSTEL_FEES_DETAILS_FIELDS = { "id","Course", "Batch", "Department",
		"Name","RegNo","Hostel","FloorNo","RoomNo","Charge","RecAmt","Extra","Balance","Date","Remarks","Type","isread","JoiningDate" };
	/**
	 * Eighteen entries; isread at index 16 is INTEGER, and JoiningDate at index 17 is VARCHAR.
	 */
	public static final String[] TBL_HOSTEL_FEES_DETAILS_DATATYPES = { "INTEGER", "VARCHAR", "VARCHAR", "VARCHAR",
		"VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR",
		"INTEGER","VARCHAR"};
	
	public static final String TBL_HOSTEL_FEES_DETAILS = "tbl_hostel_fees_details";
	/**
	 * The key constant for this table is named TBL_HOSTEL_FEES_DETALS_PK.
	 */
	public static final String TBL_HOSTEL_FEES_DETALS_PK = "id";
	
	//Column Name Event Master Details
	public static final String[] TBL_EVENT_MASTER_FIELDS = { "id","Name", "Descp", "StartDate", 
		"EndDate","Course","Holiday","day","month","year","isread" };
	/**
	 * day, month, year and isread at indexes 7 to 10 are INTEGER; StartDate and EndDate are
	 * VARCHAR.
	 */
	public static final String[] TBL_EVENT_MASTER_DATATYPES = { "INTEGER", "VARCHAR", "VARCHAR", "VARCHAR",
		"VARCHAR", "VARCHAR", "VARCHAR", "INTEGER", "INTEGER", "INTEGER", "INTEGER"};
	
	public static final String TBL_EVENT_MASTER = "tbl_event_master";
	public static final String TBL_EVENT_MASTER_PK = "id";
	
	//Column Name Transport Fees Details
	public static final String[] TBL_TRANSPORT_FEES_DETAILS_FIELDS = { "id","Route", "Destination", "Course", 
		"Batch","Department","Name","RegisterNo","EmpNo","FeesAmt","ReceivedAmt","Type","Month","ReceivedDate","StartDate","VehicleNo",
		"DriverName","ContactNo","StartTime","EndTime" };
	/**
	 * Twenty entries; every column after id is VARCHAR, including the amounts and times.
	 */
	public static final String[] TBL_TRANSPORT_FEES_DETAILS_DATATYPES = { "INTEGER", "VARCHAR", "VARCHAR", "VARCHAR",
		"VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR","VARCHAR",
		"VARCHAR","VARCHAR","VARCHAR","VARCHAR"};
	
	public static final String TBL_TRANSPORT_FEES_DETAILS = "tbl_transport_fees_details";
	public static final String TBL_TRANSPORT_FEES_DETAILS_PK = "id";
	
	//Column Name Alert Details
	public static final String[] TBL_ALERT_DETAILS_FIELDS = { "local_id","id", "Name", "Message",
		"Date","Subject","FromMonth","ToMonth","Type","MsgType","format_date","is_read" };
	/**
	 * Date at index 4 is the only DATETIME type in this class; the read flag here is named is_read
	 * and sits at index 11 as INTEGER.
	 */
	public static final String[] TBL_ALERT_DETAILS_DATATYPES = { "INTEGER", "INTEGER", "VARCHAR", "VARCHAR",
		"DATETIME", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "INTEGER"};
	
	public static final String TBL_ALERT_DETAIL = "tbl_alert_detail";
	/**
	 * local_id, not id, is the key; id is a second INTEGER column at index 1.
	 */
	public static final String TBL_ALERT_DETAILS_PK = "local_id";
	
	//Column Name for Subject
	public static final String[] TBL_SUBJECT_FIELDS = { "isubjectid", "vsubjectname", "vsubjectcode", "istatus" };
	/**
	 * istatus is INTEGER, like the key isubjectid.
	 */
	public static final String[] TBL_SUBJECT_DATATYPES = { "INTEGER", "VARCHAR", "VARCHAR", "INTEGER"};
	
	public static final String TBL_SUBJECT_TABLE = "tbl_subject_details";
	public static final String TBL_SUBJECT_PK = "isubjectid";
	
	//Column Name for Syllabus
	public static final String[] TBL_SYLLABUS_FIELDS = { "isyllbusid", "vchaptername", "istatus", "isubjectid" };
	/**
	 * isubjectid has the same name and INTEGER type as the key of the subject table.
	 */
	public static final String[] TBL_SYLLABUS_DATATYPES = { "INTEGER", "VARCHAR", "INTEGER", "INTEGER"};
	
	public static final String TBL_SYLLABUS_TABLE = "tbl_syllabus_details";
	/**
	 * This key is spelled isyllbusid, the same as its entry in TBL_SYLLABUS_FIELDS, and the two
	 * must match exactly.
	 */
	public static final String TBL_SYLLABUS_PK = "isyllbusid";
	
}
