/*
 * A library book list element that always answers true to isSection, so it marks a header, and
 * holds that header's title.
 */
package com.calterix.dataobject;

/** Section header of a LibrarybookDataobject list. */
public class LibrarySectionDataobject implements LibrarybookDataobject {
	private String title;

	@Override
	public boolean isSection() { return true; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
