/*
 * Mutable holder for one calendar event or holiday, filled through setters and read through
 * getters with no checks or derived values; isSection always returns false, marking it as an entry
 * rather than a header in an EventDataobject list.
 */
package com.calterix.dataobject;

/** One event or holiday (row of tbl_event_master); Holiday "no" = normal event. String fields start as "". */
public class EventEntryDataObject implements EventDataobject {
	private int id;
	private String Name="";
	private String Descp="";
	private String StartDate="";
	private String EndDate="";
	private String Course="";
	private String Holiday="";
	/**
	 * Day, month and year are stored apart from the StartDate and EndDate strings and are never
	 * derived from them here; each stays 0 until its setter is called.
	 */
	private int day;
	private int month;
	private int year;
	/**
	 * Starts at 0 until setIsread is called; no range is enforced.
	 */
	private int isread;

	@Override
	public boolean isSection() { return false; }
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return Name; }
	public void setName(String name) { Name = name; }
	public String getDescp() { return Descp; }
	public void setDescp(String descp) { Descp = descp; }
	public String getStartDate() { return StartDate; }
	public void setStartDate(String startDate) { StartDate = startDate; }
	public String getEndDate() { return EndDate; }
	public void setEndDate(String endDate) { EndDate = endDate; }
	public String getCourse() { return Course; }
	public void setCourse(String course) { Course = course; }
	public String getHoliday() { return Holiday; }
	public void setHoliday(String holiday) { Holiday = holiday; }
	public int getDay() { return day; }
	public void setDay(int day) { this.day = day; }
	public int getMonth() { return month; }
	public void setMonth(int month) { this.month = month; }
	public int getYear() { return year; }
	public void setYear(int year) { this.year = year; }
	public int getIsread() { return isread; }
	public void setIsread(int isread) { this.isread = isread; }
}
