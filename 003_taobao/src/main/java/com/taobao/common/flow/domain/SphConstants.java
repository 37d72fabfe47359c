/*
 * Holds shared constants for flow control: the request parameter names SphController reads (type,
 * poolName, queryQpsCount, key, interface), the resName key it fills into its argument map, JSON
 * and config keys, separators for splitting resource names, and QPS time-slice settings.
 */
package com.taobao.common.flow.domain;

public class SphConstants {
    public static final String DIAMOND_GROUP = "sentinel";
    public static final int DIAMOND_TIMEOUT = 2000;

    /**
     * One day in milliseconds: 24 * 60 * 60 = 86,400, then times 1000L gives 86,400,000. The L
     * makes that last multiplication long.
     */
    public static final long PERIOD_DAY = 24 * 60 * 60 * 1000L;
    /**
     * 默认qps时间片数
     */
    public static final int QPS_PERIOD_DEFAULT = 10;
    /**
     * 当前qps时间片数
     */
    public static int QPS_PERIOD_CURRENT = 0;

    /**
     * diamond中ips的基准应用名
     */
    public static final String JSON_IPS = "ips";
    /**
     * diamond中group序列
     */
    public static final String JSON_GROUP = "groups";

    public static final String QPS_PERIOD = "qpsPeriod";

    /**
     * sentinel poolName键常量值
     */
    public static final String POOL_NAME = "poolName";
    /**
     * sentinel resName键常量值
     */
    public static final String RES_NAME = "resName";
    /**
     * sentinel reqName键常量值
     */
    public static final String REQ_NAME = "reqName";
    /**
     * sentinel*QPS类型,查询键
     */
    public static final String PARAM_QPSCOUNT = "queryQpsCount";
    /**
     * 页面查询类型
     */
    public static final String TYPE = "type";
    /**
     * Values of the type parameter. SphController prints query output for TYPE_QUERY and result
     * output for TYPE_RESULT. It logs an error for any other value, TYPE_CLEAR included.
     */
    public static final String TYPE_QUERY = "query";
    public static final String TYPE_RESULT = "result";
    public static final String TYPE_CLEAR = "clear";
    /**
     * 自定义key值
     */
    public static final String DIY_KEY = "key";
    /** dubbo interface */
    public static final String INTERFACE_NAME = "interface";
    /**
     * resName分隔符
     */
    public static final String PROTOCOL_SP = "//";
    /**
     * 协议分隔符
     */
    public static final String PROTOCOL_GROUP = ":";
    /**
     * ip, 白名单
     */
    public static final String GROUP_SP = ",";
    /**
     * diamond json解析时用到, 类与方法分隔符
     */
    public static final String CLASS_METHOD_SP = ":";
    /**
     * dubbo resName方法参数分割符
     */
    public static final String LEFT_BRACKETS_SP = "\\(";
    /**
     * dubbo resName参数分割符
     */
    public static final String PARAMETERS_SP = ",";

}
