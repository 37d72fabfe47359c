/*
 * Names resource kinds; METHOD carries the prefix "method:" that getType returns.
 */
package com.taobao.common.sentinel.hsf.domain;

public enum  SphResEnum {
    METHOD("method:");
    
    private final String type;
    
    SphResEnum(String type){
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
