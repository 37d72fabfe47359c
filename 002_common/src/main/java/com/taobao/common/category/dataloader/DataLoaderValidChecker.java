package com.taobao.common.category.dataloader;

/**
 * 判断数据对象，是否在删除状态 
 * doClassName :数据对象的名子.类.class.getName()
 * @param fieldNames  数据数据的字段名
 * @param pkValues 数据数据的主键字段值，与fieldNames 对应
 */
public interface DataLoaderValidChecker {

	/**
	 * fieldNames and pkValues are paired by position, one value per field name.
	 */
	public boolean isValid(String doClassName,String[] fieldNames,String[] pkValues);
}
