/*
 * Wraps a request string so it can serve as a value key: two instances are equal when their
 * strings are equal or both null.
 */
package com.taobao.common.sentinel.hsf.domain;

public class SphRequest {
    
    private String request;
    
    public SphRequest(String request){
        this.request = request;
    }
    
    @Override
    public boolean equals(Object object) {
        if(this == object){
            return true;
        }
        if (!(object instanceof SphRequest)){
            return false;
        }
        
        SphRequest sphRequest = (SphRequest)object;
        
        return this.request == null ? sphRequest.getRequest()==null : this.request.equals(sphRequest.getRequest());
        
    }
    
    /**
     * Needs a non-null request, as toString does, while equals accepts null on either side.
     */
    @Override
    public int hashCode() {
        return request.hashCode();
    }
    
    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }
    
    @Override
    public String toString() {
        return request.toString();
    }
}
