/*
 * Plain mutable holder that groups an SphRequest, an SphResource and an SphTypeEnum, with a getter
 * and setter for each. It defines no equals or hashCode, so two holders with the same values stay
 * distinct as map keys and compare by identity.
 */
package com.taobao.common.flow.domain;

/**
 * sentinel参数类,由于ConcurrentMap的key不能为null,故增加此中间类来过渡
 */
public class SphParameter {
    private SphRequest request;
    private SphResource resource;
    private SphTypeEnum sphEnum;
    public SphParameter(SphRequest request, SphResource resource, SphTypeEnum sphEnum) {
        this.request = request;
        this.resource = resource;
        this.sphEnum = sphEnum;
    }

    public SphTypeEnum getSphEnum() {
        return sphEnum;
    }
    public void setSphEnum(SphTypeEnum sphEnum) {
        this.sphEnum = sphEnum;
    }

    public SphResource getResource() {
        return resource;
    }
    public void setResource(SphResource resource) {
        this.resource = resource;
    }
    public SphRequest getRequest() {
        return request;
    }
    public void setRequest(SphRequest request) {
        this.request = request;
    }
}
