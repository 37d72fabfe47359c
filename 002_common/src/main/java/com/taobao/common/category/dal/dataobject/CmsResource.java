package com.taobao.common.category.dal.dataobject;

/**
 * Read-only view of named content with its owner's type and id.
 */
public interface CmsResource {
    
    public String getName();
    
    public String getContent();
    
    public int getOwnerType();

    public long getOwnerId();
}
