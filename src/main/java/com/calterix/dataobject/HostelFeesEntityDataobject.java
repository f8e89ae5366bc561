/*
 * Mutable holder for one student's hostel fee record, set and read field by field through plain
 * getters and setters with no validation or derived values; isSection always returns false,
 * marking it as an entry rather than a header in a HostelFeesDataobject list.
 */
package com.calterix.dataobject;

/** One hostel fee entry (row of tbl_hostel_fees_details). String fields start as "". */
public class HostelFeesEntityDataobject implements HostelFeesDataobject {
	/**
	 * Starts at 0 until setId is called.
	 */
	private int id;
	private String Course="";
	private String Batch="";
	private String Department="";
	private String Name="";
	private String RegNo="";
	private String Hostel="";
	private String FloorNo="";
	private String RoomNo="";
	/**
	 * Charge, RecAmt, Extra and Balance are all strings, and Balance is stored exactly as given;
	 * it is never computed from Charge, RecAmt or Extra in this class.
	 */
	private String Charge="";
	private String RecAmt="";
	private String Extra="";
	private String Balance="";
	/**
	 * Date and JoiningDate are separate unparsed strings; neither is checked or compared here.
	 */
	private String Date="";
	private String Remarks="";
	private String Type="";
	/**
	 * Like id, this int starts at 0 until setIsread is called, and no range is enforced.
	 */
	private int isread;
	private String JoiningDate="";

	@Override
	public boolean isSection() { return false; }
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getCourse() { return Course; }
	public void setCourse(String course) { Course = course; }
	public String getBatch() { return Batch; }
	public void setBatch(String batch) { Batch = batch; }
	public String getDepartment() { return Department; }
	public void setDepartment(String department) { Department = department; }
	public String getName() { return Name; }
	public void setName(String name) { Name = name; }
	public String getRegNo() { return RegNo; }
	public void setRegNo(String regNo) { RegNo = regNo; }
	public String getHostel() { return Hostel; }
	public void setHostel(String hostel) { Hostel = hostel; }
	public String getFloorNo() { return FloorNo; }
	public void setFloorNo(String floorNo) { FloorNo = floorNo; }
	public String getRoomNo() { return RoomNo; }
	public void setRoomNo(String roomNo) { RoomNo = roomNo; }
	public String getCharge() { return Charge; }
	public void setCharge(String charge) { Charge = charge; }
	public String getRecAmt() { return RecAmt; }
	public void setRecAmt(String recAmt) { RecAmt = recAmt; }
	public String getExtra() { return Extra; }
	public void setExtra(String extra) { Extra = extra; }
	public String getBalance() { return Balance; }
	public void setBalance(String balance) { Balance = balance; }
	public String getDate() { return Date; }
	public void setDate(String date) { Date = date; }
	public String getRemarks() { return Remarks; }
	public void setRemarks(String remarks) { Remarks = remarks; }
	public String getType() { return Type; }
	public void setType(String type) { Type = type; }
	public int getIsread() { return isread; }
	public void setIsread(int isread) { this.isread = isread; }
	public String getJoiningDate() { return JoiningDate; }
	public void setJoiningDate(String joiningDate) { JoiningDate = joiningDate; }
}
