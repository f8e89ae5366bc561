/*
 * Carries one assignment record as strings plus an int id and a read flag, each behind a plain
 * getter and setter. isSection is fixed to false, so AssignmentDataobject lists treat every
 * instance as an entry.
 */
package com.calterix.dataobject;

public class AssignmentEntityDataobject implements AssignmentDataobject{
	/**
	 * id and isread start at 0, and every string starts as "" rather than null, so a getter
	 * returns an empty string until its setter stores something else.
	 */
	private int id;
	private String Title="";
	private String Description="";
	private String Attch="";
	private String Course="";
	private String Batch="";
	private String Subject="";
	private String SubmitDate="";
	private String Day="";
	/**
	 * D, M and Y are separate strings; nothing here parses them or checks them against SubmitDate
	 * or Day.
	 */
	private String D="";
	private String M="";
	private String Y="";
	private String EntryBy="";
	private int isread;
	
	/**
	 * Always false; no field changes it.
	 */
	@Override
	public boolean isSection() {
		return false;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getAttch() {
		return Attch;
	}
	public void setAttch(String attch) {
		Attch = attch;
	}
	public String getCourse() {
		return Course;
	}
	public void setCourse(String course) {
		Course = course;
	}
	public String getBatch() {
		return Batch;
	}
	public void setBatch(String batch) {
		Batch = batch;
	}
	public String getSubject() {
		return Subject;
	}
	public void setSubject(String subject) {
		Subject = subject;
	}
	public String getSubmitDate() {
		return SubmitDate;
	}
	public void setSubmitDate(String submitDate) {
		SubmitDate = submitDate;
	}
	public String getDay() {
		return Day;
	}
	public void setDay(String day) {
		Day = day;
	}
	public String getD() {
		return D;
	}
	public void setD(String d) {
		D = d;
	}
	public String getM() {
		return M;
	}
	public void setM(String m) {
		M = m;
	}
	public String getY() {
		return Y;
	}
	public void setY(String y) {
		Y = y;
	}
	public String getEntryBy() {
		return EntryBy;
	}
	public void setEntryBy(String entryBy) {
		EntryBy = entryBy;
	}
	public int getIsread() {
		return isread;
	}
	public void setIsread(int isread) {
		this.isread = isread;
	}
	
}
