package com.taobao.common.searchengine;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The Echo Keys ResultSet
 */

public class EchoKeySR implements Serializable {
    private static final long serialVersionUID = 0L;
    private int doEchoKey;
    private String echoKey;
    /**
     * Keyed by word, so adding the same word again replaces its earlier count.
     */
    private Map<String, Integer> combResultMap = new HashMap<String, Integer>();

    /**
     * Returns the live map, not a copy; changes made through it change this result set.
     */
    public Map getCombResultMap() {
        return combResultMap;
    }

    public void addCombResult(String word, int count) {
        this.combResultMap.put(word, new Integer(count));
    }

    /**
     * @return the doEchoKey
     */
    public int getDoEchoKey() {
        return doEchoKey;
    }

    /**
     * @param doEchoKey the doEchoKey to set
     */
    public void setDoEchoKey(int doEchoKey) {
        this.doEchoKey = doEchoKey;
    }

    /**
     * @return the echoKey
     */
    public String getEchoKey() {
        return echoKey;
    }

    /**
     * @param echoKey the echoKey to set
     */
    public void setEchoKey(String echoKey) {
        this.echoKey = echoKey;
    }
}
