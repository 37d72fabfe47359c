package com.taobao.common.sentinel.hsf.util;

/**
 * 应用名称，即规则在配置中心的dataId
 */
public class AppNameUtils {

    /**
     * JVM system property holding the application's name.
     */
    public static final String APP_NAME_PROPERTY = "project.name";

    /**
     * The application's name, or null when the property isn't set.
     */
    public static String getAppName() {
        return System.getProperty(APP_NAME_PROPERTY);
    }
}
