/*
 * Holds one row of price bounds for a category, auction type and stuff type, with two flags saying
 * whether the low bound and the high bound are switched on. The flags are stored as ints but read
 * back only as booleans. Callers set them with the raw value through setLowStatus and
 * setHighStatus, and test them with isLowStatus and isHighStatus.
 */
package com.taobao.common.category.dal.dataobject;

import java.io.Serializable;

public class AuctionCategoryPriceLimitDO implements Serializable{

    private static final long serialVersionUID = 8629375748883746129L;

    private int id;
    private Long categoryId;
    private double lowPrice; //用于判断水货乱价的最低价
    private double highPrice; //用于判断有保修乱价的最高价
    private String auctionType;
    private Integer stuffType;
    /**
     * Only the value 1 makes isLowStatus or isHighStatus return true; 0, 2 or any other number
     * reads as false.
     */
    private int lowStatus;
    private int highStatus;
    
    
    
    
    public String getAuctionType() {
        return auctionType;
    }
    public void setAuctionType(String auctionType) {
        this.auctionType = auctionType;
    }
    public Long getCategoryId() {
        return categoryId;
    }
    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }
    public double getHighPrice() {
        return highPrice;
    }
    public void setHighPrice(double highPrice) {
        this.highPrice = highPrice;
    }
    public void setHighStatus(int highStatus) {
        this.highStatus = highStatus;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public double getLowPrice() {
        return lowPrice;
    }
    public void setLowPrice(double lowPrice) {
        this.lowPrice = lowPrice;
    }
    public void setLowStatus(int lowStatus) {
        this.lowStatus = lowStatus;
    }
    public void setStuffType(Integer stuffType) {
        this.stuffType = stuffType;
    }
    /**
     * No getter returns the raw int, so a value such as 2 cannot be told apart from 0 once stored.
     */
    public boolean isLowStatus() {
        return lowStatus==1;
    }
    public boolean isHighStatus() {
        return highStatus==1;
    }
    public Integer getStuffType() {
        return stuffType;
    }
    
}
