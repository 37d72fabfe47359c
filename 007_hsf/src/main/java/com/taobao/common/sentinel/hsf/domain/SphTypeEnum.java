/*
 * Names the six kinds of rule the sentinel checks. Each kind holds a string key and an integer
 * position, both fixed when the constant is built.
 */
package com.taobao.common.sentinel.hsf.domain;

/**
 * sentinel资源类型：type是配置中的段名和日志中的池名，index决定检查顺序（名单，再按调用方限流，最后整机限流）
 */
public enum SphTypeEnum {
    /**
     * 白名单
     */
    WHITE_LIST("white_list", 1),
    /**
     * 黑名单
     */
    BLACK_LIST("black_list", 2),
    /**
     * 调用方线程数限流
     */
    APP_FLOW_CONTROL_THREAD("app_flow_control_thread", 3),
    /**
     * 调用方qps限流
     */
    APP_FLOW_CONTROL_QPS("app_flow_control_qps", 4),
    /**
     * 整机线程数限流
     */
    FLOW_CONTROL_THREAD("flow_control_thread", 5),
    /**
     * 整机qps限流
     */
    FLOW_CONTROL_QPS("flow_control_qps", 6);

    private final String type;
    /**
     * Runs from 1 to 6 in declaration order, with no gaps or repeats, so sorting by it matches the
     * enum's own order.
     */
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
