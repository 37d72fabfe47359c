/*
 * Sample class whose single method ignores its argument and returns a fixed string.
 */
package com.taobao.common.sentinel.hsf.sample;

public class Apple {
    public String test(String aaa) {
        return "sentinel-hsf";
    }
}
