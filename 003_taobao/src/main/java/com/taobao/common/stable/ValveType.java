/*
 * Maps fixed integer codes to valve kinds. getValveType scans every constant in turn and returns
 * null for a code no constant carries, such as 1.
 */
package com.taobao.common.stable;

public enum ValveType {

    COUNT_VALVE_TYPE(0), COUNT_AND_AVGELAPSED_VALVE_TYPE(2), SWITCH_TYPE(3);

    private final int type;

    public int getIntValue() {
        return this.type;
    }

    public static ValveType getValveType(int ivalveType) {
        ValveType vts[] = values();
        for (ValveType vt : vts) {
            if (vt.getIntValue() == ivalveType) {
                return vt;
            }
        }
        return null;
    }

    private ValveType(int type) {
        this.type = type;
    }

}
