package com.taobao.common.searchengine;

import java.io.Serializable;

/**
 * This key is for recommending word
 */

public class RelationKey implements Serializable {
    private static final long serialVersionUID = 0L;

    private String level;
    private int rank;
    private int catId;
    private String word;

    /**
     * @return the catId
     */
    public int getCatId() {
        return catId;
    }

    /**
     * @param catId the catId to set
     */
    public void setCatId(int catId) {
        this.catId = catId;
    }

    /**
     * @return the level
     */
    public String getLevel() {
        return level;
    }

    /**
     * @param level the level to set
     */
    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * @return the word
     */
    public String getWord() {
        return word;
    }

    /**
     * @param word the word to set
     */
    public void setWord(String word) {
        this.word = word;
    }

    /**
     * @return the rank
     */
    public int getRank() {
        return rank;
    }

    /**
     * @param rank the rank to set
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * parse the String and get the keys
     * 
     * @param str
     */
    public void setString(String str) {
        // Expects "level;rank;catId;word". With fewer than four parts nothing changes, parts after
        // the fourth are ignored, and null input throws. split drops trailing empty parts, so
        // "a;1;2;" is ignored.
        String[] arr = str.split(";");
        if (arr.length < 4) return;
        this.level = arr[0];
        // A non-numeric rank or catId becomes 0.
        this.rank = NumberUtil.getInt(arr[1]);
        this.catId = NumberUtil.getInt(arr[2]);
        this.word = arr[3];
    }

    /**
     * Produces the form setString reads, but a word containing ';' won't read back whole, and a
     * null level or word prints as "null".
     */
    public String toString() {
        return this.level + ";" + this.rank + ";" + catId + ";" + this.word;
    }
}
