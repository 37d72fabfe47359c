/*
 * Holds settings shared by the HSF flow-control code: the Diamond config group and timeout, the
 * JSON keys read from that config, the separators used to split resource strings, and a few values
 * that change at runtime.
 */
package com.taobao.common.sentinel.hsf.domain;

public class SphConstants {
    public static final String DIAMOND_GROUP = "sentinel_hsf";

    public static final int DIAMOND_TIMEOUT = 5000;

    public static final String LOCAL = "local";
    
    /**
     * Seconds between QPS counting runs; HsfSphManager sets its timer period to this value times
     * 1000, so 1 gives 1000 ms.
     */
    public static int QPS_PERIOD_CURRENT = 1;
    
    /**
     * Volatile, so a change made while a config loads is seen by other threads without locking.
     */
    public static volatile boolean IS_CLOSE_DETAIL_LOG = false;
    /**
     * 组名称分组
     */
    public static final String JSON_GROUP = "groups";

    /**
     * 关闭详细日志开关
     */
    public static final String JSON_CLOSE_DETAIL_LOG = "closeDetailLog";

    /**
     * qps 轮训周期
     */
    public static final String QPS_PERIOD = "qpsPeriod";

    /**
     * 分隔符 协议后分隔符
     */
    public static final String PROTOCOL_SP = "//";

    /**
     * 分隔符 协议与组分隔符
     */
    public static final String PROTOCOL_GROUP = ":";

    /**
     * 分隔符 组后多组间分隔符
     */
    public static final String GROUP_SP = ",";

    /**
     * 分隔符 接口间与方法间分隔符
     */
    public static final String CLASS_METHOD_SP = ":";
    
    /**
     * 左括号切分用正则
     */
    public static final String LEFT_BRACKETS_SP = "\\(";

    /**
     * 分隔符 参数间分隔符
     */
    public static final String PARAMETERS_SP = ",";

    /**
     * 分隔符 方法与参数分隔符， 需要正则
     */
    public static final String METHOD_PARAM_SP = "\\|";

    public static String LINE_SPLIT = "\n";

    static {
        // Uses CRLF when os.name contains "window" in any letter case, and otherwise keeps LF.
        String os = System.getProperty("os.name");
        if (os != null) {
            if (os.toLowerCase().indexOf("window") > -1) {
                LINE_SPLIT = "\r\n";
            }
        }
    }
}
