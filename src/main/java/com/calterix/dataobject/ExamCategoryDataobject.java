/*
 * Holds one exam category: an int id, a name that starts as "", and the paper count kept as a
 * string starting at "0", each with a getter and setter.
 */
package com.calterix.dataobject;

public class ExamCategoryDataobject {
	private int iexamcategoryid;
	private String vexamcategory="";
	private String inopapers="0";
	
	public int getIexamcategoryid() {
		return iexamcategoryid;
	}
	public void setIexamcategoryid(int iexamcategoryid) {
		this.iexamcategoryid = iexamcategoryid;
	}
	public String getVexamcategory() {
		return vexamcategory;
	}
	public void setVexamcategory(String vexamcategory) {
		this.vexamcategory = vexamcategory;
	}
	public String getInopapers() {
		return inopapers;
	}
	public void setInopapers(String inopapers) {
		this.inopapers = inopapers;
	}
	
	
}
