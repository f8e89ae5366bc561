package com.calterix.process;

/** One alert row of the Get_message_detail reply (type label, body, date). */
public class MessageData {
	private String msgtype, msgbody, msgdate;

	public String getMsgtype() { return msgtype; }
	public void setMsgtype(String msgtype) { this.msgtype = msgtype; }
	public String getMsgbody() { return msgbody; }
	public void setMsgbody(String msgbody) { this.msgbody = msgbody; }
	public String getMsgdate() { return msgdate; }
	public void setMsgdate(String msgdate) { this.msgdate = msgdate; }
}
