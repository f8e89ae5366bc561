/*
 * Header row of a hostel fees list; isSection is fixed at true and the title is its only data.
 */
package com.calterix.dataobject;

/** Section header of a HostelFeesDataobject list. */
public class HostelFeesSectionDataobject implements HostelFeesDataobject {
	/**
	 * Stays null until setTitle is called, since it has no initial value.
	 */
	private String title;

	@Override
	public boolean isSection() { return true; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
