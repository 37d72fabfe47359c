package com.taobao.common.plugin.autodao.codegen;

import com.taobao.common.category.util.JavaBeansUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.mybatis.generator.api.dom.java.Field;
import org.mybatis.generator.api.dom.java.JavaElement;
import org.mybatis.generator.api.dom.java.Method;
import org.mybatis.generator.api.dom.java.Parameter;

/**
 * 默认的类，方法，字段注释生成类
 * 
 */
public class DefaultCommentGenerator implements CommentGenerator {

	public void addFieldComment(Field field, String tableName,
			TableColumnInfo tableColumnInfo, boolean isAllowTripNumberTableName) {
		StringBuilder sb = new StringBuilder();

		field.addJavaDocLine("/**");
		sb.append(" * column ");
		sb.append(JavaBeansUtil
				.getRealTableName(tableName, isAllowTripNumberTableName));
		sb.append('.');
		sb.append(tableColumnInfo.getColumnName());
		// Remarks follow after two spaces only when they hold non-blank text; column id with
		// remark "primary key" gives " * column t.id  primary key" when getRealTableName returns
		// t.
		if (null != tableColumnInfo.getRemarks()
				&& !tableColumnInfo.getRemarks().trim().isEmpty()) {
			sb.append("  ");
			sb.append(tableColumnInfo.getRemarks());
		}
		field.addJavaDocLine(sb.toString());

		field.addJavaDocLine(" */");
	}

	public void addGetterComment(Method method, String tableName,
			TableColumnInfo tableColumnInfo, boolean isAllowTripNumberTableName) {
		StringBuilder sb = new StringBuilder();

		method.addJavaDocLine("/**");

		sb.append(" * getter for Column ");
		sb.append(JavaBeansUtil
				.getRealTableName(tableName, isAllowTripNumberTableName));
		sb.append('.');
		sb.append(tableColumnInfo.getColumnName());
		method.addJavaDocLine(sb.toString());

		// Clears the builder so the @return line repeats the table.column text instead of
		// extending the first line.
		sb.setLength(0);
		sb.append(" * @return ");
		sb.append(JavaBeansUtil
				.getRealTableName(tableName, isAllowTripNumberTableName));
		sb.append('.');
		sb.append(tableColumnInfo.getColumnName());
		method.addJavaDocLine(sb.toString());
		method.addJavaDocLine(" */");

	}

	public void addSetterComment(Method method, String tableName,
			TableColumnInfo tableColumnInfo, boolean isAllowTripNumberTableName) {
		StringBuilder sb = new StringBuilder();

		method.addJavaDocLine("/**");

		sb.append(" * setter for Column ");
		sb.append(JavaBeansUtil
				.getRealTableName(tableName, isAllowTripNumberTableName));
		sb.append('.');
		sb.append(tableColumnInfo.getColumnName());
		method.addJavaDocLine(sb.toString());

		// The method must have at least one parameter, or get(0) throws IndexOutOfBoundsException;
		// only that first parameter gets an @param line.
		Parameter parm = (Parameter) method.getParameters().get(0);
		sb.setLength(0);
		sb.append(" * @param ");
		sb.append(parm.getName());
		method.addJavaDocLine(sb.toString());

		method.addJavaDocLine(" */");

	}

	public void addMethodComment(Method method, String methodDesc,
			String authorName, String returnDesc) {
		StringBuilder sb = new StringBuilder();

		method.addJavaDocLine("/**");

		method.addJavaDocLine(" * " + methodDesc);

		// Same first-parameter read as in addSetterComment: a method with no parameters throws
		// here, and only one @param line is written.
		Parameter parm = (Parameter) method.getParameters().get(0);
		sb.setLength(0);
		sb.append(" * @param ");
		sb.append(parm.getName());
		method.addJavaDocLine(sb.toString());

		if (authorName != null && !authorName.isEmpty()) {
			sb.setLength(0);
			sb.append(" * @author ");
			sb.append(authorName);
			method.addJavaDocLine(sb.toString());
		}

		if (returnDesc != null && !returnDesc.isEmpty()) {
			sb.setLength(0);
			sb.append(" * @return ");
			sb.append(returnDesc);
			method.addJavaDocLine(sb.toString());
		}

		method.addJavaDocLine(" */");

	}

	@Override
	public void addClassComment(JavaElement javaElement, String classDesc, String authorName) {
		StringBuilder sb = new StringBuilder();

		javaElement.addJavaDocLine("/**");
		javaElement.addJavaDocLine(" * " + classDesc);
		sb.append(" * @since ");
		// @since is today's date from the local clock in the default time zone, formatted
		// yyyy-MM-dd, so the output differs from day to day.
		Date nowtime = Calendar.getInstance().getTime();
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
		String timeString = timeFormat.format(nowtime);
		sb.append(timeString);
		javaElement.addJavaDocLine(sb.toString());

        if (authorName != null && !authorName.isEmpty()) {
            sb.setLength(0);
            sb.append(" * @author ");
            sb.append(authorName);
            javaElement.addJavaDocLine(sb.toString());
        }
        
		javaElement.addJavaDocLine(" */");
		
	}
}
