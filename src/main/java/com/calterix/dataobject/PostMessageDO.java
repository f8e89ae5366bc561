package com.calterix.dataobject;

/** Reply message sent by the legacy ReplyMessage service (names as in tbl_message_details). */
public class PostMessageDO {
	private String UserName;
	private String Subject;
	private String MsgFrom;
	private String MsgTo;
	private String Msg;
	private String Attach;

	public void setUserName(String userName) { UserName = userName; }
	public void setSubject(String subject) { Subject = subject; }
	public void setMsgFrom(String msgFrom) { MsgFrom = msgFrom; }
	public void setMsgTo(String msgTo) { MsgTo = msgTo; }
	public void setMsg(String msg) { Msg = msg; }
	public void setAttach(String attach) { Attach = attach; }
}
