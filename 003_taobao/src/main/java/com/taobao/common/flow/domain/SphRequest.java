/*
 * Wraps a request object together with an ip string. Equality and hashing depend on the request
 * object alone, so the wrapper can serve as a hash map key.
 */
package com.taobao.common.flow.domain;

/**
 * sentinel请求
 */
public class SphRequest {
    private Object request;
    private String ip;

    /**
     * The one-argument form delegates to the two-argument form with an empty ip.
     */
    public SphRequest(Object request) {
        this(request, "");
    }

    public SphRequest(Object request, String ip) {
        this.request = request;
        this.ip = ip;
    }

    @Override
    public boolean equals(Object object) {
        // Two wrappers whose requests are both null compare equal. A null-request wrapper equals
        // nothing else.
        if (this.request == null) {
            if (object instanceof SphRequest && ((SphRequest) object).getRequest() == null) {
                return true;
            } else {
                return false;
            }
        }
        if (object == null) {
            return false;
        }
        if (object instanceof SphRequest) {
            SphRequest sphRequest = (SphRequest) object;
            return this.request.equals(sphRequest.getRequest());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the request only, which matches equals. Wrappers that differ only in ip compare
        // equal and share a hash.
        return this.request.hashCode();
    }

    public Object getRequest() {
        return request;
    }

    public void setRequest(Object request) {
        this.request = request;
    }

    @Override
    public String toString() {
        return this.request.toString();
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
