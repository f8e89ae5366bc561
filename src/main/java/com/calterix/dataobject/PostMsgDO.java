package com.calterix.dataobject;

/** Request body of the legacy GetMsgSent service. */
public class PostMsgDO {
	private String MsgFromTo;

	public void setMsgFromTo(String msgFromTo) { MsgFromTo = msgFromTo; }
}
