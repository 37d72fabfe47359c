/*
 * Pairs a brand keyword with a mini-site string and keeps creation and modification dates. getKey
 * and getValue are static and return the names of the two paired properties as text, not their
 * values.
 */
package com.taobao.common.category.dal.dataobject;

import java.util.Date;

public class BrandMiniSiteDO {

    private String brandKeyword;

    private String brandMinisite;
    
    /**
     * Both Date fields are held by reference, so changing a Date after passing it in also changes
     * this object.
     */
    private Date creatDate;
    
    private Date modifiedDate;

    public String getBrandKeyword() {
        return brandKeyword;
    }

    public void setBrandKeyword(String brandKeyword) {
        this.brandKeyword = brandKeyword;
    }

    public String getBrandMinisite() {
        return brandMinisite;
    }

    public void setBrandMinisite(String brandMinisite) {
        this.brandMinisite = brandMinisite;
    }
    
    public String toString() {
        // Only the pair is printed, e.g. shoes:site. A side that is missing prints as null, and
        // the dates are left out.
        return brandKeyword + ":" + brandMinisite;
    }
    
    public static final String getKey() {
        return "brandKeyword";
    }
    
    public static final String getValue() {
        return "brandMinisite";
    }
    
    public static void main(String[] args) {
        System.out.println(new Date());
    }

    public Date getCreatDate() {
        return creatDate;
    }

    public void setCreatDate(Date creatDate) {
        this.creatDate = creatDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
    
}
