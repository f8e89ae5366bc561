/*
 * A titled header row in a mixed exam timetable list; isSection always answers true.
 */
package com.calterix.dataobject;

/** Section header of a ExamTimetableDataobject list. */
public class ExamTimetableSecDataobject implements ExamTimetableDataobject {
	/**
	 * Null until setTitle is called.
	 */
	private String title;

	@Override
	public boolean isSection() { return true; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
