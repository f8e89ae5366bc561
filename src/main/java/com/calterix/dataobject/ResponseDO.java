/*
 * Gson leaves a field at its Java default when the reply lacks that key, so every array and string
 * here is null and error is false unless the reply sent it. Callers must null-check whichever
 * array their endpoint fills before looping over it.
 */
package com.calterix.dataobject;

/**
 * Reply of every server call, parsed by Gson (field names are the JSON keys). The api endpoints answer
 * error/message/..._object, the legacy services answer response ("yes")/msg/errmsg/lst...
 */
public class ResponseDO {
	/**
	 * False whenever the key is absent, which includes any reply that omits it, so isError alone
	 * cannot mark a failed reply that lacks this key.
	 */
	private boolean error;
	/**
	 * Five string keys share one declaration; each stays null when its key is missing.
	 */
	private String message, msg, errmsg, response;
	/**
	 * A single object rather than an array, unlike the other result fields.
	 */
	private StudentDataobject student_object;
	private AttendenceDataobject[] attendance_object;
	private TimetableDataobject[] timetable_object;
	private ExamCategoryDataobject[] examcat_object;
	private ExamTimetableEntityDataobject[] examdetail_object;
	private SubjectDataobject[] subject_object;
	private SyllabusEntityDataobject[] syllabus_object;
	/**
	 * Keys starting with lst name list replies; each parses into an array of the matching entry
	 * class.
	 */
	private ResultEntryDataobject[] lstResult;
	private FeesCollectionEntityDataobject[] lstFeesCollection;
	private AssignmentEntityDataobject[] lstAssignment;
	private NotesEntityDataobject[] lstNotes;
	private MessageEntryDataobject[] lstMsgSent;
	private LibraryEntryDataobject[] lstLibBooks;
	private BookReturnEntryDataobject[] lstLibIssueBooksReturn;
	private HostelFeesEntityDataobject[] lstHostelFees;
	private EventEntryDataObject[] lstEventMaster;
	private TransportFeesEntryDataobject[] lstTransportFees;
	private AlertEntryDataobject[] lstMessageAlert;
	/**
	 * Each element carries an op_type and op_id naming one change, together with the Course, Batch
	 * and RegNo it applies to.
	 */
	private IDResponseDataobject[] lstLeastTable;

	/**
	 * Getters hand back the stored arrays themselves, so writing to an element changes this reply.
	 */
	public boolean isError() { return error; }
	public String getMessage() { return message; }
	public String getMsg() { return msg; }
	public String getErrmsg() { return errmsg; }
	public String getResponse() { return response; }
	public StudentDataobject getStudent_object() { return student_object; }
	public AttendenceDataobject[] getAttendance_object() { return attendance_object; }
	public TimetableDataobject[] getTimetable_object() { return timetable_object; }
	public ExamCategoryDataobject[] getExamcat_object() { return examcat_object; }
	public ExamTimetableEntityDataobject[] getExamdetail_object() { return examdetail_object; }
	public SubjectDataobject[] getSubject_object() { return subject_object; }
	public SyllabusEntityDataobject[] getSyllabus_object() { return syllabus_object; }
	public ResultEntryDataobject[] getLstResult() { return lstResult; }
	public FeesCollectionEntityDataobject[] getLstFeesCollection() { return lstFeesCollection; }
	public AssignmentEntityDataobject[] getLstAssignment() { return lstAssignment; }
	public NotesEntityDataobject[] getLstNotes() { return lstNotes; }
	public MessageEntryDataobject[] getLstMsgSent() { return lstMsgSent; }
	public LibraryEntryDataobject[] getLstLibBooks() { return lstLibBooks; }
	public BookReturnEntryDataobject[] getLstLibIssueBooksReturn() { return lstLibIssueBooksReturn; }
	public HostelFeesEntityDataobject[] getLstHostelFees() { return lstHostelFees; }
	public EventEntryDataObject[] getLstEventMaster() { return lstEventMaster; }
	public TransportFeesEntryDataobject[] getLstTransportFees() { return lstTransportFees; }
	public AlertEntryDataobject[] getLstMessageAlert() { return lstMessageAlert; }
	public IDResponseDataobject[] getLstLeastTable() { return lstLeastTable; }
}
