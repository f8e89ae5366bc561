/*
 * Holds one note as the entry kind of a NotesDataobject list, so isSection is fixed at false.
 * ResponseDO.lstNotes parses into this class, so field names such as Attch, with that spelling,
 * are the JSON keys a reply must use.
 */
package com.calterix.dataobject;

/** One note (row of tbl_notes_details). String fields start as "". */
public class NotesEntityDataobject implements NotesDataobject {
	/**
	 * Row key; 0 when the reply leaves it out.
	 */
	private int id;
	/**
	 * Empty-string defaults keep absent keys readable as "", though a JSON null still sets null.
	 */
	private String Title="";
	private String Description="";
	private String Attch="";
	private String Course="";
	private String Batch="";
	private String Subject="";
	private String Date="";
	private String EntryBy="";
	/**
	 * An int flag, not a string like the rest, so an absent key gives 0.
	 */
	private int isread;

	@Override
	public boolean isSection() { return false; }
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTitle() { return Title; }
	public void setTitle(String title) { Title = title; }
	public String getDescription() { return Description; }
	public void setDescription(String description) { Description = description; }
	public String getAttch() { return Attch; }
	public void setAttch(String attch) { Attch = attch; }
	public String getCourse() { return Course; }
	public void setCourse(String course) { Course = course; }
	public String getBatch() { return Batch; }
	public void setBatch(String batch) { Batch = batch; }
	public String getSubject() { return Subject; }
	public void setSubject(String subject) { Subject = subject; }
	public String getDate() { return Date; }
	public void setDate(String date) { Date = date; }
	public String getEntryBy() { return EntryBy; }
	public void setEntryBy(String entryBy) { EntryBy = entryBy; }
	public int getIsread() { return isread; }
	public void setIsread(int isread) { this.isread = isread; }
}
