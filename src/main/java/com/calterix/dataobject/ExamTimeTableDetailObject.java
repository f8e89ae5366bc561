/*
 * Plain mutable holder for one exam paper's fields, read and written only through getters and
 * setters with no validation; unlike the section types it implements no interface and has no
 * isSection.
 */
package com.calterix.dataobject;

/** One exam paper (row of tbl_exam_detail_details, element of exampaper_object). String fields start as "". */
public class ExamTimeTableDetailObject {
	private int id;
	/**
	 * Links the paper to its exam by id; it is 0 until set and is not checked against any exam
	 * here.
	 */
	private int iexamid;
	private String subject="";
	/**
	 * Marks, times and the date are kept as raw strings, so this class does no number or time
	 * parsing or comparison.
	 */
	private String maxmark="";
	private String passingmark="";
	private String starttime="";
	private String endtime="";
	private String date="";
	private String obtainmark="";
	private String status="";

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getIexamid() { return iexamid; }
	public void setIexamid(int iexamid) { this.iexamid = iexamid; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getMaxmark() { return maxmark; }
	public void setMaxmark(String maxmark) { this.maxmark = maxmark; }
	public String getPassingmark() { return passingmark; }
	public void setPassingmark(String passingmark) { this.passingmark = passingmark; }
	public String getStarttime() { return starttime; }
	public void setStarttime(String starttime) { this.starttime = starttime; }
	public String getEndtime() { return endtime; }
	public void setEndtime(String endtime) { this.endtime = endtime; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getObtainmark() { return obtainmark; }
	public void setObtainmark(String obtainmark) { this.obtainmark = obtainmark; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
}
