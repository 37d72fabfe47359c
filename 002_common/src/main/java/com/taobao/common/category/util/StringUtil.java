package com.taobao.common.category.util;

import org.apache.commons.lang.StringUtils;

public class StringUtil {

	/**
	 * Digits only; "" counts as numeric, so callers check the length first.
	 */
	public static boolean isNumeric(String s) {
		return StringUtils.isNumeric(s);
	}

	/**
	 * Splits on the separator keeping empty tokens: "x--app" gives "x", "", "app".
	 */
	public static String[] splitThinkAboutBlank(String s, char separator) {
		return StringUtils.splitPreserveAllTokens(s, separator);
	}
}
