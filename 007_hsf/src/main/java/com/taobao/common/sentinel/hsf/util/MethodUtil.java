/*
 * Caches reflective lookups. getInterfaceMethod maps an implementation method to the matching
 * method of an interface its declaring class implements directly. getResourceName turns the Method
 * inside an SphResource into a short label, such as Apple.test(String), used in block logs and
 * summary keys.
 */
package com.taobao.common.sentinel.hsf.util;

import com.taobao.common.sentinel.hsf.domain.SphConstants;
import com.taobao.common.sentinel.hsf.domain.SphResource;
import org.apache.commons.lang.StringUtils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 方法缓存
 */
public class MethodUtil {
    private static Map<SphResource, String> resourceNameMap = new ConcurrentHashMap<SphResource, String>();
    private static Map<Method, Method> methodMap = new ConcurrentHashMap<Method, Method>();

    /**
     * 获取接口的方法（要保证method一定要在实现类中）
     */
    public static Method getInterfaceMethod(Method impMethod) {
        if (impMethod == null) {
            return null;
        }
        Method method = methodMap.get(impMethod);
        if (method != null) { // 如果已经获取过，就不再处理
            return method;
        }

        // 获取接口
        Class<?>[] interfaces = impMethod.getDeclaringClass().getInterfaces();
        // Every directly implemented interface is tried. One without the method throws and is
        // skipped, and when several match, the last one wins.
        for (Class<?> inter : interfaces) {
            try {
                method = inter.getMethod(impMethod.getName(), impMethod.getParameterTypes());
            } catch (Exception e) {
                // ignore
            }
        }

        // Only a found interface method is cached. Without a match the implementation method
        // itself is returned, and the lookup repeats on the next call.
        if (method != null) {
            methodMap.put(impMethod, method);
        } else {
            method = impMethod;
        }

        return method;
    }

    /**
     * 获取资源名称
     */
    public static String getResourceName(SphResource sphResource) {
        String simpleResourceName = resourceNameMap.get(sphResource);
        // Blank names are never cached, and a resource whose Method is null yields an empty
        // string.
        if (StringUtils.isNotBlank(simpleResourceName)) {
            return simpleResourceName;
        }
        simpleResourceName = "";
        Method resource = sphResource.getResource();
        if (resource == null) {
            return simpleResourceName;
        }
        simpleResourceName = getShortName(resource.toString());
        if (StringUtils.isNotBlank(simpleResourceName)) {
            resourceNameMap.put(sphResource, simpleResourceName);
        }
        return simpleResourceName;
    }

    /**
     * Only a split into exactly two parts is shortened; otherwise the full text is returned. The
     * prefix keeps its last two dot-separated segments, and the suffix, which must contain ')', is
     * cut at its last ')'. So prefix ...sample.Apple.test with suffix java.lang.String) gives
     * Apple.test(String), and any text from the suffix's last '|' onward is appended.
     */
    private static String getShortName(String resourceName) {
        String[] parts = resourceName.split(SphConstants.LEFT_BRACKETS_SP);
        if (parts.length == 2) {
            String prefix = parts[0];
            String suffix = parts[1];
            String interfaceName = prefix.substring(prefix.lastIndexOf(".",
                prefix.lastIndexOf(".") - 1) + 1, prefix.length());
            String paramClass = getShortNameFromMethodParamClass(suffix.substring(0, suffix.lastIndexOf(")")));

            String params = "";
            if (suffix.contains("|")) {
                params = suffix.substring(suffix.lastIndexOf("|"), suffix.length());
            }
            return interfaceName + paramClass + params;
        }
        return resourceName;
    }

    /**
     * Keeps the text after the last dot of each parameter, so java.lang.String and int become
     * (String,int), and an empty list gives ().
     */
    private static String getShortNameFromMethodParamClass(String params) {
        StringBuilder sb = new StringBuilder();
        String[] pars = null;
        if (params.contains(",")) {
            pars = params.split(SphConstants.PARAMETERS_SP);
        } else {
            pars = new String[]{params};
        }

        for (int i = 0; i < pars.length; i++) {
            sb.append(pars[i].substring(pars[i].lastIndexOf(".") + 1, pars[i].length()));
            if (i < pars.length - 1) {
                sb.append(",");
            }
        }
        return "(" + sb.append(")").toString();
    }
}
