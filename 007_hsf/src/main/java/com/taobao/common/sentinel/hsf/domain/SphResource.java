/*
 * Wraps a reflected Method so it can be compared and hashed as a resource key, passing equals,
 * hashCode and toString through to the Method.
 */
package com.taobao.common.sentinel.hsf.domain;

import java.lang.reflect.Method;

public class SphResource {
    
    private final Method resource;
    
    public SphResource(Method resource){
        this.resource = resource;
    }
    
    @Override
    public boolean equals(Object object) {
        if(this == object){
            return true;
        }
        if (!(object instanceof SphResource)){
            return false;
        }
        
        SphResource sphResource = (SphResource)object;
        
        return this.resource == null ? sphResource.getResource()==null : this.resource.equals(sphResource.getResource());
        
    }
    
    /**
     * Needs a non-null method, though equals handles a null one; wrappers of equal Method objects
     * get the same hash.
     */
    @Override
    public int hashCode() {
        return resource.hashCode();
    }
    
    public Method getResource() {
        return resource;
    }

    @Override
    public String toString() {
        return resource.toString();
    }
}
