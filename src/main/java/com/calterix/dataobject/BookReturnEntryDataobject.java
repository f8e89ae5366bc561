/*
 * Stores one book-return record with every field a string, including id, fine and the dates,
 * behind plain accessors. isSection always answers false, so BookReturnDataobject lists treat it
 * as an entry.
 */
package com.calterix.dataobject;

public class BookReturnEntryDataobject implements BookReturnDataobject {

	/**
	 * No field is initialized, so each getter returns null until its setter runs. Fine and the
	 * dates are text, so any arithmetic or date comparison needs parsing by the caller.
	 */
	private String id;
	private String BookNo;
	private String Title;
	private String Student;
	private String Course;
	private String Batch;
	private String RegNo;
	private String IssueDate;
	private String DueDate;
	private String ReturnDate;
	private String Fine;
	private String Remarks;

	/**
	 * Constant false, independent of every field.
	 */
	@Override
	public boolean isSection() {
		return false;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBookNo() {
		return BookNo;
	}

	public void setBookNo(String bookNo) {
		BookNo = bookNo;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getStudent() {
		return Student;
	}

	public void setStudent(String student) {
		Student = student;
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

	public String getRegNo() {
		return RegNo;
	}

	public void setRegNo(String regNo) {
		RegNo = regNo;
	}

	public String getIssueDate() {
		return IssueDate;
	}

	public void setIssueDate(String issueDate) {
		IssueDate = issueDate;
	}

	public String getDueDate() {
		return DueDate;
	}

	public void setDueDate(String dueDate) {
		DueDate = dueDate;
	}

	public String getReturnDate() {
		return ReturnDate;
	}

	public void setReturnDate(String returnDate) {
		ReturnDate = returnDate;
	}

	public String getFine() {
		return Fine;
	}

	public void setFine(String fine) {
		Fine = fine;
	}

	public String getRemarks() {
		return Remarks;
	}

	public void setRemarks(String remarks) {
		Remarks = remarks;
	}

}
