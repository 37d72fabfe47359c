/*
 * Builds one MyBatis Generator TopLevelClass from an array of table column descriptions: a public
 * class with an optional superclass, an optional Serializable marker with serial field, a
 * no-argument constructor, an optional constructor taking every column, and a field with getter
 * and setter per column. Column names become camelCase Java names via JavaBeansUtil, and
 * JavaTypeResolver maps each column's data type, decimal digits and size to a Java type, falling
 * back to String when it returns null. When comments are enabled, a DefaultCommentGenerator writes
 * Javadoc for each member and the class. The returned list always holds exactly one unit.
 */
package com.taobao.common.plugin.autodao.codegen;

import com.taobao.common.category.util.JavaBeansUtil;
import com.taobao.common.plugin.autodao.util.JavaTypeResolver;

import java.util.ArrayList;
import java.util.List;

import org.mybatis.generator.api.dom.java.CompilationUnit;
import org.mybatis.generator.api.dom.java.Field;
import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.JavaVisibility;
import org.mybatis.generator.api.dom.java.Method;
import org.mybatis.generator.api.dom.java.Parameter;
import org.mybatis.generator.api.dom.java.TopLevelClass;

/**
 * 根据表字段信息生成持久化类（如果没有指定父类则为POJO类）
 * 
 */
public class BaseRecordGenerator extends AbstractJavaGenerator {

	private TableColumnInfo[] tableColumnInfos;

	private String topLevelClassName;

	private String baseClassName;

	private boolean isImplementSerialized;

	private boolean isNeedParameterizedConstructor;

	private JavaTypeResolver tbJavaTypeResolver = JavaTypeResolver
			.getSingletonInstance();

	private boolean isNeedComment;

	private boolean isAllowTripNumberTableName;
	
	private String authorName;

	public BaseRecordGenerator(TableColumnInfo[] tableColumnInfos,
			String topLevelClassName, String baseClassName,
			boolean isNeedComment, boolean isAllowTripNumberTableName) {
		this.tableColumnInfos = tableColumnInfos;
		this.topLevelClassName = topLevelClassName;
		this.baseClassName = baseClassName;
		this.isImplementSerialized = false;
		this.isNeedParameterizedConstructor = true;
		this.isNeedComment = isNeedComment;
		this.isAllowTripNumberTableName = isAllowTripNumberTableName;

	}

	@Override
	public List<CompilationUnit> getCompilationUnits() {
		CommentGenerator commentGenerator = new DefaultCommentGenerator();

		List<CompilationUnit> answer = new ArrayList<CompilationUnit>();

		FullyQualifiedJavaType superClass = null;
		// A null or empty baseClassName leaves the class with no extends clause and no superclass
		// import.
		if (null != baseClassName && !baseClassName.isEmpty()) {
			superClass = new FullyQualifiedJavaType(baseClassName);
		}

		FullyQualifiedJavaType type = new FullyQualifiedJavaType(topLevelClassName);
		TopLevelClass topLevelClass = new TopLevelClass(type);
		topLevelClass.setVisibility(JavaVisibility.PUBLIC);
		if (null != superClass) {
			topLevelClass.setSuperClass(superClass);
			topLevelClass.addImportedType(superClass);
		}
		// The serial field, the Serializable import and the implements clause are added together,
		// so the flag controls all three.
		if (this.isImplementSerialized) {
			Field serializeField = getSerializeField();
			topLevelClass.addField(serializeField);
			topLevelClass.addImportedType(new FullyQualifiedJavaType(
					"java.io.Serializable"));
			topLevelClass.addSuperInterface(new FullyQualifiedJavaType(
					"java.io.Serializable"));
		}

		// 添加默认的构造函数
		addDefaultConstructor(topLevelClass);
		// 添加带参数的构造函数
		if (this.isNeedParameterizedConstructor) {
			addParameterizedConstructor(topLevelClass);
		}
		// With no columns the class keeps only its constructors, and no class Javadoc is written
		// either, since that call sits inside this block.
		if (null != tableColumnInfos && tableColumnInfos.length > 0) {
			for (TableColumnInfo tableColumnInfo : tableColumnInfos) {
				// The same conversion is repeated in addParameterizedConstructor, so field,
				// accessor and parameter names line up; changing it in one place only would break
				// the generated this.x = x assignments.
				String columnNameFormat = JavaBeansUtil.getCamelCaseString(
						tableColumnInfo.getColumnName(), false);
				FullyQualifiedJavaType fqjt = tbJavaTypeResolver
						.calculateJavaType(tableColumnInfo.getDataType(),
								tableColumnInfo.getDecimalDigits(),
								tableColumnInfo.getColumnSize());
				// Same String fallback as in the constructor, keeping each field type equal to its
				// parameter type.
				if (null == fqjt)
				{
					fqjt = FullyQualifiedJavaType.getStringInstance();
				}
					
				// 添加表字段信息类
				Field field = getJavaBeansField(fqjt, columnNameFormat);
				topLevelClass.addField(field);
				// Imports the field's type so the generated source can refer to it by short name.
				topLevelClass.addImportedType(field.getType());
				if (this.isNeedComment) {
					commentGenerator.addFieldComment(field,
							tableColumnInfo.getTableName(), tableColumnInfo,
							isAllowTripNumberTableName);
				}
				// 添加表字段信息getter方法
				Method method = getJavaBeansGetter(fqjt, columnNameFormat);
				topLevelClass.addMethod(method);
				if (this.isNeedComment) {
					commentGenerator.addGetterComment(method,
							tableColumnInfo.getTableName(), tableColumnInfo,
							isAllowTripNumberTableName);
				}
				// 添加表字段信息setter方法
				method = getJavaBeansSetter(fqjt, columnNameFormat);
				topLevelClass.addMethod(method);
				if (this.isNeedComment) {
					commentGenerator.addSetterComment(method,
							tableColumnInfo.getTableName(), tableColumnInfo,
							isAllowTripNumberTableName);
				}
			}
			
			//添加类注释
			if(this.isNeedComment)
			{
				// The class description is topLevelClassName itself, and authorName may be null.
				commentGenerator.addClassComment(topLevelClass, topLevelClassName, this.authorName);
			}
		}

		answer.add(topLevelClass);

		return answer;
	}

