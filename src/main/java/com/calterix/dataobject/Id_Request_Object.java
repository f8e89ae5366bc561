package com.calterix.dataobject;

/** Request body of the legacy "...FromId" services; MsgType only for the alerts. */
public class Id_Request_Object {
	private String id;
	private String MsgType;

	public void setId(String id) { this.id = id; }
	public void setMsgType(String msgType) { MsgType = msgType; }
}
