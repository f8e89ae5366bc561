/*
 * Holds one exam's timetable and result values with a getter and setter for each field, and can
 * carry its papers as an array of ExamTimeTableDetailObject. Category id, paper count, percentage
 * and both marks are strings starting at "0", other text starts as "", and isread and status are
 * ints starting at 0. isSection always returns false, so ExamTimetableDataobject lists treat each
 * instance as an entry.
 */
package com.calterix.dataobject;

public class ExamTimetableEntityDataobject implements ExamTimetableDataobject{
	private int iexamid;
	private String vexamname="";
	private String subtitle="";
	private String examcategoryid="0";
	private String subjname="";
	/**
	 * A string, so a caller must parse it before using it as a count; the default "0" parses to 0.
	 */
	private String noofpaper="0";
	private String classs="";
	private String vdivision="";
	private String exam_start_date="";
	private String exam_end_date="";
	private int isread;
	private int status;
	private String percentage="0";
	private String grade="";
	private String result="";
	private String maxmark="0";
	private String obtainmark="0";
	/**
	 * Null until setExampaper_object runs; nothing here ties its length to noofpaper.
	 */
	private ExamTimeTableDetailObject[] exampaper_object;
	
	public int getIexamid() {
		return iexamid;
	}
	public void setIexamid(int iexamid) {
		this.iexamid = iexamid;
	}
	public String getVexamname() {
		return vexamname;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public void setVexamname(String vexamname) {
		this.vexamname = vexamname;
	}
	public String getNoofpaper() {
		return noofpaper;
	}
	public void setNoofpaper(String noofpaper) {
		this.noofpaper = noofpaper;
	}
	public String getClasss() {
		return classs;
	}
	public void setClasss(String classs) {
		this.classs = classs;
	}
	public String getVdivision() {
		return vdivision;
	}
	public void setVdivision(String vdivision) {
		this.vdivision = vdivision;
	}
	public String getExam_start_date() {
		return exam_start_date;
	}
	public void setExam_start_date(String exam_start_date) {
		this.exam_start_date = exam_start_date;
	}
	public String getExam_end_date() {
		return exam_end_date;
	}
	public void setExam_end_date(String exam_end_date) {
		this.exam_end_date = exam_end_date;
	}
	public String getExamcategoryid() {
		return examcategoryid;
	}
	public void setExamcategoryid(String examcategoryid) {
		this.examcategoryid = examcategoryid;
	}
	public String getSubjname() {
		return subjname;
	}
	public void setSubjname(String subjname) {
		this.subjname = subjname;
	}
	public int getIsread() {
		return isread;
	}
	public void setIsread(int isread) {
		this.isread = isread;
	}
	@Override
	public boolean isSection() {
		return false;
	}
	public ExamTimeTableDetailObject[] getExampaper_object() {
		return exampaper_object;
	}
	/**
	 * Keeps the caller's array itself rather than a copy, so later changes to its slots show
	 * through the getter.
	 */
	public void setExampaper_object(ExamTimeTableDetailObject[] exampaper_object) {
		this.exampaper_object = exampaper_object;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * percentage, maxmark and obtainmark are stored as given; nothing here derives the percentage
	 * from the marks.
	 */
	public String getPercentage() {
		return percentage;
	}
	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getMaxmark() {
		return maxmark;
	}
	public void setMaxmark(String maxmark) {
		this.maxmark = maxmark;
	}
	public String getObtainmark() {
		return obtainmark;
	}
	public void setObtainmark(String obtainmark) {
		this.obtainmark = obtainmark;
	}
	

}
