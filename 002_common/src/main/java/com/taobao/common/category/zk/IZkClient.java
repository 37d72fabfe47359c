/*
 * Contract for reading push-result log paths by application name and deleting them, either all for
 * an app or a given set of paths under a version.
 */
package com.taobao.common.category.zk;

import com.taobao.common.category.model.PushResultLogZNodePath;
import com.taobao.common.category.zk.exception.NodeMarshallException;

import java.util.List;
import java.util.Set;

public interface IZkClient {
	
	public List<PushResultLogZNodePath> getPushLogList(String appName) throws NodeMarshallException;
	
	public void deletePushLogZNodePathList(String appName) throws NodeMarshallException;
	
	public void deletePushLogZNodePathList(String appName, String version,
			Set<String> pushStateLogPathSet);
}
