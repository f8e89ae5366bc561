/*
 * Holds one message as the entry kind of a MessageDataobject list, so isSection is fixed at false.
 * The date, attachment and deleted mark are kept as plain strings, so sorting or testing them
 * means parsing the text first.
 */
package com.calterix.dataobject;

/** One message (row of tbl_message_details). String fields start as "". */
public class MessageEntryDataobject implements MessageDataobject {
	/**
	 * Row key; 0 until set, since an int has no empty value.
	 */
	private int id;
	/**
	 * These "" defaults survive for keys a reply leaves out, because Gson fills fields created by
	 * the default constructor.
	 */
	private String UserName="";
	private String MsgTo="";
	private String MsgFrom="";
	private String Subject="";
	private String Msg="";
	private String Date="";
	private String Attach="";
	private String Deleted="";
	/**
	 * An int rather than a string, so a missing key reads 0 instead of "".
	 */
	private int isread;

	@Override
	public boolean isSection() { return false; }
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getUserName() { return UserName; }
	public void setUserName(String userName) { UserName = userName; }
	public String getMsgTo() { return MsgTo; }
	public void setMsgTo(String msgTo) { MsgTo = msgTo; }
	public String getMsgFrom() { return MsgFrom; }
	public void setMsgFrom(String msgFrom) { MsgFrom = msgFrom; }
	public String getSubject() { return Subject; }
	public void setSubject(String subject) { Subject = subject; }
	public String getMsg() { return Msg; }
	public void setMsg(String msg) { Msg = msg; }
	public String getDate() { return Date; }
	public void setDate(String date) { Date = date; }
	public String getAttach() { return Attach; }
	public void setAttach(String attach) { Attach = attach; }
	public String getDeleted() { return Deleted; }
	public void setDeleted(String deleted) { Deleted = deleted; }
	public int getIsread() { return isread; }
	public void setIsread(int isread) { this.isread = isread; }
}
