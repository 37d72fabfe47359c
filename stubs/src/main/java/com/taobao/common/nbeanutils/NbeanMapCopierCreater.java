package com.taobao.common.nbeanutils;

import java.beans.IntrospectionException;
import java.beans.Introspector;

import javassist.CannotCompileException;
import javassist.NotFoundException;

/**
 * Stand-in for the bean-copier library's factory: checks that the class can be introspected and
 * made, then gives a copier for it.
 */
public class NbeanMapCopierCreater {

    public static NbeanMapCopier create(Class<?> clazz) throws IntrospectionException, CannotCompileException,
            NotFoundException, InstantiationException, IllegalAccessException {
        Introspector.getBeanInfo(clazz);
        clazz.newInstance();
        return new NbeanMapCopier();
    }
}
