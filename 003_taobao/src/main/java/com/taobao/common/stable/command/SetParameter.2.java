package com.taobao.common.stable.command;

/**
 * Mutable holder: each field can be replaced through its setter after construction.
 */
public class SetParameter {

    private String key;

    private String valve;

    private int value;

    /**
     * Arguments go in order key, valve, value; nothing is checked, so null strings are stored as
     * given.
     */
    public SetParameter(String key, String valve, int value) {
        super();
        this.key = key;
        this.value = value;
        this.valve = valve;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValve() {
        return valve;
    }

    public void setValve(String valve) {
        this.valve = valve;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
