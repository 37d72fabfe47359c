/*
 * Reads and writes one named property on either a Map or a JavaBean, finding getters and setters
 * through java.beans introspection. Values to be set arrive as strings, and cast converts each one
 * to the setter's single parameter type before the call. Every failure, including a property with
 * no usable accessor, is rethrown as a generic Exception whose cause carries the detail.
 */
package com.taobao.common.stable;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Try to load Bean's property Utils & Value Utils
 * 
 */
public class BeanUtils {

    @SuppressWarnings("unchecked")
    public static Object getBeanValue(String name, Object target) throws Exception {
        try {
            // A Map target uses the name directly as a key, so a missing key yields null rather
            // than an error.
            if (target instanceof Map) {
                Map map = (Map) target;
                return map.get(name);
            }
            BeanInfo bean = Introspector.getBeanInfo(target.getClass());
            PropertyDescriptor[] pds = bean.getPropertyDescriptors();
            for (PropertyDescriptor pd : pds) {
                // The first descriptor with a matching name and a getter wins; a match without a
                // read method falls through to the not-found exception.
                if (name.equals(pd.getName())) {
                    Method method = pd.getReadMethod();
                    if (method != null) {
                        Object value = method.invoke(target);
                        return value;
                    }
                }
            }
            // Caught just below and wrapped again, so callers find this message as the cause.
            throw new Exception("Can't found read method for " + name + " in target object:" + target);
        } catch (Exception e) {
            throw new Exception("Get Bean value Error!", e);
        }
    }

    @SuppressWarnings("unchecked")
    public static void setBeanValue(String name, Object target, String value) throws Exception {
        try {
            if (target instanceof Map) {
                Map<String, String> map = (Map) target;
                map.put(name, value);
                return;
            }

            BeanInfo bean = Introspector.getBeanInfo(target.getClass());
            PropertyDescriptor[] pds = bean.getPropertyDescriptors();
            Object obj = null;
            for (PropertyDescriptor pd : pds) {
                if (name.equals(pd.getName())) {
                    Method method = pd.getWriteMethod();
                    if (method != null) {
                        Class[] aClz = method.getParameterTypes();
                        // A setter with any other parameter count is skipped without error:
                        // control reaches the return below and nothing is set.
                        if (aClz.length == 1) {
                            Class c = aClz[0];
                            // Null bypasses cast; for a primitive parameter the invoke fails and
                            // surfaces as the wrapped error.
                            if (value == null) {
                                method.invoke(target, value);
                                return;
                            }
                            obj = cast(value, c);
                            method.invoke(target, obj);
                        }
                        return;
                    }
                }
            }
            throw new Exception("Can't found write method for " + name + " in target object:" + target);
        } catch (Exception e) {
            throw new Exception("Set Bean value Error!", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object cast(String s, Class clz) throws Exception {
        // True for String and also for its supertypes such as Object or CharSequence, which
        // receive the raw string; empty strings are allowed only on this branch.
        if (clz.isAssignableFrom(String.class)) {
            return s;
        } else {
            if (s == null || s.length() <= 0) {
                throw new Exception("Set value error for input is null!");
            }
            // For primitives only the exact type matches; e.g. "42" with an int setter becomes
            // Integer 42, which invoke unboxes.
            if (clz.isAssignableFrom(int.class) || clz.isAssignableFrom(Integer.class)) {
                return Integer.parseInt(s);
            } else if (clz.isAssignableFrom(float.class) || clz.isAssignableFrom(Float.class)) {
                return Float.parseFloat(s);
            } else if (clz.isAssignableFrom(double.class) || clz.isAssignableFrom(Double.class)) {
                return Double.parseDouble(s);
            } else if (clz.isAssignableFrom(long.class) || clz.isAssignableFrom(Long.class)) {
                return Long.parseLong(s);
            } else if (clz.isAssignableFrom(short.class) || clz.isAssignableFrom(Short.class)) {
                return Short.parseShort(s);
            } else if (clz.isAssignableFrom(boolean.class) || clz.isAssignableFrom(Boolean.class)) {
                // Case-insensitive check, so "TRUE" is accepted but "yes" is rejected instead of
                // quietly becoming false.
                if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
                    return Boolean.parseBoolean(s);
                } else {
                    throw new Exception("boolean must be true or false!");
                }
            } else if (clz.isAssignableFrom(byte.class) || clz.isAssignableFrom(Byte.class)) {
                return Byte.parseByte(s);
            } else if (clz.isAssignableFrom(char.class) || clz.isAssignableFrom(Character.class)) {
                // Only the first character is kept, so "abc" sets 'a'.
                return s.charAt(0);
            } else {
                // Any other parameter type, such as an enum or a date, is rejected.
                throw new Exception("UnSupport Type,param must be primitive or String ");
            }
        }
    }
}
