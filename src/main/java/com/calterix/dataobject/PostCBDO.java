package com.calterix.dataobject;

/** Request body of the legacy services that filter on class (Course) and division (Batch). */
public class PostCBDO {
	private String Course;
	private String Batch;

	public void setCourse(String course) { Course = course; }
	public void setBatch(String batch) { Batch = batch; }
}