	/**
	 * 添加以全部表字段为参数的构造函数
	 * 
	 * @param topLevelClass
	 */
	private void addParameterizedConstructor(TopLevelClass topLevelClass) {
		// No columns means no constructor is added at all.
		if (null == tableColumnInfos || tableColumnInfos.length == 0) {
			return;
		}

		Method method = new Method();
		method.setVisibility(JavaVisibility.PUBLIC);
		method.setConstructor(true);
		// A constructor's name must equal the class's short name, so it comes from the type rather
		// than topLevelClassName, which may be fully qualified.
		method.setName(topLevelClass.getType().getShortName());
		// 首先添加参数
		for (TableColumnInfo col : tableColumnInfos) {
			String columnName = col.getColumnName();
			String colNameFormat = JavaBeansUtil.getCamelCaseString(columnName,	false);
			FullyQualifiedJavaType fqjt = tbJavaTypeResolver.calculateJavaType(col.getDataType(), col.getDecimalDigits(), col.getColumnSize());
			if (null == fqjt) {
				fqjt = FullyQualifiedJavaType.getStringInstance();
			}
			method.addParameter(new Parameter(fqjt, colNameFormat));
		}
		// 添加函数体
		StringBuilder sb = new StringBuilder();
		// Second pass emits one this.x = x; line per column, in the same order, with x the
		// camelCase name given to the parameter in the first loop.
		for (TableColumnInfo col : tableColumnInfos) {
			String columnName = col.getColumnName();
			String colNameFormat = JavaBeansUtil.getCamelCaseString(columnName,	false);
			// The builder is reused, so it is cleared before each assignment line.
			sb.setLength(0);
			sb.append("this.");
			sb.append(colNameFormat);
			sb.append(" = ");
			sb.append(colNameFormat);
			sb.append(';');
			method.addBodyLine(sb.toString());
		}

		topLevelClass.addMethod(method);
	}

	public boolean isImplementSerialized() {
		return isImplementSerialized;
	}

	public void setImplementSerialized(boolean isImplementSerialized) {
		this.isImplementSerialized = isImplementSerialized;
	}

	public boolean isNeedParameterizedConstructor() {
		return isNeedParameterizedConstructor;
	}

	public void setNeedParameterizedConstructor(
			boolean isNeedParameterizedConstructor) {
		this.isNeedParameterizedConstructor = isNeedParameterizedConstructor;
	}

	public String getAuthorName() {
		return authorName;
	}
	
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
}
