package com.calterix.dataobject;

/** One fee line of a receipt (row of tbl_fees_more, linked by Code). String fields start as "". */
public class FeesCollectionDetailDataObject {
	private int id;
	private int Code;
	private String Fees="";
	private String FeesAmt="";

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getCode() { return Code; }
	public void setCode(int code) { Code = code; }
	public String getFees() { return Fees; }
	public void setFees(String fees) { Fees = fees; }
	public String getFeesAmt() { return FeesAmt; }
	public void setFeesAmt(String feesAmt) { FeesAmt = feesAmt; }
}
