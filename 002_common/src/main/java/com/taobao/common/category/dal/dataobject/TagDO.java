package com.taobao.common.category.dal.dataobject;

import java.io.Serializable;

/**
 * Serializable bean holding isFilter as a nullable Integer, so an unset value reads null rather
 * than 0.
 */
public class TagDO implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer isFilter;

	public Integer getIsFilter() {
		return isFilter;
	}

	public void setIsFilter(Integer isFilter) {
		this.isFilter = isFilter;
	}
}
