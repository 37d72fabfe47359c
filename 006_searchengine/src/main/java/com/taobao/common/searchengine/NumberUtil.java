/*
 * Parses strings to double, long or int and returns zero for null, empty or unparseable input, so
 * a real "0" cannot be told apart from a failure.
 */
package com.taobao.common.searchengine;

public class NumberUtil {

    public static double getDouble(String string) {
        if (string == null || string.length() == 0) return 0.0D;

        try {
            return Double.parseDouble(string);
        } catch (Exception e) {
            return 0.0D;
        }
    }

    public static long getLong(String string) {
        if (string == null || string.length() == 0) return 0L;

        try {
            return Long.parseLong(string);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Example: both "12x" and an out-of-range "3000000000" give 0.
     */
    public static int getInt(String string) {
        if (string == null || string.length() == 0) return 0;

        try {
            return Integer.parseInt(string);
        } catch (Exception e) {
            return 0;
        }
    }
}
