/*
 * Serializable bean holding one String, areaAbbName, read and written through a plain getter and
 * setter.
 */
package com.taobao.common.category.dal.dataobject;

import java.io.Serializable;

public class AreaDO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String areaAbbName;

	public String getAreaAbbName() {
		return areaAbbName;
	}

	public void setAreaAbbName(String areaAbbName) {
		this.areaAbbName = areaAbbName;
	}
}
