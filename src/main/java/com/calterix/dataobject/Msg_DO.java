package com.calterix.dataobject;

/** Request body {"msg": student} of the api endpoints, like Syllabus_DO. */
public class Msg_DO {
	private StudentDataobject msg;

	public void setMsg(StudentDataobject msg) { this.msg = msg; }
}
