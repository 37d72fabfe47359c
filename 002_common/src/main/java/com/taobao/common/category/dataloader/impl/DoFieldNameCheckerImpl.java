/*
 * Delegates column-to-field lookup to TableFiledToDOMap, which returns null when no explicit
 * mapping exists.
 */
package com.taobao.common.category.dataloader.impl;

import com.taobao.common.category.dataloader.DoFieldNameChecker;

public class DoFieldNameCheckerImpl implements DoFieldNameChecker{
	@Override
	public String getDoFieldName(String doClassName, String tbFieldName) {
    	return TableFiledToDOMap.getFieldNames(doClassName, tbFieldName);
	}
	
}
