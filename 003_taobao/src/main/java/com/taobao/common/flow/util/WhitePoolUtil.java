/*
 * Handles whitelist pools, whose block counts live in a separate per-resource map of atomic
 * counters that only WhitePool exposes. query lists the request names configured for a resource.
 * getResult reports the requests with a nonzero block count, and clear zeroes every counter. Each
 * method that touches block counts casts the pool to WhitePool, so it must only receive pools of
 * that kind; countQps does nothing, since these pools keep no QPS counter.
 */
package com.taobao.common.flow.util;

import com.taobao.common.flow.domain.Sph;
import com.taobao.common.flow.domain.SphConstants;
import com.taobao.common.flow.domain.SphRequest;
import com.taobao.common.flow.domain.SphResource;
import com.taobao.common.flow.pool.BasePool;
import com.taobao.common.flow.pool.WhitePool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class WhitePoolUtil extends PoolUtil {

	@Override
	public String query(BasePool pool, Map<String, String> argsMap) {
		String reqThresHoldString = "";
		
		List<String> reqList = new ArrayList<String>();// 请求名称
		String resName = argsMap.get(SphConstants.RES_NAME);
		Map<SphRequest, Sph> reqSphMap = pool.getReqMap(resName);
		if(reqSphMap != null) {
			for(SphRequest request : reqSphMap.keySet())
				reqList.add(request.toString());
			// An empty request map gives an empty string rather than an empty JSON array.
			if(!reqList.isEmpty())
				reqThresHoldString = JSONArray.fromObject(reqList).toString();
		}
		return reqThresHoldString;
	}

	@Override
	public String getResult(BasePool pool, Map<String, String> argsMap) {
		String reqCountStr = "";
		
		String resName = argsMap.get(SphConstants.RES_NAME);
		// The block map is keyed by SphResource, so the name is rebuilt into one under this host's
		// groups; if that fails the result is null, not an empty string.
		SphResource resource = SphResourceUtil.queryResource(resName);
		if(resource == null)
			return null;
		Map<SphRequest, AtomicInteger> reqSphMap = ((WhitePool) pool).getBlockMap().get(resource);
		if(reqSphMap != null) {
			Map<String, Integer> reqCountMap = new HashMap<String, Integer>();
			for(SphRequest reqName : reqSphMap.keySet()) {
				AtomicInteger count = reqSphMap.get(reqName);
				// Only counters above zero are reported, so after clear this returns an empty
				// string until a request is blocked again.
				if(count.get() > 0)
					reqCountMap.put(reqName.toString(), count.get());
			}
			if(!reqCountMap.isEmpty())
				reqCountStr = JSONObject.fromObject(reqCountMap).toString();
		}
		return reqCountStr;
	}

	@Override
	public void clear(BasePool pool) {
		Map<SphResource, Map<SphRequest, AtomicInteger>> blockMap = ((WhitePool) pool).getBlockMap();
		for(SphResource resource : blockMap.keySet()) {
			Map<SphRequest, AtomicInteger> reqSphMap = blockMap.get(resource);
			if(reqSphMap == null)
				continue;
			for(SphRequest request : reqSphMap.keySet()) {
				AtomicInteger count = reqSphMap.get(request);
				if(count == null)
					continue;
				// The counters are zeroed in place, so their entries stay in the map and are
				// reused for later counts.
				count.set(0);
			}
		}
		log.warn("clear@WhitePoolUtil:success");
	}

	/**
	 * Intentionally empty, because whitelist pools have no QPS counter to reset.
	 */
	@Override
	public void countQps(BasePool pool) {
		
	}

}
