/*
 * Converts any object to String, long, int or boolean through its String.valueOf text. It falls
 * back to a default when the value is null, empty or cannot be parsed.
 */
package com.taobao.common.category.util;

public class Convert {
	public static final long DEFAULT_LONG_VALUE_ZERO = 0L;
	public static final int DEFAULT_INT_VALUE_ZERO = 0;

	/**
	 * A null object returns sReturn unchanged, and sReturn may itself be null.
	 */
	public static String asString(Object obj, String sReturn) {
		if (obj != null) {
			sReturn = String.valueOf(obj);
		}
		return sReturn;
	}

	public static String asString(Object obj) {
		return asString(obj, "");
	} 
	
	// Long convert
	public static long asLong(Object obj) {
		return asLong(obj, DEFAULT_LONG_VALUE_ZERO);
	}

	/**
	 * The text must pass StringUtil.isNumeric before it is parsed. If the parse still throws, for
	 * example on a number beyond the long range, the default is kept.
	 */
	public static long asLong(Object obj, long defaultLongValue) {
		long lReturn = defaultLongValue;

		String s = asString(obj);

		if (s.length() > 0 && StringUtil.isNumeric(s)) {
			try {
				lReturn = Long.parseLong(s);
			} catch (Exception e) {}
		}

		return lReturn;
	} 



	// Int convert
	public static int asInt(Object obj) {
		return asInt(obj, DEFAULT_INT_VALUE_ZERO);
	}

	public static int asInt(Object obj, int defaultIntValue) {
		int iReturn = defaultIntValue;

		String s = asString(obj);
		if (s.length() > 0 && StringUtil.isNumeric(s)) {
			try {
				iReturn = Integer.parseInt(s);
			} catch (Exception e) {}
		}

		return iReturn;
	}

	/**
	 * Only the text "true", in any letter case, gives true. Null, empty or any other text gives
	 * false.
	 */
	public static boolean asBoolean(Object obj) {
		boolean bReturn = Boolean.FALSE;

		String s = asString(obj);
		if (s.length() > 0) {
			try {
				bReturn = Boolean.parseBoolean(s);
			} catch (Exception e) {}
		}

		return bReturn;
	}
}
