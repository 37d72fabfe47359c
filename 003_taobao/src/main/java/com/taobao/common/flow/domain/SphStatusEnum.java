/*
 * Three states, PASSED, RELEASED and BLOCKED, each tied to an int code from 0 to 2.
 */
package com.taobao.common.flow.domain;

/**
 * sentinel状态机枚举
 */
public enum SphStatusEnum {
    PASSED(0), RELEASED(1), BLOCKED(2);
    private final int status;
    SphStatusEnum(int status) {
        this.status = status;
    }
    public int getStatus() {
        return status;
    }
}
