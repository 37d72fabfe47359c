/*
 * One statistic bucket that keeps min, max and sum as VariantType text plus an integer count, and
 * prints them separated by pipes.
 */
package com.taobao.common.searchengine;

import java.io.Serializable;

public class StatNode implements Serializable {
	private static final long serialVersionUID = 0;

	private VariantType minVal = new VariantType();
	private VariantType maxVal = new VariantType();
	private int count;
	private VariantType sumVal = new VariantType();

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public VariantType getMaxVal() {
		return maxVal;
	}

	public void setMaxVal(VariantType maxVal) {
		this.maxVal = maxVal;
	}

	public VariantType getMinVal() {
		return minVal;
	}

	public void setMinVal(VariantType minVal) {
		this.minVal = minVal;
	}

	public VariantType getSumVal() {
		return sumVal;
	}

	public void setSumVal(VariantType sumVal) {
		this.sumVal = sumVal;
	}

	/**
	 * Fields start as empty VariantType values, so a fresh node prints "||0|", and a node parsed
	 * from "10~20;5;75" prints "10|20|5|75".
	 */
	public String toString() {
		return minVal.getString() + "|" + maxVal.getString() + "|" + count
				+ "|" + sumVal.getString();
	}
}
