package com.taobao.common.stable;

import com.taobao.hsf.log.LoggerInit;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;

/**
 * HSF可读可写参数
 * 
 */
public final class HSFStSph extends StSph {

    private static Log LOGGER = LoggerInit.LOGGER;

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

    public AtomicInteger getCountValve() {
        Object value = getValue();
        if (value == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class clazz = value.getClass();
        if (clazz.isAssignableFrom(AtomicInteger.class)) {
            return (AtomicInteger) value;
        } else if (clazz.isAssignableFrom(int.class) || clazz.isAssignableFrom(Integer.class)) {
            return new AtomicInteger((Integer) value);
        } else {
            return new AtomicInteger(0);
        }
    }

    public void setDefaultCountValve(int defaultCountValve) {
        super.setDefaultCountValve(defaultCountValve);
        try {
            execute(String.valueOf(defaultCountValve));
        } catch (Exception e) {
            LOGGER.warn("[StableSwitch] set [" + getName() + "] failed. " + e);
        }
    }

}
