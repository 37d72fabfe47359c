package com.taobao.common.searchengine.feed;

import java.net.InetSocketAddress;

/**
 * 传送管理类 
 */
public interface TransportManager {
	/**
	 * 获得一个连接 
	 * @param host: 目标主机名
	 * @param port: 端口号
	 * @param timeout: 超时时间
	 * @return Connection
	 */
	Connection connect(String host, int port, int timeout);
	
	Connection connect(InetSocketAddress address, int timeout);

	/**
	 * 获得DUMP主机 
	 * @return DumpServerMachine
	 */
	DumpServerMachine getServerMachine();

	/**
	 * 启动
	 */
	void start();

	/**
	 * 停止
	 */
	void stop();

	void setAdminServer(String adminServer);

	String getAdminServer();

}
