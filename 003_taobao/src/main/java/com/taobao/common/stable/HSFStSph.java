/*
 * Specializes StSph without adding behavior: each of its three constructors forwards its arguments
 * unchanged to the matching superclass constructor, and the class is final so it cannot be
 * extended further.
 */
package com.taobao.common.stable;

/**
 * HSF可读可写参数
 * 
 */
public final class HSFStSph extends StSph {

    public HSFStSph(String sphName, Object target, String prefix) throws Exception {
        super(sphName, target, prefix);
    }

    public HSFStSph(String sphName, Object target, Object initValue, String prefix, boolean isWritable, String desc)
            throws Exception {
        super(sphName, target, initValue, prefix, isWritable, desc);
    }

    public HSFStSph(String sphName, Object target, String prefix, boolean isWritable, String desc) throws Exception {
        super(sphName, target, prefix, isWritable, desc);
    }

}
