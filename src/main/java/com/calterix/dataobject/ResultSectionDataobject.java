/*
 * Header row of a result list; isSection is fixed at true and the title is its only data.
 */
package com.calterix.dataobject;

/** Section header of a ResultDataobject list. */
public class ResultSectionDataobject implements ResultDataobject {
	private String title;

	@Override
	public boolean isSection() { return true; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
