/*
 * Holds one subject line of an exam result, keyed by exam, student, subject and year, with every
 * mark stored as text. Any arithmetic or pass check must parse those strings first and decide what
 * to do with the "" default a missing key leaves. It implements no list interface, so it has no
 * isSection and cannot stand directly in a sectioned result list.
 */
package com.calterix.dataobject;

/** One subject mark of a result (row of tbl_result_more, element of lstResultDetails). String fields start as "". */
public class ResultDetailDataobject {
	/**
	 * Row key; 0 until set.
	 */
	private int id;
	/**
	 * Absent keys keep "" because Gson builds this class through its default constructor.
	 */
	private String Name="";
	private String RegNo="";
	private String Subject="";
	private String SubjectCode="";
	/**
	 * Gson maps by field name, so the JSON key is Maxmark with a lower-case m, even though the
	 * accessors are spelled getMaxMark and setMaxMark.
	 */
	private String Maxmark="";
	private String PassMark="";
	/**
	 * Text like the other marks; comparing it with PassMark numerically needs parsing on both
	 * sides.
	 */
	private String ObtainMark="";
	private String CreditMark="";
	private String ExamName="";
	private String Year="";
	private String Course="";
	private String Batch="";
	private String ExamCode="";
	private String ExamDate="";

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return Name; }
	public void setName(String name) { Name = name; }
	public String getRegNo() { return RegNo; }
	public void setRegNo(String regNo) { RegNo = regNo; }
	public String getSubject() { return Subject; }
	public void setSubject(String subject) { Subject = subject; }
	public String getSubjectCode() { return SubjectCode; }
	public void setSubjectCode(String subjectCode) { SubjectCode = subjectCode; }
	/**
	 * Accessor name differs in case from the field; renaming the field to match would change the
	 * JSON key it reads.
	 */
	public String getMaxMark() { return Maxmark; }
	public void setMaxMark(String maxmark) { Maxmark = maxmark; }
	public String getPassMark() { return PassMark; }
	public void setPassMark(String passMark) { PassMark = passMark; }
	public String getObtainMark() { return ObtainMark; }
	public void setObtainMark(String obtainMark) { ObtainMark = obtainMark; }
	public String getCreditMark() { return CreditMark; }
	public void setCreditMark(String creditMark) { CreditMark = creditMark; }
	public String getExamName() { return ExamName; }
	public void setExamName(String examName) { ExamName = examName; }
	public String getYear() { return Year; }
	public void setYear(String year) { Year = year; }
	public String getCourse() { return Course; }
	public void setCourse(String course) { Course = course; }
	public String getBatch() { return Batch; }
	public void setBatch(String batch) { Batch = batch; }
	public String getExamCode() { return ExamCode; }
	public void setExamCode(String examCode) { ExamCode = examCode; }
	public String getExamDate() { return ExamDate; }
	public void setExamDate(String examDate) { ExamDate = examDate; }
}
