package com.taobao.common.category.dal.dataobject.maket;

import java.io.Serializable;

/**
 * Serializable bean with an int id and a parent PropertyValueDO held by reference. The parent is
 * null until set.
 */
public class PropertyDO implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private PropertyValueDO parent;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public PropertyValueDO getParent() {
		return parent;
	}

	public void setParent(PropertyValueDO parent) {
		this.parent = parent;
	}
}
