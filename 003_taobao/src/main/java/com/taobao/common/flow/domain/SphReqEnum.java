/*
 * Single-value enum. SphCall.Paramater.instanceDF passes its LOCAL string, "local", as the
 * request.
 */
package com.taobao.common.flow.domain;

/**
 * sentinel请求转换枚举
 */
public enum SphReqEnum {
    /**
     * 本地执行
     */
    LOCAL("local");

    private final String type;
    SphReqEnum(String type) {
        this.type = type;
    }
    public String getType() {
        return type;
    }

}
