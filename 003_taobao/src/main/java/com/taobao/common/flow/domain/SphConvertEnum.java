/*
 * Enumerates the three conversion modes that each SphCall.Paramater carries, with an int code from
 * 1 to 3 exposed by getType.
 */
package com.taobao.common.flow.domain;

/**
 * sentinel转换枚举
 */
public enum SphConvertEnum {
    /**
     * 需要转换
     */
    CONVERT(1),
    /**
     * 不需要转换
     */
    NO_CONVERT(2),
    /**
     * 需要转换并接口降级
     */
    CONVERT_AND_ROLLBACK(3);

    private final int type;
    SphConvertEnum(int type) {
        this.type = type;
    }
    public int getType() {
        return type;
    }
}
