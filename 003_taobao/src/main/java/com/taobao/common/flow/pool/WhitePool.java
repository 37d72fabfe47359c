/*
 * Lets through only listed requests for listed resources, and counts and logs the rest. isPassed
 * checks only whether keys are present in sphMap, so the Sph limits play no part, and blocked
 * requests are tallied per resource and request in blockMap. Nothing is ever acquired, so release
 * does nothing.
 */
package com.taobao.common.flow.pool;

import com.taobao.common.flow.domain.Sph;
import com.taobao.common.flow.domain.SphParameter;
import com.taobao.common.flow.domain.SphRequest;
import com.taobao.common.flow.domain.SphResource;
import com.taobao.common.flow.domain.SphStatusEnum;
import com.taobao.common.flow.domain.SphTypeEnum;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 白名单容器
 */
public class WhitePool extends BasePool {

    /**
     * Block counts since this pool was built; a load that rebuilds this type creates a new pool,
     * so the counts start again at zero.
     */
    private Map<SphResource, Map<SphRequest, AtomicInteger>> blockMap = new ConcurrentHashMap<SphResource, Map<SphRequest, AtomicInteger>>();

    /**
     * 白名单容器
     *
     * @param jsonStr  限流配置
     * @param typeEnum 限流类型定义
     */
    public WhitePool(String jsonStr, SphTypeEnum typeEnum, List<String> group) {
        super(jsonStr, typeEnum, group);
    }

    /*
     * @see
     * com.taobao.common.flow.pool.BasePool#isPassed(com.taobao.common.flow.domain
     * .SphParameter)
     */
    @Override
    public SphStatusEnum isPassed(SphParameter parameter) {
        SphResource resource = parameter.getResource();
        SphRequest request = parameter.getRequest();
        if (isPassed(sphMap.get(resource), request)) {
            return SphStatusEnum.PASSED;
        }
        writeForLog(parameter, resource, request);
        return SphStatusEnum.BLOCKED;
    }

    /**
     * 不在名单中，返回false
     */
    private boolean isPassed(Map<SphRequest, Sph> reqMap, SphRequest request) {

        // A resource with no list is open to every request; once a resource is listed, only its
        // named requests pass.
        if (reqMap == null) {
            return true;
        }

        if (reqMap.containsKey(request)) {
            return true;
        }

        return false;
    }

    private void writeForLog(SphParameter parameter, SphResource resource, SphRequest request) {

        Map<SphRequest, AtomicInteger> blockResource = blockMap.get(resource);
        if (blockResource == null) {
            // Calling putIfAbsent and then get makes concurrent first blocks share one inner map
            // and one counter, so no increments are lost.
            blockMap.putIfAbsent(resource, new ConcurrentHashMap<SphRequest, AtomicInteger>());
            blockResource = blockMap.get(resource);
        }
        AtomicInteger blockCount = blockResource.get(request);
        if (blockCount == null) {
            blockResource.putIfAbsent(request, new AtomicInteger(0));
            blockCount = blockResource.get(request);
        }
        blockCount.incrementAndGet();
        log.warn(String.format("blocked@WhitePool:sphType=%s;request=%s;ip=%s;resource=%s", parameter.getSphEnum(),
                parameter.getRequest(), parameter.getRequest().getIp(), resource.toString()));

    }

    /**
     * isPassed never returns RELEASED, so DefaultSphManager.entry never calls this.
     */
    @Override
    public void release() {
    }

    public Map<SphResource, Map<SphRequest, AtomicInteger>> getBlockMap() {
        return blockMap;
    }

}
