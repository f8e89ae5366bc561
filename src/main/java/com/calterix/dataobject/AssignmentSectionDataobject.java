/*
 * A titled header row in a mixed assignment list; isSection always answers true.
 */
package com.calterix.dataobject;

/** Section header of a AssignmentDataobject list. */
public class AssignmentSectionDataobject implements AssignmentDataobject {
	/**
	 * Null until setTitle is called.
	 */
	private String title;

	@Override
	public boolean isSection() { return true; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
