/*
 * Compares with String.compareToIgnoreCase, so "Abc" and "abc" are equal and share one sorted key.
 */
package com.taobao.common.category.util;

import java.util.Comparator;

/**
 * 忽略大小写的String比较器，可用于TreeSet、TreeMap的构造参数。
 */
public class StringComparatorNoCareCase implements Comparator<String> {
    
    /**
     * 忽略String大小写比较.
     */
    @Override
    public int compare(String o1, String o2) {
        return o1.compareToIgnoreCase(o2);
    }
}
