/*
 * Contract for build-and-push, with no argument or for an application name.
 */
package com.taobao.common.category.zk;

public interface ForestPushTimeTask {

	public void buildAndPush();
	
	public void buildAndPush(String appName);

	void buildAndPushByAppName(String appName);
}
