package com.taobao.common.searchengine.connection;

import java.net.InetSocketAddress;
import java.util.List;

/**
 * ConfigServer passes its current server list, which is empty until the first update arrives.
 */
public interface ServerSelectStrategy {
	
	/**
	 * 根据从配置服务器取得的ServerList, 实现自己的选择策略
	 * 
	 * @param serverList 根据从配置服务器取得的ServerList
	 * @param args 用户传入的参数
	 * @return 选中的server地址
	 */
	InetSocketAddress getServer(List<InetSocketAddress> serverList,String args);
}
