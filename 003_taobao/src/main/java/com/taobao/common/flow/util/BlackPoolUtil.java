/*
 * Lists, as a JSON array, the names of every request recorded under one resource in a
 * blacklist-type pool, and inherits result, clear and QPS-reset handling from FlowPoolUtil.
 */
package com.taobao.common.flow.util;

import com.taobao.common.flow.domain.Sph;
import com.taobao.common.flow.domain.SphConstants;
import com.taobao.common.flow.domain.SphRequest;
import com.taobao.common.flow.pool.BasePool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;

public class BlackPoolUtil extends FlowPoolUtil {
	
	@Override
	public String query(BasePool pool, Map<String, String> argsMap) {
		String reqConfigtr = "";
		
		List<String> reqList = new ArrayList<String>();// 请求名称
		String resName = argsMap.get(SphConstants.RES_NAME);
		Map<SphRequest, Sph> reqSphMap = pool.getReqMap(resName);
		if(reqSphMap != null) {
			Set<SphRequest> requests = reqSphMap.keySet();
			for(SphRequest request : requests) {
				reqList.add(request.toString());
			}
			// If the resource exists but has no requests, this still yields an empty JSON array,
			// not an empty string; a missing resource yields an empty string.
			reqConfigtr = JSONArray.fromObject(reqList).toString();
		}
		
		return reqConfigtr;
	}

}
