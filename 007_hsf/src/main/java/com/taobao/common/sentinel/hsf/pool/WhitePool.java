/*
 * Admits a call only when its resource has no rules in this pool or its request is one of that
 * resource's configured keys; the Sph values built by BasePool are never read here. Each blocked
 * call increments a per-resource, per-request counter in blockMap and adds to the
 * InterceptSummaryUtil summary. Unless detail logging is closed, it also writes a log line.
 */
package com.taobao.common.sentinel.hsf.pool;

import com.taobao.common.sentinel.hsf.domain.Sph;
import com.taobao.common.sentinel.hsf.domain.SphConstants;
import com.taobao.common.sentinel.hsf.domain.SphParameter;
import com.taobao.common.sentinel.hsf.domain.SphRequest;
import com.taobao.common.sentinel.hsf.domain.SphResource;
import com.taobao.common.sentinel.hsf.domain.SphStatusEnum;
import com.taobao.common.sentinel.hsf.domain.SphTypeEnum;
import com.taobao.common.sentinel.hsf.util.InterceptSummaryUtil;
import com.taobao.common.sentinel.hsf.util.MethodUtil;
import com.taobao.common.stable.LogUtil;
import com.taobao.eagleeye.EagleEye;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 白名单池：只允许请求在白名单列表中
 */
public class WhitePool extends BasePool {
    // 被阻断的请求计数
    // 服务名 消费方 请求数
    private Map<SphResource, Map<SphRequest, AtomicInteger>> blockMap = new ConcurrentHashMap<SphResource, Map<SphRequest, AtomicInteger>>();

    public WhitePool(String jsonStr, SphTypeEnum typeEnum, List<String> group) {
        super(jsonStr, typeEnum, group);
    }

    @Override
    public SphStatusEnum isPassed(SphParameter parameter) {
        SphResource resource = parameter.getResource();
        SphRequest request = parameter.getRequest();

        if (isPassed(sphMap.get(resource), request)) {
            return SphStatusEnum.PASSED;
        }
        writeForLog(parameter, resource, request); // 打印一些被阻断状态
        return SphStatusEnum.BLOCKED;
    }

    /**
     * A resource absent from sphMap has no whitelist and passes; membership relies on SphRequest
     * equality.
     */
    private boolean isPassed(Map<SphRequest, Sph> reqMap, SphRequest request) {
        if (reqMap == null) { // 不存在对应的服务方法
            return true;
        }
        if (reqMap.containsKey(request)) { // 相关的服务调用者允许
            return true;
        }
        return false;
    }

    // 打印一下被block的信息
    private void writeForLog(SphParameter parameter, SphResource resource, SphRequest request) {

        Map<SphRequest, AtomicInteger> blockResource = blockMap.get(resource);
        if (blockResource == null) {
            // putIfAbsent followed by get makes concurrent first blocks for the same resource or
            // request share one map and one counter, so no increment is lost.
            blockMap.putIfAbsent(resource, new ConcurrentHashMap<SphRequest, AtomicInteger>());
            blockResource = blockMap.get(resource);
        }
        // 增加某个请求的阻断次数
        AtomicInteger blockCount = blockResource.get(request);
        if (blockCount == null) {
            blockResource.putIfAbsent(request, new AtomicInteger(0));
            blockCount = blockResource.get(request);
        }
        blockCount.incrementAndGet();
        //增加统计信息
        InterceptSummaryUtil.addSphCount(parameter);

        if (!SphConstants.IS_CLOSE_DETAIL_LOG) {
            //构建鹰眼追踪标识
            String eagleyeFlag = EagleEye.getTraceId() + "::" + EagleEye.getRpcId();
            String resourceName = MethodUtil.getResourceName(parameter.getResource());
            // The request object is logged as is. maxCount and maxQpsCount are written as 0
            // because a whitelist has no thresholds.
            LogUtil.info(String.format("blocked@sphType=%s;request=%s;resource=%s;maxCount=%s;maxQpsCount=%s;eagleeyeInfo=%s",
                    parameter.getSphEnum(), parameter.getRequest(), resourceName,
                    0, 0, eagleyeFlag));
        }
    }

    /**
     * Returns the live counter map, not a copy.
     */
    public Map<SphResource, Map<SphRequest, AtomicInteger>> getBlockMap() {
        return blockMap;
    }


    /**
     * isPassed here never returns RELEASED, so there is nothing to undo.
     */
    @Override
    public void release() {
    }
}
