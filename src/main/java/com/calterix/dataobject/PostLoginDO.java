package com.calterix.dataobject;

/** Request body of the legacy VerifyLogin and ForgetPassword services. */
public class PostLoginDO {
	private String UserName;
	private String Password;
	private String EmailId;
	private String Role;

	public void setUserName(String userName) { UserName = userName; }
	public void setPassword(String password) { Password = password; }
	public void setEmailId(String emailId) { EmailId = emailId; }
	public void setRole(String role) { Role = role; }
}
