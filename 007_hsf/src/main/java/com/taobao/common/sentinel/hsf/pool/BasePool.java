/*
 * Abstract base for pools that check calls against rules read from a JSON string shaped
 * {resource:{request:threshold}}. The constructor resolves each resource name to an SphResource
 * and skips names that resolve to null. For each resource it stores one Sph per request in a
 * nested map that subclasses read in isPassed. Subclasses decide pass or block in isPassed and
 * undo any per-call state in release, and pools can be linked into a chain through next.
 */
package com.taobao.common.sentinel.hsf.pool;

import com.alibaba.fastjson.JSONObject;
import com.taobao.common.sentinel.hsf.domain.Sph;
import com.taobao.common.sentinel.hsf.domain.SphConstants;
import com.taobao.common.sentinel.hsf.domain.SphParameter;
import com.taobao.common.sentinel.hsf.domain.SphRequest;
import com.taobao.common.sentinel.hsf.domain.SphResource;
import com.taobao.common.sentinel.hsf.domain.SphStatusEnum;
import com.taobao.common.sentinel.hsf.domain.SphTypeEnum;
import com.taobao.common.sentinel.hsf.util.SphResourceUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 池子的基类：流控池、白名单池等
 */
public abstract class BasePool {

    /**
     * 容器类型
     */
    SphTypeEnum typeEnum;

    private BasePool next;

    protected Logger log = Logger.getLogger(BasePool.class);

    /**
     * Maps each resource to a map of request to Sph; the constructor fills it, and getSphMap and
     * getReqMap hand out the live maps.
     */
    protected Map<SphResource, Map<SphRequest, Sph>> sphMap = new ConcurrentHashMap<SphResource, Map<SphRequest, Sph>>();


    /**
     * 配置格式：{资源名称:{请求名称:阈值}}
     */
    public BasePool(String jsonStr, SphTypeEnum typeEnum, List<String> group) {
        this.typeEnum = typeEnum;
        JSONObject resJsonObject = JSONObject.parseObject(jsonStr);
        Iterator<String> iterator = resJsonObject.keySet().iterator();
        // 遍历资源
        while (iterator.hasNext()) {
            // 资源名称

            String resName = iterator.next();
            SphResource resource = SphResourceUtil.createResource(resName, group);
            if (resource == null) { // 不做监控
                continue;
            }
            Map<SphRequest, Sph> reqSphMap = new ConcurrentHashMap<SphRequest, Sph>();
            // The inner map is registered before it is filled. Every threshold must parse as an
            // integer, or Integer.valueOf in generateSph throws NumberFormatException and
            // construction fails.
            sphMap.put(resource, reqSphMap);

            String reqNames = resJsonObject.getString(resName);
            JSONObject reqJsonObject = JSONObject.parseObject(reqNames);

            Iterator<String> reqIterator = reqJsonObject.keySet().iterator();
            // 遍历请求
            while (reqIterator.hasNext()) {
                // 请求名称
                String reqName = reqIterator.next();
                // 阈值
                String threshold = reqJsonObject.getString(reqName);
                // 生成Sph
                reqSphMap.put(new SphRequest(reqName), generateSph(typeEnum, threshold));
            }
        }
    }

    /**
     * 资源下的请求列表
     */
    public Map<SphRequest, Sph> getReqMap(String resName) {
        // Looks the resource up with queryResource rather than creating it, and returns null both
        // for an unknown name and for a resource with no rules in this pool.
        SphResource resource = SphResourceUtil.queryResource(resName);
        if (resource != null) {
            Map<SphRequest, Sph> reqSphMap = sphMap.get(resource);
            return reqSphMap;
        }
        return null;
    }

    public abstract SphStatusEnum isPassed(SphParameter parameter);

    public abstract void release();

    public SphTypeEnum getTypeEnum() {
        return typeEnum;
    }

    public BasePool getNext() {
        return next;
    }

    public boolean hasNext() {
        return next != null;
    }

    /**
     * hasNext is false while next is null, which marks the end of the chain.
     */
    public void setNext(BasePool next) {
        this.next = next;
    }

    public Map<SphResource, Map<SphRequest, Sph>> getSphMap() {
        return sphMap;
    }

    /**
     * For the two QPS types the first Sph argument is Integer.MAX_VALUE and the second is the
     * threshold times QPS_PERIOD_CURRENT, so "50" gives 50 * QPS_PERIOD_CURRENT. For every other
     * type the parsed threshold goes first and the second argument is Integer.MAX_VALUE.
     */
    private Sph generateSph(SphTypeEnum typeEnum, String threshold) {
        // qps计算
        if (typeEnum == SphTypeEnum.APP_FLOW_CONTROL_QPS || typeEnum == SphTypeEnum.FLOW_CONTROL_QPS) {
            // 根据秒级qps计算duration时间内的qps
            return new Sph(Integer.MAX_VALUE, Integer.valueOf(threshold) * SphConstants.QPS_PERIOD_CURRENT);
        }
        return new Sph(Integer.valueOf(threshold), Integer.MAX_VALUE);
    }
}
