package com.taobao.common.stable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sph 存储器，默认调用方法是通过 get（SephName）获取具体的 SphInstance。
 * 
 */
public class SphD {

	/**
	 * 默认的SphInstance Map
	 */
	protected static Map<String, Sph> SphMap = new ConcurrentHashMap<String, Sph>();

	/**
	 * 获取SphName 对应的SphInstance 如果返回null,可以认为不需要保护..
	 * 
	 * @param SphName
	 * @return Sph
	 */
	public static Sph get(String SphName) {
		return SphMap.get(SphDRuntime.replaceKeyWord(SphName));
	}

}
