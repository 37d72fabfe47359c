/*
 * Pool check result: BLOCKED refuses the call; RELEASED makes the manager call the pool's release.
 */
package com.taobao.common.sentinel.hsf.domain;

public enum SphStatusEnum {
    PASSED(0),
    RELEASED(1),
    BLOCKED(2);
    
    private final int status;

    SphStatusEnum(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
