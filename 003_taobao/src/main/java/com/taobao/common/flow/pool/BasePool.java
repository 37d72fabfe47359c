/*
 * Holds one check type's limits as resource → request → Sph, parsed from JSON shaped like
 * {resource: {request: threshold}}, and links to the next pool in the chain. Subclasses decide in
 * isPassed whether a request may go on, and undo any acquisition in release. DefaultSphManager
 * builds a fresh pool for each type on every load and chains the pools through setNext.
 */
package com.taobao.common.flow.pool;

import com.taobao.common.flow.domain.Sph;
import com.taobao.common.flow.domain.SphConstants;
import com.taobao.common.flow.domain.SphParameter;
import com.taobao.common.flow.domain.SphRequest;
import com.taobao.common.flow.domain.SphResource;
import com.taobao.common.flow.domain.SphStatusEnum;
import com.taobao.common.flow.domain.SphTypeEnum;
import com.taobao.common.flow.util.SphResourceUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 容器抽象类
 */
public abstract class BasePool {

    SphTypeEnum typeEnum;

    /**
     * Next pool in the check chain; null marks the tail.
     */
    private BasePool next;

    protected Logger log = Logger.getLogger(BasePool.class);

    protected Map<SphResource, Map<SphRequest, Sph>> sphMap = new ConcurrentHashMap<SphResource, Map<SphRequest, Sph>>();

    public BasePool(String jsonStr, SphTypeEnum typeEnum, List<String> group) {
        this.typeEnum = typeEnum;
        JSONObject resJsonObject = JSONObject.fromObject(jsonStr);
        Iterator<String> iterator = resJsonObject.keys();
        while (iterator.hasNext()) {
            String resName = iterator.next();
            // Resources that SphResourceUtil rejects for this group come back as null and are
            // skipped along with their requests.
            SphResource resource = SphResourceUtil.createResource(resName, group);
            if (resource == null) {
                continue;
            }
            Map<SphRequest, Sph> reqSphMap = new ConcurrentHashMap<SphRequest, Sph>();
            sphMap.put(resource, reqSphMap);
            String reqNames = resJsonObject.getString(resName);
            JSONObject reqJsonObject = JSONObject.fromObject(reqNames);
            Iterator<String> reqIterator = reqJsonObject.keys();
            while (reqIterator.hasNext()) {
                String reqName = reqIterator.next();
                // Thresholds go through Integer.valueOf, so a non-numeric value throws out of the
                // constructor and initPool drops the whole pool.
                String threshold = reqJsonObject.getString(reqName);
                // QPS types leave the first Sph limit unbounded and scale the threshold by the
                // count period, so threshold 50 with QPS_PERIOD_CURRENT 10 gives Sph(MAX_VALUE,
                // 500). Other types put the threshold in the first limit, which FlowPool logs as
                // the count valve.
                if (typeEnum == SphTypeEnum.QPS_INTERFACE || typeEnum == SphTypeEnum.QPS_APP) {
                    //内部用作统计
                    reqSphMap.put(new SphRequest(reqName),
                            new Sph(Integer.MAX_VALUE, Integer.valueOf(threshold) * SphConstants.QPS_PERIOD_CURRENT));
                    continue;

                }
                reqSphMap.put(new SphRequest(reqName), new Sph(Integer.valueOf(threshold), Integer.MAX_VALUE));
            }

        }

    }

    public Map<SphRequest, Sph> getReqMap(String resName) {
        // Resolves the name through SphResourceUtil, and returns null if the name is unknown there
        // or if the resource is not configured in this pool.
        SphResource resource = SphResourceUtil.queryResource(resName);
        if (resource != null) {

            Map<SphRequest, Sph> reqSphMap = sphMap.get(resource);

            return reqSphMap;
        }

        return null;
    }

    /**
     * 请求是否允许主要处理
     *
     * @param parameters 参数
     * @return SphStatusEnum
     */
    public abstract SphStatusEnum isPassed(SphParameter parameters);

    /**
     * 请求结束释放资源
     */
    public abstract void release();

    public SphTypeEnum getTypeEnum() {
        return typeEnum;
    }

    public BasePool getNext() {
        return next;
    }

    public boolean hasNext() {
        return this.next != null;
    }

    public void setNext(BasePool next) {
        this.next = next;
    }

    public Map<SphResource, Map<SphRequest, Sph>> getSphMap() {
        return sphMap;
    }
}
