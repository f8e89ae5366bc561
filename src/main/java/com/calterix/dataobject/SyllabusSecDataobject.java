/*
 * Header row of a syllabus list; isSection always answers true, and only the title is stored.
 */
package com.calterix.dataobject;

/** Section header of a SyllabusDataobject list. */
public class SyllabusSecDataobject implements SyllabusDataobject {
	private String title;

	@Override
	public boolean isSection() { return true; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
