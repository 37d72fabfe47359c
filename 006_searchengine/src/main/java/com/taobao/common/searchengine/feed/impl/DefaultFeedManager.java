/*
 * Sends document add, replace, single-field update and delete requests to the index server picked
 * for each document. Each public operation builds a DocPacket from the configured area name (plus
 * the field map for add and replace) and hands it to sendRequest. sendRequest routes by hash key
 * through the server machine, gets a pooled connection from the transport, and blocks until a
 * reply arrives or the timeout passes. setTransport must be called before any send, because it
 * also supplies the server machine. A request succeeds only when the reply is a ReturnPacket with
 * code 0.
 */
package com.taobao.common.searchengine.feed.impl;

import com.taobao.common.searchengine.feed.BasePacket;
import com.taobao.common.searchengine.feed.Connection;
import com.taobao.common.searchengine.feed.DumpServerMachine;
import com.taobao.common.searchengine.feed.FeedConstant;
import com.taobao.common.searchengine.feed.FeedManager;
import com.taobao.common.searchengine.feed.TransportManager;
import com.taobao.common.searchengine.feed.packet.DocPacket;
import com.taobao.common.searchengine.feed.packet.ReturnPacket;

import java.net.InetSocketAddress;
import java.util.Map;

import org.apache.log4j.Logger;

public class DefaultFeedManager implements FeedManager {

	private static final Logger log = Logger.getLogger(DefaultFeedManager.class);
	/**
	 * Maps index field names to bean property paths on the document object; only add and replace
	 * packets use it.
	 */
	private Map<String,String> fieldsMap = null;
	private String areaName = null;
	private TransportManager transport = null;
	private DumpServerMachine serverMachine = null;
	private int timeout = FeedConstant.DEFAULT_TIMEOUT;
	/**
	 * Passed to the transport's connect; DefaultTransportManager applies it only when it is above
	 * 0, so 0 keeps the connection's own default.
	 */
	private int maxWaitThread = FeedConstant.DEFAULT_WAIT_THREAD;
	
	public DefaultFeedManager() {
		
	}
	
	public void init() {
	}
	
	/**
	 * 往某台需要推送的机器拿到一个连接 
	 * @param hashId
	 * @return
	 */
	private Connection getConnection(String hashId) {
		// Returns null when the server machine has no address for this key, and sendRequest then
		// reports failure.
		InetSocketAddress address = serverMachine.getServer(hashId);
		if(address != null) {
			return transport.connect(address, maxWaitThread);
		}
		return null;
	}
	
	/**
	 * 发请求
	 * @param docPacket
	 * @return
	 */
	private boolean sendRequest(DocPacket docPacket) {
		BasePacket packet = null;
		Connection conn = null;
		// Printed only in the timeout log, and only when the connection has no address to name the
		// host.
		String remoteHost = "null";
		if(transport == null) {
			log.error("TransportManager is null.");
			return false;
		}
		//docpacket编码失败
		if(docPacket.getByteBuffer() == null) {
			log.error("encode docpacket failure, area:" + areaName + ", id:" + docPacket.getId());
			return false;
		}
		
		// Routing falls back to the primary key, so hashId null and id "123" route by "123".
		String hashId = docPacket.getHashId();
		//hash Id为空取主键
		if( hashId == null) {
			hashId = docPacket.getId();
		}
		//获取的要推送的机器
		conn = getConnection(hashId);
		if (conn == null) {
			log.warn("conn is null");
			return false;
		}
		// Elapsed time is measured only so that the timeout warning can report how long the call
		// blocked.
		long startTime = System.currentTimeMillis();
		//这是一个阻塞调用，socket通信，只有推送完毕且收到返回响应才会退出
		packet = conn.sendPacket(docPacket, timeout);
		long endTime = System.currentTimeMillis();
		//超时
		if(packet == null) {
			// A null reply means nothing came back within timeout.
			if(conn.getAddress() != null) remoteHost = conn.getAddress().getHostName();
			log.warn("id=" + docPacket.getId() + ", timeout: " + (endTime - startTime) +
					" (ms) ,host:" + remoteHost);
			return false;
		}
		
		if(packet instanceof ReturnPacket) {
			// Any non-zero code, or any reply that is not a ReturnPacket, counts as failure.
			return (((ReturnPacket)packet).getCode() == 0) ? true : false;
		}
		return false;
	}
	
	/**
	 * 更新文档
	 * @param id
	 * @param doc
	 * @param hashId
	 * @return
	 */
	public boolean updateDocument(String id, Object doc, String hashId) {
		// addOnly=false selects IU_CMD_REMOVEADD, so every mapped field of the stored document is
		// rewritten.
		DocPacket docPacket = new DocPacket(areaName, fieldsMap, id, doc, hashId, false);
		return sendRequest(docPacket);
	}
	/**
	 * 添加文档
	 * @param id
	 * @param doc
	 * @param hashId
	 * @return
	 */
	public boolean addDocument(String id, Object doc, String hashId) {
		// addOnly=true selects IU_CMD_ADD.
		DocPacket docPacket = new DocPacket(areaName, fieldsMap, id, doc, hashId, true);
		return sendRequest(docPacket);
	}

	/**
	 * 更新一个字段
	 * @param id
	 * @param field
	 * @param value
	 * @param hashId
	 * @return
	 */
	public boolean updateFieldValue(String id, String field, String value, String hashId) {
		// A single-field update carries only the field name and value and has no document body.
		DocPacket docPacket = new DocPacket(areaName, id, field, value, hashId);
		return sendRequest(docPacket);
	}

	
	/**
	 * 通过id删除索引
	 * @param id
	 * @param hashId
	 * @return
	 */
	public boolean deleteDocument(String id, String hashId) {
		// A delete carries only the area, the id and the hash key.
		DocPacket docPacket = new DocPacket(areaName, id, hashId);
		return sendRequest(docPacket);
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public Map<String, String> getFieldsMap() {
		return fieldsMap;
	}

	public void setFieldsMap(Map<String, String> fieldsMap) {
		this.fieldsMap = fieldsMap;
	}

	public TransportManager getTransport() {
		return transport;
	}

	public void setTransport(TransportManager transport) {
		this.transport = transport;
		// The server machine is captured once, here; a server machine the transport creates later
		// is not seen by this manager.
		if(this.transport != null) {
			serverMachine = this.transport.getServerMachine();
		}
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
