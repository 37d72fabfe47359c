/*
 * Holds one named entry with its value, the system it belongs to and the name of a parent entry,
 * all as strings with no checks.
 */
package com.taobao.common.category.dal.dataobject;

import java.io.Serializable;

/**
 * @Explain 后台Reg信息DO
 * 
 */
public class RegInfoDO implements Serializable {

	private static final long serialVersionUID = 5818872209294676959L;

	private String systemName;

	private String regName;

	private String regValue;

	/**
	 * The parent is referenced by name rather than by object, so finding it takes a separate
	 * lookup among the regName values of other entries.
	 */
	private String parentRegName;

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getRegName() {
		return regName;
	}

	public void setRegName(String regName) {
		this.regName = regName;
	}

	public String getRegValue() {
		return regValue;
	}

	public void setRegValue(String regValue) {
		this.regValue = regValue;
	}

	public String getParentRegName() {
		return parentRegName;
	}

	public void setParentRegName(String parentRegName) {
		this.parentRegName = parentRegName;
	}

}
