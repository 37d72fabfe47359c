/*
 * Public fixed caps: 10000 for returned results, related words and statistic groups, and 1000 for
 * fields, categories and statistic factors.
 */
package com.taobao.common.searchengine;

public class SearchConstants {
    /**
     * 硬限制了最大返回结果数的大小
     */
    public static final int MAX_RETURN_NUM = 10000;

    /**
     * 硬限制了最大实时字段数字段数
     */
    public static final int MAX_FIELD_NUM = 1000;

    /**
     * 硬限制了最大类目信息数
     */
    public static final int MAX_CAT_NUM = 1000;

    /**
     * 硬限制了最大统计因子数
     */
    public static final int MAX_NUMOFSTATINFOS = 1000;

    /**
     * 根据指定单词推荐相关的关键字/词
     */
    public static final int MAX_RELATION_NUM = 10000;

    /**
     * 硬限制了最大实时统计分组数
     */
    public static final int MAX_NUMOFSTATCOUNT = 10000;
}
