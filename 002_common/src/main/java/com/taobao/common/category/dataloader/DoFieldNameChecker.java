package com.taobao.common.category.dataloader;

/**
 * 配置对象的属性
 *
 */
public interface DoFieldNameChecker {

	/**
	 * 根据数据表的表字段，找到对应对象的字段名 
	 *  doClassName :数据对象的名子.类.class.getName() 
	 */
	public String getDoFieldName(String doClassName,String tbFieldName) ;

}
