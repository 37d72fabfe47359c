/*
 * Holds one long time value per thread. get returns null until put is called on that thread, and
 * again after clean.
 */
package com.taobao.common.sentinel.hsf.util;

public class ThreadLevelStoreUtil {
	private static ThreadLocal<Long> instance = new ThreadLocal<Long>(); 
	
	public static void put(long time){
		instance.set(time);
	}
	
	public static Long get(){
		return instance.get();
	}
	public static void clean(){
		instance.remove();
	}
	

}
