/*
 * Abstract base for the per-pool QPS steps; each subclass decides what countQps does with one
 * BasePool.
 */
package com.taobao.common.sentinel.hsf.util.pool;

import com.taobao.common.sentinel.hsf.pool.BasePool;

import org.apache.log4j.Logger;

/**
 * 池计算工具
 */
public abstract class PoolUtil {

	protected Logger log = Logger.getLogger(PoolUtil.class);
	
	/**
	 * 更新QPS次数
	 * @param pool
	 */
	public abstract void countQps(BasePool pool);
	
}
