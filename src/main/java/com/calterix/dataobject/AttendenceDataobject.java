/*
 * Holds one attendance row entirely as strings, id included, with a getter and setter for each
 * field and no behaviour beyond storage.
 */
package com.calterix.dataobject;

public class AttendenceDataobject {
	/**
	 * Every field starts as "", so a getter whose field was never set returns an empty string, not
	 * null.
	 */
	private String id="";
	private String istudentid="";
	private String classs="";
	private String vdivision="";
	private String date_attendence="";
	private String D="";
	private String M="";
	private String Y="";
	private String status="";
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIstudentid() {
		return istudentid;
	}
	public void setIstudentid(String istudentid) {
		this.istudentid = istudentid;
	}
	public String getClasss() {
		return classs;
	}
	public void setClasss(String classs) {
		this.classs = classs;
	}
	public String getVdivision() {
		return vdivision;
	}
	public void setVdivision(String vdivision) {
		this.vdivision = vdivision;
	}
	public String getDate_attendence() {
		return date_attendence;
	}
	public void setDate_attendence(String date_attendence) {
		this.date_attendence = date_attendence;
	}
	public String getD() {
		return D;
	}
	public void setD(String d) {
		D = d;
	}
	public String getM() {
		return M;
	}
	public void setM(String m) {
		M = m;
	}
	public String getY() {
		return Y;
	}
	public void setY(String y) {
		Y = y;
	}
	/**
	 * status is free text; this class enforces no set of allowed values.
	 */
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	
}
