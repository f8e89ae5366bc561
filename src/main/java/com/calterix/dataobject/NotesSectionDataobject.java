/*
 * Header row of a notes list; isSection always answers true, with a title as its data.
 */
package com.calterix.dataobject;

/** Section header of a NotesDataobject list. */
public class NotesSectionDataobject implements NotesDataobject {
	private String title;

	@Override
	public boolean isSection() { return true; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
