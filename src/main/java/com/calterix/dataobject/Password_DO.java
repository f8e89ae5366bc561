package com.calterix.dataobject;

/** Request body {"msg": password change} of api/change_password. */
public class Password_DO {
	private Passworddataobject msg;

	public void setMsg(Passworddataobject msg) { this.msg = msg; }
}
