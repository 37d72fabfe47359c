/*
 * QPS step for a flow-control pool. It optionally logs the pool's whole resource-to-request table
 * with the pool type, then walks every resource and request entry and zeroes each Sph's QPS count.
 */
package com.taobao.common.sentinel.hsf.util.pool;

import com.taobao.common.sentinel.hsf.domain.Sph;
import com.taobao.common.sentinel.hsf.domain.SphConstants;
import com.taobao.common.sentinel.hsf.domain.SphRequest;
import com.taobao.common.sentinel.hsf.domain.SphResource;
import com.taobao.common.sentinel.hsf.pool.BasePool;
import com.taobao.common.sentinel.hsf.util.log.MonitorLogUtil;

import java.util.Iterator;
import java.util.Map;

public class FlowPoolUtil extends PoolUtil {

	@Override
	public void countQps(BasePool pool) {

		Map<SphResource, Map<SphRequest, Sph>> sphMap = pool.getSphMap();

		Iterator<SphResource> it = sphMap.keySet().iterator();
		SphResource resource;
		Map<SphRequest, Sph> reqSphMap;
		Sph sph;
		SphRequest request;
		// The table covers every resource, so it is written once per tick.
		if (!SphConstants.IS_CLOSE_DETAIL_LOG) {
			// Logging comes before the reset loop, so the table written out still holds the counts
			// gathered since the previous reset.
			MonitorLogUtil.doLog(sphMap, pool.getTypeEnum().getType());
		}
		while (it.hasNext()) {
			resource = it.next();
			reqSphMap = sphMap.get(resource);
			// A resource key whose request map is null is skipped rather than dereferenced.
			if (null == reqSphMap) {
				continue;
			}

			for (Iterator<SphRequest> reqIt = reqSphMap.keySet().iterator(); reqIt
					.hasNext();) {
				request = reqIt.next();
				sph = reqSphMap.get(request);
				if(null == sph) {
					continue;
				}
				// Zeroing here means the next call's log shows only counts added after this one.
				sph.setQpsCount(0);
			}
		}
	}
}
