/*
 * Holds one fee collection record as mostly string fields with plain getters and setters, plus an
 * array of FeesCollectionDetailDataObject entries. The fee amount, fine, total and amount in words
 * are separate strings that this class never computes or checks against one another. isSection
 * always returns false, so FeesCollectionDataobject lists treat each instance as an entry whatever
 * the Section string holds.
 */
package com.calterix.dataobject;

public class FeesCollectionEntityDataobject implements FeesCollectionDataobject{

	private int id;
	private String Course="";
	private String Batch="";
	private String Department="";
	private String Name="";
	private String RegNo="";
	private String Type="";
	private String FromMonth="";
	private String ToMonth="";
	private String Bank="";
	private String ChequeNo="";
	private String Notes="";
	private String AcadamicYear="";
	/**
	 * Code is an int starting at 0, and NCode is a separate string starting at ""; neither is
	 * derived from the other here.
	 */
	private int Code;
	/**
	 * The only string without an initializer, so getSection returns null until it is set, while
	 * the other string getters return "".
	 */
	private String Section;
	private String FeesAmt="";
	private String Fine="";
	private String TotalAmt="";
	private String AmtInWords="";
	
	/**
	 * Date is plain text; this class imposes no format on it.
	 */
	private String Date="";
	private String TakenBy="";
	private String NCode="";
	
	/**
	 * Null until setLstFeesCollectionDetails runs. The setter keeps the given array itself, so
	 * changes made through either reference are shared.
	 */
	private FeesCollectionDetailDataObject[] lstFeesCollectionDetails;
	
	
	
	
	/**
	 * Fixed false; the Section field plays no part in it.
	 */
	@Override
	public boolean isSection() {
		return false;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCourse() {
		return Course;
	}
	public void setCourse(String course) {
		Course = course;
	}
	public String getBatch() {
		return Batch;
	}
	public void setBatch(String batch) {
		Batch = batch;
	}
	public String getDepartment() {
		return Department;
	}
	public void setDepartment(String department) {
		Department = department;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getRegNo() {
		return RegNo;
	}
	public void setRegNo(String regNo) {
		RegNo = regNo;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getFromMonth() {
		return FromMonth;
	}
	public void setFromMonth(String fromMonth) {
		FromMonth = fromMonth;
	}
	public String getToMonth() {
		return ToMonth;
	}
	public void setToMonth(String toMonth) {
		ToMonth = toMonth;
	}
	public String getBank() {
		return Bank;
	}
	public void setBank(String bank) {
		Bank = bank;
	}
	public String getChequeNo() {
		return ChequeNo;
	}
	public void setChequeNo(String chequeNo) {
		ChequeNo = chequeNo;
	}
	public String getNotes() {
		return Notes;
	}
	public void setNotes(String notes) {
		Notes = notes;
	}
	public String getAcadamicYear() {
		return AcadamicYear;
	}
	public void setAcadamicYear(String acadamicYear) {
		AcadamicYear = acadamicYear;
	}
	public int getCode() {
		return Code;
	}
	public void setCode(int code) {
		Code = code;
	}
	public String getSection() {
		return Section;
	}
	public void setSection(String section) {
		Section = section;
	}
	public String getFeesAmt() {
		return FeesAmt;
	}
	public void setFeesAmt(String feesAmt) {
		FeesAmt = feesAmt;
	}
	public String getFine() {
		return Fine;
	}
	public void setFine(String fine) {
		Fine = fine;
	}
	/**
	 * TotalAmt is stored as given, not summed from FeesAmt and Fine.
	 */
	public String getTotalAmt() {
		return TotalAmt;
	}
	public void setTotalAmt(String totalAmt) {
		TotalAmt = totalAmt;
	}
	public String getAmtInWords() {
		return AmtInWords;
	}
	public void setAmtInWords(String amtInWords) {
		AmtInWords = amtInWords;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getTakenBy() {
		return TakenBy;
	}

	public void setTakenBy(String takenBy) {
		TakenBy = takenBy;
	}

	public String getNCode() {
		return NCode;
	}

	public void setNCode(String nCode) {
		NCode = nCode;
	}

	public FeesCollectionDetailDataObject[] getLstFeesCollectionDetails() {
		return lstFeesCollectionDetails;
	}

	public void setLstFeesCollectionDetails(
			FeesCollectionDetailDataObject[] lstFeesCollectionDetails) {
		this.lstFeesCollectionDetails = lstFeesCollectionDetails;
	}
	


}
