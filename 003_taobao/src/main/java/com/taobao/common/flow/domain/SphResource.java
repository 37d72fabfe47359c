/*
 * Immutable wrapper around a resource object. It is compared and hashed by that object, so it can
 * serve as a map key.
 */
package com.taobao.common.flow.domain;

/**
 * sentinel资源类
 */
public class SphResource {
    private final Object resource;
    public SphResource(Object resource) {
        this.resource = resource;
    }

    @Override
    public boolean equals(Object object) {
        // A null resource equals only another SphResource whose resource is also null.
        if (resource == null) {
            if (object instanceof SphResource && ((SphResource) object).getResource() == null) {
                return true;
            } else {
                return false;
            }
        }
        if (object == null) {
            return false;
        }
        if (object instanceof SphResource) {
            SphResource sphResource = (SphResource) object;
            return resource.equals(sphResource.getResource());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Delegates to the wrapped object, so resources that are equal under equals also hash
        // alike.
        return resource.hashCode();
    }

    public Object getResource() {
        return resource;
    }

    @Override
    public String toString() {
        return resource.toString();
    }
}
