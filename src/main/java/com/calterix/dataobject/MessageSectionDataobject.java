/*
 * Header row of a message list: isSection answers true and only the title is stored.
 */
package com.calterix.dataobject;

/** Section header of a MessageDataobject list. */
public class MessageSectionDataobject implements MessageDataobject {
	private String title;

	@Override
	public boolean isSection() { return true; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
