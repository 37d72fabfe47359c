/*
 * Whitelist variant: countQps does nothing, leaving the pool's counts untouched.
 */
package com.taobao.common.sentinel.hsf.util.pool;

import com.taobao.common.sentinel.hsf.pool.BasePool;

public class WhitePoolUtil extends PoolUtil {

	@Override
	public void countQps(BasePool pool) {
		/**
		 * 白名单不需要计数到
		 */
	}

}
