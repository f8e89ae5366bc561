package com.calterix.commons;

import java.util.Date;

/**
 * Column values for SqlData.insert/update: one array per SQL type, each read in column order.
 */
public class Value {

	private int[] i;
	private double[] dbl;
	private float[] f;
	private String[] text;
	private String[] varchar;
	private Date[] date;

	public Value(int[] i, double[] dbl, float[] f, String[] text, String[] varchar, Date[] date) {
		this.i = i;
		this.dbl = dbl;
		this.f = f;
		this.text = text;
		this.varchar = varchar;
		this.date = date;
	}

	public int[] getI() {
		return i;
	}

	public double[] getDbl() {
		return dbl;
	}

	public float[] getF() {
		return f;
	}

	/** TEXT columns. */
	public String[] getText() {
		return text;
	}

	/** VARCHAR columns. */
	public String[] getVarchar() {
		return varchar;
	}

	public Date[] getDate() {
		return date;
	}
}
