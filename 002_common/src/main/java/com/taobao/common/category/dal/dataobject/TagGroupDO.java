/*
 * Serializable bean with an expression string and a nullable Integer isFilter. Neither is parsed
 * or checked here, and both read null until set.
 */
package com.taobao.common.category.dal.dataobject;

import java.io.Serializable;

public class TagGroupDO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String expression;
	private Integer isFilter;

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public Integer getIsFilter() {
		return isFilter;
	}

	public void setIsFilter(Integer isFilter) {
		this.isFilter = isFilter;
	}
}
