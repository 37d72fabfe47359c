/*
 * Carries one keyword record: its id, a numeric word type, the category text it belongs to, the
 * keyword with an alias, an English key and an alphabet string, a sort position and a sub-category
 * string. It is a plain mutable bean with no checks. toString gives a bracketed name=value list
 * for logging.
 */
package com.taobao.common.category.dal.dataobject;

import java.io.Serializable;

public class AuctionKeywordDO implements Serializable {
    private static final long serialVersionUID = 4408139493570087650L;
    private int id;
    /**
     * wordtype and ordering are ints, so they default to 0 when never set, and an unset value
     * cannot be told apart from a stored 0.
     */
    private int wordtype;
    private String category;
    private String keyword;
    private String alias;
    private String englishkey;
    private String alphabet;
    /**
     * Nothing in this class sorts by ordering; it only holds the number that callers stored.
     */
    private int ordering;
    private String subCat;
    
    public int getId() {
        return id;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public int getWordtype() {
        return wordtype;
    }
    
    public void setWordtype(int wordtype) {
        this.wordtype = wordtype;
    }
    
    public String getCategory() {
        return category;
    }
    
    public void setCategory(String category) {
        this.category = category;
    }
    
    public String getKeyword() {
        return keyword;
    }
    
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    
    public String getAlias() {
        return alias;
    }
    
    public void setAlias(String alias) {
        this.alias = alias;
    }
    
    public String getEnglishkey() {
        return englishkey;
    }
    
    public void setEnglishkey(String englishkey) {
        this.englishkey = englishkey;
    }
    
    public String getAlphabet() {
        return alphabet;
    }
    
    public void setAlphabet(String alphabet) {
        this.alphabet = alphabet;
    }
    
    public int getOrdering() {
        return ordering;
    }
    
    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }
    
    
    public String getSubCat() {
        return subCat;
    }
    
    public void setSubCat(String subCat) {
        this.subCat = subCat;
    }
    
    @Override
    public String toString() {
        // Fields are printed in a fixed order and null strings print as null, e.g. [id=3,
        // wordType=0, category=null, keyword=abc, ...].
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("id").append("=").append(getId());
        sb.append(", ");
        // The label is spelled wordType while the field and its accessors use wordtype, so
        // anything that reads this text must expect the label's spelling.
        sb.append("wordType").append("=").append(getWordtype());
        sb.append(", ");
        sb.append("category").append("=").append(getCategory());
        sb.append(", ");
        sb.append("keyword").append("=").append(getKeyword());
        sb.append(", ");
        sb.append("alias").append("=").append(getAlias());
        sb.append(", ");
        sb.append("englishkey").append("=").append(getEnglishkey());
        sb.append(", ");
        sb.append("alphabet").append("=").append(getAlphabet());
        sb.append(", ");
        sb.append("ordering").append("=").append(getOrdering());
        sb.append(", ");
        sb.append("subCat").append("=").append(getSubCat());
        sb.append("]");
        return sb.toString();
    }
}
