package com.taobao.common.category.dal.dataobject;

/**
 * Read-only view of a user's role, id, name and site id.
 */
public interface CmsUser {
    
    public String getRole();

    public long getUserId();

    public String getUserName();
    
    public long getSiteId();

}
