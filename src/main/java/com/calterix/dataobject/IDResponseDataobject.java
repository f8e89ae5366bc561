package com.calterix.dataobject;

/** One entry of the sync change list (lstLeastTable): what changed (op_type, op_id) and for whom. */
public class IDResponseDataobject {
	private String id;
	private String op_type;
	private String op_id;
	private String Course;
	private String Batch;
	private String RegNo;

	public String getId() { return id; }
	public String getOp_type() { return op_type; }
	public String getOp_id() { return op_id; }
	public String getCourse() { return Course; }
	public String getBatch() { return Batch; }
	public String getRegNo() { return RegNo; }
}
