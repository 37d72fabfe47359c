/*
 * Reflection helpers that fill bean fields from strings. clzzMap maps each primitive and wrapper
 * type to a case number that selects the parse used both by setBasicValue, which writes the field
 * directly, and by setBasicValueBySetterMethod, which calls the matching setter. isValueFitField
 * checks in advance whether a string parses for a field's type, and the lookup helpers find
 * declared fields and methods by name.
 */
package com.taobao.common.category.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BeanPackUtil {
	static Log log = LogFactory.getLog(BeanPackUtil.class);
	/**
	 * String is put twice, so its final index is 16, which no switch case names; strings therefore
	 * take the default branch and are assigned unchanged.
	 */
	private static Map<Class<?>, Integer> clzzMap = new HashMap<Class<?>, Integer>();

	static {
		clzzMap.put(int.class, 1);
		clzzMap.put(Integer.class, 2);
		clzzMap.put(long.class, 3);
		clzzMap.put(Long.class, 4);
		clzzMap.put(float.class, 5);
		clzzMap.put(Float.class, 6);
		clzzMap.put(double.class, 7);
		clzzMap.put(Double.class, 8);
		clzzMap.put(short.class, 9);
		clzzMap.put(Short.class, 10);
		clzzMap.put(boolean.class, 11);
		clzzMap.put(Boolean.class, 12);
		clzzMap.put(byte.class, 13);
		clzzMap.put(Byte.class, 14);
		clzzMap.put(String.class, 15);
		clzzMap.put(String.class, 16);
	}

	public static List<Field> getItemsBeanFieldList(Object obj) {
		// getDeclaredFields covers only fields declared on the object's own class, not inherited
		// ones, and Arrays.asList gives a fixed-size list.
		List<Field> fieldList = Arrays.asList(obj.getClass().getDeclaredFields());
		return fieldList;
	}

	public static Field getField(Object obj, String fieldName) {
		Field field = null;
		try {
			// Lookup failures are swallowed, so a missing or inaccessible field yields null and
			// callers must check for it.
			field = obj.getClass().getDeclaredField(fieldName);
		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		}
		return field;
	}
	
	public static Method getMethod(Object obj, String methodName) {
		Method method = null;
		try {
			// Only a no-argument method declared on the object's own class is found; anything else
			// gives null.
			method = obj.getClass().getDeclaredMethod(methodName);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}
		return method;
	}

	public static boolean isBasicField(Field field) {
		// Every type in clzzMap counts, including String and the wrappers; any other type gives
		// false.
		Integer clzzIndex = clzzMap.get(field.getType());
		if (null != clzzIndex && clzzIndex > 0)
			return true;
		return false;
	}
	
	/**
	 * Keeps the first letter lower case when the second is upper case: "name" gives "setName",
	 * "xValue" gives "setxValue", "URL" gives "setURL". An empty property throws
	 * StringIndexOutOfBoundsException at charAt(0).
	 */
	public static String getSetterMethodName(String property) {
		StringBuilder sb = new StringBuilder();
	     sb.append(property);
	    if (Character.isLowerCase(sb.charAt(0)) &&
	        (sb.length() == 1 || (!Character.isUpperCase(sb.charAt(1)))))
	    {
	        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
	    }

	    // insert setter method name with "set"
	    sb.insert(0, "set");

	    return sb.toString();
	}

	/**
	 * clazz, not the field's declared type, picks the conversion; a null value leaves the field
	 * unchanged, values are trimmed so " 42 " sets 42, and unparsable numbers throw
	 * NumberFormatException to the caller.
	 */
	public static void setBasicValue(Field field, String value, Object bean,
			Class<?> clazz) throws NumberFormatException,
			IllegalArgumentException, IllegalAccessException {
		if (value == null)
			return;
		Integer clzzIndex = clzzMap.get(clazz);
		if (clzzIndex == null)
			clzzIndex = 0;
		// Lets private fields of the bean be written.
		field.setAccessible(true);
		switch (clzzIndex) {
		case 1:
			field.setInt(bean, Integer.parseInt(value.trim()));
			break;
		case 2:
			field.set(bean, Integer.valueOf(value.trim()));
			break;
		case 3:
			field.setLong(bean, Long.parseLong(value.trim()));
			break;
		case 4:
			field.set(bean, Long.valueOf(value.trim()));
			break;
		case 5:
			field.setFloat(bean, Float.parseFloat(value.trim()));
			break;
		case 6:
			field.set(bean, Float.valueOf(value.trim()));
			break;
		case 7:
			field.setDouble(bean, Double.parseDouble(value.trim()));
			break;
		case 8:
			field.set(bean, Double.valueOf(value.trim()));
			break;
		case 9:
			field.setShort(bean, Short.parseShort(value.trim()));
			break;
		case 10:
			field.set(bean, Short.valueOf(value.trim()));
			break;
		case 11:
			// parseBoolean treats anything but "true" in any case as false, so "yes" sets false;
			// isValueFitField is the stricter check.
			field.setBoolean(bean, Boolean.parseBoolean(value.trim()));
			break;
		case 12:
			field.set(bean, Boolean.valueOf(value.trim()));
			break;
		case 13:
			field.setByte(bean, Byte.parseByte(value.trim()));
			break;
		case 14:
			field.set(bean, Byte.valueOf(value.trim()));
			break;
		default:
			// Unmapped types and String receive the raw untrimmed string; a field type that cannot
			// hold a String makes field.set throw IllegalArgumentException.
			field.set(bean, value);
			break;
		}
	}

	/**
	 * Invoke setter method of field
	 */
	public static void setBasicValueBySetterMethod(Field field, String value, Object bean,
			Class<?> clazz) throws NumberFormatException,
			IllegalArgumentException, IllegalAccessException {
		if (value == null)
			return;
		Integer clzzIndex = clzzMap.get(clazz);
		if (clzzIndex == null)
			clzzIndex = 0;
		
		String methodName = getSetterMethodName(field.getName());
		Method method = null;
		try {
			// The setter must be declared on the bean's own class and take exactly the field's
			// type; if it is absent the method returns without changing anything.
			method = bean.getClass().getDeclaredMethod(methodName, field.getType());
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}
		if (null == method) return;
		Object valueConvert = value;
		
		// Primitive and wrapper cases produce the same boxed value, which reflection unboxes when
		// the setter takes a primitive.
		switch (clzzIndex) {
		case 1:
			valueConvert = Integer.parseInt(value.trim());
			break;
		case 2:
			valueConvert = Integer.parseInt(value.trim());
			break;
		case 3:
			valueConvert = Long.parseLong(value.trim());
			break;
		case 4:
			valueConvert = Long.parseLong(value.trim());
			break;
		case 5:
			valueConvert = Float.parseFloat(value.trim());
			break;
		case 6:
			valueConvert = Float.parseFloat(value.trim());
			break;
		case 7:
			valueConvert = Double.parseDouble(value.trim());
			break;
		case 8:
			valueConvert = Double.parseDouble(value.trim());
			break;
		case 9:
			valueConvert = Short.parseShort(value.trim());
			break;
		case 10:
			valueConvert = Short.parseShort(value.trim());
			break;
		case 11:
			valueConvert = Boolean.parseBoolean(value.trim());
			break;
		case 12:
			valueConvert = Boolean.parseBoolean(value.trim());
			break;
		case 13:
			valueConvert = Byte.parseByte(value.trim());
			break;
		case 14:
			valueConvert = Byte.parseByte(value.trim());
			break;
		default:
			valueConvert = value;
			break;
		}
		try {
			// Any exception from the setter or the invocation is discarded, so a failed set goes
			// unnoticed.
			method.invoke(bean, valueConvert);
		} catch (Exception e) {}
	}

	/**
	 * A null value fits only when isAllowBlank is set; otherwise the trimmed value must parse for
	 * the field's type. String always fits, and types outside the listed ones never do.
	 */
	public static boolean isValueFitField(Field field, String value,
			boolean isAllowBlank) {
		if (value == null) {
			if (isAllowBlank)
				return true;
			else
				return false;
		}
		if (field.getType() == String.class)
			return true;
		if (field.getType() == int.class || field.getType() == Integer.class) {
			try {
				Integer.parseInt(value.trim());
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		if (field.getType() == long.class || field.getType() == Long.class) {
			try {
				Long.parseLong(value.trim());
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		if (field.getType() == float.class || field.getType() == Float.class) {
			try {
				Float.parseFloat(value.trim());
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		if (field.getType() == double.class || field.getType() == Double.class) {
			try {
				Double.parseDouble(value.trim());
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		if (field.getType() == short.class || field.getType() == Short.class) {
			try {
				Short.parseShort(value.trim());
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		if (field.getType() == boolean.class || field.getType() == Boolean.class) {
			// Only "true" or "false" in any case pass, so " TRUE " fits but "1" does not.
			if (value.trim().equalsIgnoreCase("true")
					|| value.trim().equalsIgnoreCase("false"))
				return true;
			else
				return false;
		}
		if (field.getType() == byte.class || field.getType() == Byte.class) {
			try {
				Byte.parseByte(value.trim());
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * get package name of the class which is object belong to
	 * @param obj bean object instance
	 * @return package name
	 */
	public static String getPacketName(Object obj) {
		// java.lang.Object => "java.lang"
		String className = obj.getClass().getName(); 
		int lastDotIndex = className.lastIndexOf("."); 
		// A class in the default package has no dot, so lastIndexOf returns -1 and substring
		// throws StringIndexOutOfBoundsException.
		return className.substring(0, lastDotIndex);
	}
}
