package com.taobao.common.plugin.autodao.codegen;

import org.mybatis.generator.api.dom.java.Field;
import org.mybatis.generator.api.dom.java.JavaElement;
import org.mybatis.generator.api.dom.java.Method;

/**
 * Adds Javadoc to generated fields, accessors, methods and classes.
 */
public interface CommentGenerator {

	/**
	 * 添加表字段注释信息
	 * 
	 * @param field
	 *            添表字段
	 * @param tableName
	 *            表名
	 * @param tableColumnInfo
	 *            表字段信息
	 * @param isAllowTripNumberTableName
	 *            表名称是否要去除 #
	 */
	void addFieldComment(Field field, String tableName,
			TableColumnInfo tableColumnInfo, boolean isAllowTripNumberTableName);

	/**
	 * 添加getter方法注释
	 * 
	 * @param method
	 *            要添加的getter方法
	 * @param tableName
	 *            表名
	 * @param tableColumnInfo
	 *            表字段信息
	 * @param isAllowTripNumberTableName
	 *            表名称是否要去除 #
	 */
	void addGetterComment(Method method, String tableName,
			TableColumnInfo tableColumnInfo, boolean isAllowTripNumberTableName);

	/**
	 * 添加setter方法注释
	 * 
	 * @param method
	 *            要添加的setter方法
	 * @param tableName
	 *            表名
	 * @param tableColumnInfo
	 *            表字段信息
	 * @param isAllowTripNumberTableName
	 *            表名称是否要去除 #
	 */
	void addSetterComment(Method method, String tableName,
			TableColumnInfo tableColumnInfo, boolean isAllowTripNumberTableName);

	/**
	 * Documents a method with a description, an optional author and an optional return text.
	 */
	void addMethodComment(Method method, String methodDesc,
			String authorName, String returnDesc);
	
	void addClassComment(JavaElement javaElement, String classDesc, String authorName);
}
