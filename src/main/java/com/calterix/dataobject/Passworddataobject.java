/*
 * Collects one password change for sending inside Password_DO; with setters only, its values can
 * be read back only through the fields, as Gson does, so the field names become the JSON keys.
 */
package com.calterix.dataobject;

/** Password change of one student. */
public class Passworddataobject {
	private String istudentid, oldpassword, newpassword, confirmpassword;

	public void setIstudentid(String istudentid) { this.istudentid = istudentid; }
	public void setOldpassword(String oldpassword) { this.oldpassword = oldpassword; }
	public void setNewpassword(String newpassword) { this.newpassword = newpassword; }
	public void setConfirmpassword(String confirmpassword) { this.confirmpassword = confirmpassword; }
}
