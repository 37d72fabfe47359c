/*
 * Prefix strings for resource names, each ending in a colon. SphCall.Paramater and SphController
 * use LOCAL.getType(), "local:", as the resource name for app-level rules.
 */
package com.taobao.common.flow.domain;

/**
 * sentinel resource枚举值
 */
public enum SphResEnum {
    /**
     * 方法
     */
    METHOD("method:"),
    /**
     * DS
     */
    DS("ds:"),
    /**
     * module名称
     */
    MODULE("module:"),
    /**
     * 本地方法
     */
    LOCAL("local:"),
    /**
     * 自定义
     */
    DIY("diy:");

    private final String type;
    SphResEnum(String type) {
        this.type = type;
    }
    public String getType() {
        return type;
    }

}
