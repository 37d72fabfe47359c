/*
 * Base for the pool helpers that query, report, clear and reset the counters of a BasePool;
 * SphUtil.getPoolUtil chooses the subclass from the pool's type, and subclasses write through this
 * shared logger.
 */
package com.taobao.common.flow.util;

import com.taobao.common.flow.pool.BasePool;

import java.util.Map;

import org.apache.log4j.Logger;

public abstract class PoolUtil {
	protected Logger log = Logger.getLogger(PoolUtil.class);
	/**
	 * 按指定app流控的qps来查询所有配置qps限制的请求名称及其配置门限
	 * @param pool 传入pool
	 * @param argsMap 传入参数
	 */
	public abstract String query(BasePool pool, Map<String, String> argsMap);
	
	/**
	 * 获取拦截请求
	 */
	public abstract String getResult(BasePool pool, Map<String, String> argsMap);
	
	/**
	 * 清除拦截数据
	 */
	public abstract void clear(BasePool pool);
	/**
	 * qps计数
	 */
	public abstract void countQps(BasePool pool);
}
