/*
 * The key, category and kind are set through setters. The synonym and relation lists start empty
 * and grow only through the add methods. Their getters return the lists themselves, so changes
 * made by a caller show in this object.
 */
package com.taobao.common.searchengine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The special key (attribute word) of a query: the word, its category and kind, its synonyms and
 * related words.
 */
public class SpecialKeySR implements Serializable {
    private static final long serialVersionUID = 0L;
    private String key;
    private int catId;
    private int kind;
    /**
     * Duplicates are kept, because add never checks what is already in the list.
     */
    private List<String> synonyms = new ArrayList<String>();
    private List<RelationKey> relationKeys = new ArrayList<RelationKey>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public List<String> getSynonyms() {
        return synonyms;
    }

    public void addSynonym(String synonym) {
        this.synonyms.add(synonym);
    }

    public List<RelationKey> getRelationKeys() {
        return relationKeys;
    }

    public void addRelationKey(RelationKey relationKey) {
        this.relationKeys.add(relationKey);
    }
}
