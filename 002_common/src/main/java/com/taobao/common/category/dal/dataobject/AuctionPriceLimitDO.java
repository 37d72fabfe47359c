/*
 * Describes a price band for one property value within a category. Each row is keyed by category,
 * property id and value id, and carries a lower and an upper price, a standard price, a publish
 * type and a status. Every field is a nullable wrapper, so a field left unset stays null and
 * prints as null in toString. Nothing in the class checks that startPrice is below endPrice or
 * that status holds one of its two documented values.
 */
package com.taobao.common.category.dal.dataobject;

import java.io.Serializable;

/** 
 * 关键属性限制表
 * 
 * @explain 记录拍卖品某类目下所限制的关键属性
 * 
 */
public class AuctionPriceLimitDO implements Serializable {
    private static final long serialVersionUID = -805125423440376958L;
    /**
     * categoryId is a String here, while other records in this package hold a category id as Long
     * or int, so callers moving between them must parse or format it.
     */
    private String categoryId; //拍卖品类目
    private Integer propertyId; //拍卖品属性ID
    private Integer valueId; //拍卖品属性值ID
    private Integer propertyType; //属性的发布类型（create_auction,repost）
    /**
     * These are Integer objects: comparing two of them with == compares references, and unboxing a
     * null one into an int throws NullPointerException.
     */
    private Integer startPrice; //属性值价格的下界（包含本身）
    /**
     * Taken with startPrice by the stated rule, a band with start 100 and end 200 covers prices
     * 100 through 199. The comparison itself is left to callers.
     */
    private Integer endPrice; //属性值价格的上界（不包含本身）
    private Integer standardPrice; //属性的标准价格，用来反向设置类目通用属性的价格
    private Integer status; //状态（0:有效,1:删除）
    
    
    public String getCategoryId() {
        return categoryId;
    }
    
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
    
    public Integer getEndPrice() {
        return endPrice;
    }
    
    public void setEndPrice(Integer endPrice) {
        this.endPrice = endPrice;
    }
    
    
    public Integer getPropertyId() {
        return propertyId;
    }
    
    public void setPropertyId(Integer propertyId) {
        this.propertyId = propertyId;
    }
    
    public Integer getStartPrice() {
        return startPrice;
    }
    
    public void setStartPrice(Integer startPrice) {
        this.startPrice = startPrice;
    }
    
    public Integer getValueId() {
        return valueId;
    }
    
    public void setValueId(Integer valueId) {
        this.valueId = valueId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Integer propertyType) {
        this.propertyType = propertyType;
    }

    public Integer getStandardPrice() {
        return standardPrice;
    }

    public void setStandardPrice(Integer standardPrice) {
        this.standardPrice = standardPrice;
    }

    @Override
    public String toString() {
        // Prints fields in declaration order as name=value pairs inside brackets, e.g.
        // [categoryId=50012, propertyId=null, ...].
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("categoryId").append("=").append(getCategoryId());
        sb.append(", ");
        sb.append("propertyId").append("=").append(getPropertyId());
        sb.append(", ");
        sb.append("valueId").append("=").append(getValueId());
        sb.append(", ");
        sb.append("propertyType").append("=").append(getPropertyType());
        sb.append(", ");
        sb.append("startPrice").append("=").append(getStartPrice());
        sb.append(", ");
        sb.append("endPrice").append("=").append(getEndPrice());
        sb.append(", ");
        sb.append("standardPrice").append("=").append(getStandardPrice());
        sb.append(", ");
        sb.append("status").append("=").append(getStatus());
        sb.append("]");
        return sb.toString();
    }
}
