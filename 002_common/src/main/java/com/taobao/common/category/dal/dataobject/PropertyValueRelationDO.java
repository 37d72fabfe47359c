/*
 * Records that one value of a property within a category affects a value of another property,
 * together with a status number. Each id can be read through two getter names, one ending in Id
 * and one in ID. Both return the same field, and only the ID forms have setters.
 */
package com.taobao.common.category.dal.dataobject;

import java.io.Serializable;

public class PropertyValueRelationDO implements Serializable {
    
    private static final long serialVersionUID = -9096127145433218223L;
    private long categoryID;
    private long propertyID;
    private long valueID;
    private long affectPropertyID;
    private long affectValueID;
    /**
     * This class gives no meaning to status values; as an int it reads 0 when never set.
     */
    private int status;
    
    /**
     * getCategoryId and getCategoryID return the same field. Tools that find properties by getter
     * name therefore see both categoryId and categoryID, and the Id form is read-only because it
     * has no matching setter.
     */
    public long getCategoryId() {
        return categoryID;
    }
    
    public long getPropertyId() {
        return propertyID;
    }
    
    public long getValueId() {
        return valueID;
    }
    
    /**
     * An affect pair is stored as two independent longs. Nothing here requires both to be set
     * together, and an unset one reads as 0.
     */
    public long getAffectPropertyId() {
        return affectPropertyID;
    }
    
    public long getAffectValueId() {
        return affectValueID;
    }
    
    public long getCategoryID() {
        return categoryID;
    }
    
    public void setCategoryID(long categoryID) {
        this.categoryID = categoryID;
    }
    
    public long getPropertyID() {
        return propertyID;
    }
    
    public void setPropertyID(long propertyID) {
        this.propertyID = propertyID;
    }
    
    public long getValueID() {
        return valueID;
    }
    
    public void setValueID(long valueID) {
        this.valueID = valueID;
    }
    
    public long getAffectPropertyID() {
        return affectPropertyID;
    }
    
    public void setAffectPropertyID(long affectPropertyID) {
        this.affectPropertyID = affectPropertyID;
    }
    
    public long getAffectValueID() {
        return affectValueID;
    }
    
    public void setAffectValueID(long affectValueID) {
        this.affectValueID = affectValueID;
    }
    
    public int getStatus() {
        return status;
    }
    
    public void setStatus(int status) {
        this.status = status;
    }
    
    @Override
    public String toString() {
        // Labels use the ID spelling, e.g. [categoryID=5, propertyID=20, valueID=3,
        // affectPropertyID=21, affectValueID=7, status=0].
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("categoryID").append("=").append(getCategoryID());
        sb.append(", ");
        sb.append("propertyID").append("=").append(getPropertyID());
        sb.append(", ");
        sb.append("valueID").append("=").append(getValueID());
        sb.append(", ");
        sb.append("affectPropertyID").append("=").append(getAffectPropertyID());
        sb.append(", ");
        sb.append("affectValueID").append("=").append(getAffectValueID());
        sb.append(", ");
        sb.append("status").append("=").append(getStatus());
        sb.append("]");
        return sb.toString();
    }
    
}
