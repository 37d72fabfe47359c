package com.taobao.common.nbeanutils;

import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Stand-in for the bean-copier library's copier: copies a map of property names to values into a
 * bean through commons-beanutils, which converts the types.
 */
public class NbeanMapCopier {

    public void copy(Map<String, ?> from, Object to) {
        try {
            BeanUtils.populate(to, from);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot copy " + from + " into " + to, e);
        }
    }
}
