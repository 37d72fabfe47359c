/*
 * Runs periodic tasks on one static pool that every caller shares; addTask schedules tasks there,
 * and the shutdown methods stop that same pool for all.
 */
package com.taobao.common.stat;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {
	
	public static final int POOL_SIZE = 10;
	
	private TaskExecutor() {
	}
	
	public static ScheduledFuture<?> addTask(Runnable task, long period, TimeUnit unit) {
		// The first run waits one full period: with period 5 and SECONDS, runs start at 5s, 10s,
		// 15s.
		return scheduler.scheduleAtFixedRate(task, period, period, unit);
	}
	
	public static void shutdown() {
		scheduler.shutdown();
	}
	
	public static void shutdownNow() {
		scheduler.shutdownNow();
	}
	
	public static boolean isShutdown() {
		return scheduler.isShutdown();
	}
	
	/**
	 * After shutdown, the discard policy silently drops new tasks instead of throwing.
	 */
	private static ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(POOL_SIZE, new ThreadPoolExecutor.DiscardPolicy());
}
