package com.taobao.common.flow.domain;

import java.util.Map;

/**
 * sentinel计算接口
 */
public interface SphCall {
    /**
     * 获取参数集合<br>
     * <pre>
     * 例:
     * return Paramater.instanceIF(request, ip);
     * return Paramater.instanceDF(request);
     * return Paramater.instanceAF(ip);
     *
     * return Paramater.instanceIB(request, ip);
     * return Paramater.instanceDiyB(request, ip);
     * return Paramater.instanceAB(ip);
     *
     * return Paramater.instanceIW(request, ip);
     * return Paramater.instanceDiyW(request, ip);
     *
     * return Paramater.instanceQI(request, ip);
     * return Paramater.instanceQA(ip);
     * </pre>
     *
     * @return 参数集合
     */
    Map<SphTypeEnum, Paramater> getParamater();

    /**
     * sentinel计算
     *
     * @return
     * @throws Throwable
     */
    Object execute() throws Throwable;

    /**
     * Holds what one rule check needs: resource, request and how to convert them. Objects are made
     * only through the static factories.
     */
    public static class Paramater {
        private Object resource;
        private Object request;
        SphConvertEnum convertEnum;
        /**
         * request is taken as a String but stored as Object, so getRequest() returns Object.
         */
        private Paramater(Object resource, String request, SphConvertEnum convertEnum) {
            this.resource = resource;
            this.request = request;
            this.convertEnum = convertEnum;
        }

        public Object getResource() {
            return resource;
        }
        public Object getRequest() {
            return request;
        }
        public SphConvertEnum getConvertEnum() {
            return convertEnum;
        }

        /**
         * 获取接口限流
         *
         * @param resource 接口名称
         * @param request  请求标示
         * @return
         */
        public static Paramater instanceIF(Object resource, String request) {
            // instanceIF, instanceIB, instanceDiyB and instanceQI all build the same value: the
            // caller's resource and request with CONVERT. Only the SphTypeEnum key in the map
            // tells them apart.
            return new Paramater(resource, request, SphConvertEnum.CONVERT);
        }

        /**
         * 获取依赖限流(请求为本地, 不做转换)
         *
         * @param resource 模块名称
         * @return
         */
        public static Paramater instanceDF(Object resource) {
            // Uses SphReqEnum.LOCAL ("local", no colon) as the request, and NO_CONVERT. This is
            // the only factory that skips conversion.
            return new Paramater(resource, SphReqEnum.LOCAL.getType(), SphConvertEnum.NO_CONVERT);
        }

        /**
         * 根据应用获取限流标示
         *
         * @param request 请求应用名称
         * @return
         */
        public static Paramater instanceAF(String request) {
            // Uses SphResEnum.LOCAL ("local:") as the resource. instanceAB and instanceQA do the
            // same.
            return new Paramater(SphResEnum.LOCAL.getType(), request, SphConvertEnum.CONVERT);
        }

        /**
         * 获取接口限流
         *
         * @param resource 接口名称
         * @param request  请求方标示
         * @return
         */
        public static Paramater instanceIB(Object resource, String request) {
            return new Paramater(resource, request, SphConvertEnum.CONVERT);
        }

        /**
         * 获取自定义限流
         *
         * @param resource 模块名称
         * @param request  请求方标示
         * @return
         */
        public static Paramater instanceDiyB(Object resource, String request) {
            return new Paramater(resource, request, SphConvertEnum.CONVERT);
        }

        /**
         * 根据应用名称获取限流标示
         *
         * @param request 请求应用名称
         * @return
         */
        public static Paramater instanceAB(String request) {
            return new Paramater(SphResEnum.LOCAL.getType(), request, SphConvertEnum.CONVERT);
        }

        /**
         * 获取接口降级标示
         *
         * @param resource 被降级方法
         * @param request  请求方名称
         * @return
         */
        public static Paramater instanceIW(Object resource, String request) {
            // instanceIW and instanceDiyW are the only factories that ask for
            // CONVERT_AND_ROLLBACK.
            return new Paramater(resource, request, SphConvertEnum.CONVERT_AND_ROLLBACK);
        }

        public static Paramater instanceDiyW(Object resource, String request) {
            return new Paramater(resource, request, SphConvertEnum.CONVERT_AND_ROLLBACK);
        }

        /**
         * 根据应用名称获取qps最大值
         *
         * @param request 请求应用名称
         * @return
         */
        public static Paramater instanceQA(String request) {
            return new Paramater(SphResEnum.LOCAL.getType(), request, SphConvertEnum.CONVERT);
        }

        /**
         * 根据接口名称获取qps最大值
         *
         * @param resource 接口名称
         * @param request  请求
         * @return
         */
        public static Paramater instanceQI(Object resource, String request) {
            return new Paramater(resource, request, SphConvertEnum.CONVERT);
        }
    }
}
