package com.taobao.common.category.dal.dataobject.maket;

import java.io.Serializable;

/**
 * Serializable bean holding only an int id, which reads 0 until set.
 */
public class ValueDO implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
