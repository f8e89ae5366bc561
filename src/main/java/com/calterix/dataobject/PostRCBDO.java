package com.calterix.dataobject;

/** PostCBDO plus the student's RegNo. */
public class PostRCBDO extends PostCBDO {
	private String RegNo;

	public void setRegNo(String regNo) { RegNo = regNo; }
}
