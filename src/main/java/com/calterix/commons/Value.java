package com.calterix.commons;

import java.util.Date;

/**
 * Column values for SqlData.insert/update: one array per SQL type, each read in column order.
 */
public class Value {

	private int[] i;
	private double[] dbl;
	private float[] f;
	private String[] str;
	private String[] str1;
	private Date[] date;

	public Value(int[] i, double[] dbl, float[] f, String[] str, String[] str1, Date[] date) {
		this.i = i;
		this.dbl = dbl;
		this.f = f;
		this.str = str;
		this.str1 = str1;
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
	public String[] getStr() {
		return str;
	}

	/** VARCHAR columns. */
	public String[] getStr1() {
		return str1;
	}

	public Date[] getDate() {
		return date;
	}
}
