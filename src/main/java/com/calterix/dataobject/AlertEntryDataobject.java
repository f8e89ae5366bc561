/*
 * Holds one alert's values as strings, together with int ids, a read flag and a position, each
 * behind a plain getter and setter. It answers isSection with false, so lists typed by
 * AlertDataobject treat every instance as an entry rather than a section.
 */
package com.calterix.dataobject;

public class AlertEntryDataobject implements AlertDataobject {

	/**
	 * No field has an initializer, so the strings read as null and the ints as 0 until their
	 * setters run.
	 */
	private String Date;
	private String Name;
	private String Message;
	private String Subject;
	private String Type;
	private String FromMonth;
	private String ToMonth;
	private String MsgType;
	private String formatdate;
	private int id;
	/**
	 * A plain int with no range check; the setter passes any value through.
	 */
	private int isread;
	private int localid;

	public String getName() {
		return Name;
	}
	
	private int position;
	
	
	public int getLocalid() {
		return localid;
	}

	public void setLocalid(int localid) {
		this.localid = localid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public String getFromMonth() {
		return FromMonth;
	}

	public void setFromMonth(String fromMonth) {
		FromMonth = fromMonth;
	}

	public String getToMonth() {
		return ToMonth;
	}

	public void setToMonth(String toMonth) {
		ToMonth = toMonth;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getMsgType() {
		return MsgType;
	}

	public void setMsgType(String msgType) {
		MsgType = msgType;
	}
	
	/**
	 * Always false; no field has any effect on it.
	 */
	@Override
	public boolean isSection() {
		return false;
	}
	
	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}
	public String getFormatdate() {
		return formatdate;
	}

	public void setFormatdate(String formatdate) {
		this.formatdate = formatdate;
	}
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
