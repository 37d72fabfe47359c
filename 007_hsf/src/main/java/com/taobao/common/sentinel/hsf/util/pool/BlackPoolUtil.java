/*
 * Blacklist variant of the QPS step: countQps is a no-op, so this pool's counts are neither logged
 * nor reset here.
 */
package com.taobao.common.sentinel.hsf.util.pool;

import com.taobao.common.sentinel.hsf.pool.BasePool;

public class BlackPoolUtil extends PoolUtil{

	@Override
	public void countQps(BasePool pool) {
		/**
		 * 黑名单不用计数
		 */
	}

}
