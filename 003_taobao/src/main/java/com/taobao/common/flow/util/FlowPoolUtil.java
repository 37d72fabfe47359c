/*
 * Reads and resets the per-request counters that a flow or QPS pool keeps for each resource.
 * getResult and query look up the request map for the resource named in argsMap and turn it into a
 * JSON object keyed by request name. clear and countQps walk every resource and every request and
 * zero counters in place, leaving the maps themselves intact. SphUtil.getPoolUtil creates this
 * class for the flow and QPS pool types and calls clear and countQps through it; BlackPoolUtil
 * reuses everything here except query.
 */
package com.taobao.common.flow.util;

import com.taobao.common.flow.domain.Sph;
import com.taobao.common.flow.domain.SphConstants;
import com.taobao.common.flow.domain.SphRequest;
import com.taobao.common.flow.domain.SphResource;
import com.taobao.common.flow.domain.SphTypeEnum;
import com.taobao.common.flow.pool.BasePool;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

public class FlowPoolUtil extends PoolUtil {

	@Override
	public String getResult(BasePool pool, Map<String, String> argsMap) {
		String reqCountStr = "";
		
		String resName = argsMap.get(SphConstants.RES_NAME);
		Map<SphRequest, Sph> reqSphMap = pool.getReqMap(resName);
		if(reqSphMap != null) {
			Map<String, Integer> reqCountMap = new HashMap<String, Integer>();
			for(SphRequest reqName : reqSphMap.keySet()) {
				Sph sph = reqSphMap.get(reqName);
				// Only requests that have actually been hit are reported; zero counts are left
				// out, so a resource with no hits yields an empty string rather than an empty JSON
				// object.
				if(sph.getEffectCount() > 0)
					reqCountMap.put(reqName.toString(), sph.getEffectCount());
			}
			if(!reqCountMap.isEmpty())
				reqCountStr = JSONObject.fromObject(reqCountMap).toString();
		}
		return reqCountStr;
	}
	
	
	
	@Override
	public void clear(BasePool pool) {
		// Each Sph object stays in the map and only its effect and pass counters go back to zero,
		// so configured thresholds survive a clear.
		Map<SphResource, Map<SphRequest, Sph>> sphMap = pool.getSphMap();
		for(SphResource resource : sphMap.keySet()) {
			Map<SphRequest, Sph> reqSphMap = sphMap.get(resource);
			if(reqSphMap == null)
				continue;
			
			for(SphRequest request : reqSphMap.keySet()) {
				Sph sph = reqSphMap.get(request);
				if(sph == null)
					continue;
				sph.setEffectCount(0);
				sph.setPassCount(0);
			}
		}
		log.warn("clear@FlowPoolUtil:success");
	}

	@Override
	public String query(BasePool pool, Map<String, String> argsMap) {
		String reqConfStr = "";
		
		String queryQpsCount = argsMap.get(SphConstants.PARAM_QPSCOUNT);
		String resName = argsMap.get(SphConstants.RES_NAME);
		Map<SphRequest, Sph> reqSphMap = pool.getReqMap(resName);
		if(reqSphMap != null) {
			Map<String, Integer> reqThreadMap = new HashMap<String, Integer>();
			for(SphRequest request : reqSphMap.keySet()) {
				Sph sph = reqSphMap.get(request);
				// QPS pools report either the live counter (when the argument is the literal
				// string "true") or the configured QPS limit; every other pool type reports the
				// current value of its count threshold.
				if(pool.getTypeEnum() == SphTypeEnum.QPS_APP || pool.getTypeEnum() == SphTypeEnum.QPS_INTERFACE) {
					if(queryQpsCount != null && "true".equals(queryQpsCount))
						reqThreadMap.put(request.toString(), sph.getQpsCount());
					else
						reqThreadMap.put(request.toString(), sph.getQpsValve());
						
				}
					
				else
					reqThreadMap.put(request.toString(), sph.getCountValve().get());
			}
			if(!reqThreadMap.isEmpty())
				reqConfStr = JSONObject.fromObject(reqThreadMap).toString();
		}
		
		return reqConfStr;
	}
	@Override
	public void countQps(BasePool pool) {
		Map<SphResource, Map<SphRequest, Sph>> sphMap = pool.getSphMap();
		for(SphResource resource : sphMap.keySet()) {
			Map<SphRequest, Sph> reqSphMap = sphMap.get(resource);
			if(reqSphMap == null)
				continue;
			for(SphRequest request : reqSphMap.keySet()) {
				Sph sph = reqSphMap.get(request);
				if(sph == null)
					continue;
				sph.setQpsCount(0);
			}
		}
	}
	
}
