package com.alibaba.common.lang;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the maker's string helpers: the calls the parts make, handed on to commons-lang.
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isBlank(String str) {
        return StringUtils.isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return StringUtils.isNotBlank(str);
    }

    public static boolean contains(String str, String searchStr) {
        return StringUtils.contains(str, searchStr);
    }
}
