/*
 * Bundles what one check needs: the request string wrapped as SphRequest, the called method
 * wrapped as SphResource, and the check type. HsfSphManager.executePool looks one up by type and
 * hands it to that pool's isPassed.
 */
package com.taobao.common.sentinel.hsf.domain;

public class SphParameter {
    
    private SphRequest request;

    private SphResource resource;

    private SphTypeEnum sphEnum;
    
    public SphParameter(SphRequest request, SphResource resource, SphTypeEnum sphEnum){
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
