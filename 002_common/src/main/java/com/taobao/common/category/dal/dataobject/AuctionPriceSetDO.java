/*
 * Holds the price-check switches for one fixed-price category: an overall price switch, a
 * maximum-price switch and a minimum-price switch, each using 1 for on and 2 for off. It also
 * holds an automatic delisting time value.
 */
package com.taobao.common.category.dal.dataobject;

import java.io.Serializable;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

public class AuctionPriceSetDO implements Serializable {
    
    private static final long serialVersionUID = 8137955709304053752L;
    
    private String categoryId; // 一口价拍卖品类目
    private Integer maxPriceStatus;//拍卖品价格不能大于类目属性价格上限状态（1:开启，2:关闭）
    /**
     * Only this switch has a starting value. A new object therefore has the minimum-price check at
     * 1 while the other switches stay null until set.
     */
    private Integer minPriceStatus=1;//拍卖品价格不能小于类目属性价格下限状态（1:开启，2:关闭）
    private Integer status;//拍卖品价格状态（1:开启，2:关闭）
    private Integer autounder; // 自动下架时间
    
    public String getCategoryId() {
        return categoryId;
    }
    
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
    
    public Integer getStatus() {
        return status;
    }
    
    public void setStatus(Integer status) {
        this.status = status;
    }
    
    public Integer getMaxPriceStatus() {
        return maxPriceStatus;
    }

    public void setMaxPriceStatus(Integer maxPriceStatus) {
        this.maxPriceStatus = maxPriceStatus;
    }

    public Integer getMinPriceStatus() {
        return minPriceStatus;
    }

    public void setMinPriceStatus(Integer minPriceStatus) {
        this.minPriceStatus = minPriceStatus;
    }

    public Integer getAutounder() {
        return autounder;
    }

    public void setAutounder(Integer autounder) {
        this.autounder = autounder;
    }

    @Override
    public String toString() {
        // Output comes from commons-lang reflection and lists the class name, identity hash and
        // every field, so new fields appear without editing this method.
        return ReflectionToStringBuilder.toString(this);
    }
}
