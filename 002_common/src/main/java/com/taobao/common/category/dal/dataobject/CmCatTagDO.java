package com.taobao.common.category.dal.dataobject;

import java.io.Serializable;

/**
 * Serializable bean with one Long field, cmCatId, filled from pushed rows; a Long holds ids past
 * int range.
 */
public class CmCatTagDO implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long cmCatId;

	public Long getCmCatId() {
		return cmCatId;
	}

	public void setCmCatId(Long cmCatId) {
		this.cmCatId = cmCatId;
	}
}
