package com.taobao.common.category.dal.dataobject;

import java.io.Serializable;

/**
 * No caller reads a field of it yet; the rows of its table are loaded into it.
 */
public class BaseConfigDO implements Serializable {

	private static final long serialVersionUID = 1L;
}
