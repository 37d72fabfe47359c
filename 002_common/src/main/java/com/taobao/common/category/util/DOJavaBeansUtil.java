package com.taobao.common.category.util;

import com.taobao.common.category.dataloader.DataLoaderValidChecker;
import com.taobao.common.category.dataloader.DoFieldNameChecker;
import com.taobao.common.category.dataloader.impl.DataLoaderValidCheckerImpl;
import com.taobao.common.category.dataloader.impl.DoFieldNameCheckerImpl;
import com.taobao.common.category.remote.DataLoaderMessage;
import com.taobao.common.category.remote.DoBeanListMessage;
import com.taobao.common.category.remote.IPushable;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Turns pushed table rows into DO beans.
 */
public class DOJavaBeansUtil {
	static Log log = LogFactory.getLog(DOJavaBeansUtil.class);

	private static final DoFieldNameChecker FIELD_NAME_CHECKER = new DoFieldNameCheckerImpl();

	private static final DataLoaderValidChecker VALID_CHECKER = new DataLoaderValidCheckerImpl();

	/**
	 * Unzips the pushable: a DataLoaderMessage is converted, a DoBeanListMessage gives its own
	 * beans, anything else null.
	 */
	public static Map<String, Map<String, Object>> convertBoValueToDoList(IPushable pushable, boolean isSetField,
			boolean isNeedValidCheck) {
		Object objectPushData = ByteZipUtil.convertIPushableToObject(pushable);
		if (objectPushData instanceof DataLoaderMessage) {
			return convertBoValueToDoList((DataLoaderMessage) objectPushData, isSetField, isNeedValidCheck);
		} else if (objectPushData instanceof DoBeanListMessage) {
			return ((DoBeanListMessage) objectPushData).getDoNameToDoBeanListMap();
		}
		return null;
	}

	/**
	 * For each DO of the message: doName to (primary key value to bean). Each column goes to the
	 * field TableFiledToDOMap maps it to, else to the field named like the column without case and
	 * underscores. isSetField sets fields directly, else through their setters. With
	 * isNeedValidCheck, rows DataLoaderValidCheckerImpl finds deleted are left out. A DO class
	 * that can't be loaded is left out.
	 */
	public static Map<String, Map<String, Object>> convertBoValueToDoList(DataLoaderMessage message, boolean isSetField,
			boolean isNeedValidCheck) {
		Map<String, Map<String, Object>> doNameToDoMap = new LinkedHashMap<String, Map<String, Object>>();
		for (DataLoaderMessage.DataLoaderMessageDO messageDO : message.getDoToTableInfoMap().values()) {
			String doName = messageDO.getDoName();
			Class<?> doClass;
			try {
				doClass = Class.forName(doName);
			} catch (ClassNotFoundException e) {
				log.error("DO class not found: " + doName, e);
				continue;
			}
			String[] columns = messageDO.getFieldNames();
			Map<String, Object> pkToBean = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, String[]> row : messageDO.getPkValToRowValues().entrySet()) {
				if (isNeedValidCheck && !VALID_CHECKER.isValid(doName, columns, row.getValue())) {
					continue;
				}
				try {
					Object bean = doClass.newInstance();
					for (int i = 0; i < columns.length && i < row.getValue().length; i++) {
						Field field = findField(bean, doName, columns[i]);
						if (field != null) {
							setValue(field, row.getValue()[i], bean, isSetField);
						}
					}
					pkToBean.put(row.getKey(), bean);
				} catch (Exception e) {
					log.error("convert row error, doName = " + doName + ", pk = " + row.getKey(), e);
				}
			}
			doNameToDoMap.put(doName, pkToBean);
		}
		return doNameToDoMap;
	}

	private static Field findField(Object bean, String doName, String column) {
		String fieldName = FIELD_NAME_CHECKER.getDoFieldName(doName, column);
		if (fieldName != null) {
			return BeanPackUtil.getField(bean, fieldName);
		}
		String plain = column.trim().replace("_", "");
		for (Field field : BeanPackUtil.getItemsBeanFieldList(bean)) {
			if (field.getName().equalsIgnoreCase(plain)) {
				return field;
			}
		}
		return null;
	}

	private static void setValue(Field field, String value, Object bean, boolean isSetField) throws IllegalAccessException {
		if (field.getType() == Date.class) {
			Date date = value == null ? null : CalendarUtil.toDate(value.trim(), "yyyy-MM-dd HH:mm:ss");
			if (date != null) {
				field.setAccessible(true);
				field.set(bean, date);
			}
		} else if (BeanPackUtil.isValueFitField(field, value, false)) {
			if (isSetField) {
				BeanPackUtil.setBasicValue(field, value, bean, field.getType());
			} else {
				BeanPackUtil.setBasicValueBySetterMethod(field, value, bean, field.getType());
			}
		}
	}
}
