/*
 * Holds one fees receipt as four strings, each null until set because none has an initial value.
 * The amount and month stay text, so totals or ordering need parsing first.
 */
package com.calterix.process;

/** One receipt row of the fees_collection reply. */
public class FeesData {
	private String receiptno, feesmonth, feesdate, feesamnt;

	public String getReceiptno() { return receiptno; }
	public void setReceiptno(String receiptno) { this.receiptno = receiptno; }
	public String getFeesmonth() { return feesmonth; }
	public void setFeesmonth(String feesmonth) { this.feesmonth = feesmonth; }
	public String getFeesdate() { return feesdate; }
	public void setFeesdate(String feesdate) { this.feesdate = feesdate; }
	public String getFeesamnt() { return feesamnt; }
	public void setFeesamnt(String feesamnt) { this.feesamnt = feesamnt; }
}
