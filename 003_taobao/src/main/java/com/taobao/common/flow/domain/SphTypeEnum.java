/*
 * Lists the ten rule kinds, covering white lists, black lists, flow limits and QPS limits at
 * interface, app, custom and dependency level. Each carries a string key and an index from 1 to
 * 10.
 */
package com.taobao.common.flow.domain;

/**
 * sentinel资源类型
 */
public enum SphTypeEnum {
    /**
     * 接口白名单
     */
    INTERFACE_WHITE("white_list_interface", 1),
    /**
     * 自定义白名单
     */
    DIY_WHITE("white_list_customer", 2),
    /**
     * 应用黑名单
     */
    APP_BLACK("black_list_app", 3),
    /**
     * 接口黑名单
     */
    INTERFACE_BLACK("black_list_interface", 4),
    /**
     * 自定义黑名单
     */
    DIY_BLACK("black_list_customer", 5),
    /**
     * 应用级别的限流
     */
    APP_FLOW("flow_control_app", 6),
    /**
     * 接口级别的限流
     */
    INTERFACE_FLOW("flow_control_interface", 7),
    /**
     * 应用qps
     */
    QPS_APP("qps_app", 8),
    /**
     * 接口级别qps
     */
    QPS_INTERFACE("qps_interface", 9),
    /**
     * 依赖关系限流
     */
    DEPENDY_FLOW("flow_control_dependency", 10);

    /**
     * SphController builds a map from this string back to the constant and uses it to read the
     * poolName parameter, so each type string must stay unique.
     */
    private final String type;
    private final int index;
    SphTypeEnum(String type, int index) {
        this.type = type;
        this.index = index;
    }

    public String getType() {
        return type;
    }
    public int getIndex() {
        return index;
    }
}
