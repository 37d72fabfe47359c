/*
 * Holds a value as trimmed text and converts it on demand to double, long or int through
 * NumberUtil.
 */
package com.taobao.common.searchengine;

import java.io.Serializable;

public class VariantType implements Serializable {
	private static final long serialVersionUID = 0;
	private String string = "";

	public String getString() {
		return string;
	}

	public double getDouble() {
		return NumberUtil.getDouble(string);
	}

	public long getLong() {
		return NumberUtil.getLong(string);
	}

	public int getInt() {
		return NumberUtil.getInt(string);
	}

	public void setString(String string) {
		// A null argument leaves the previous value in place, and that value starts as "".
		if (string != null) {
			this.string = string.trim();
		}
	}
}
