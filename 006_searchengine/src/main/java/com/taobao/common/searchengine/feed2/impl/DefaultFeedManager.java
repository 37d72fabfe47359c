/*
 * Turns each document operation into a DocPacket built from the configured area name and fields
 * map. It then sends the packet over a connection that the config server picks for the packet's
 * hash id, and waits up to the timeout for a reply. A call succeeds only when a ReturnPacket with
 * code 0 comes back. A missing server, failed connect, failed send, no reply or any other reply
 * type gives false, and the problem is logged rather than thrown. The config server must be set
 * before the first call, since getConnection dereferences it.
 */
package com.taobao.common.searchengine.feed2.impl;

import com.taobao.common.searchengine.connection.ConfigServer;
import com.taobao.common.searchengine.connection.Connection;
import com.taobao.common.searchengine.connection.ConnectionException;
import com.taobao.common.searchengine.connection.Constants;
import com.taobao.common.searchengine.connection.TransportManager;
import com.taobao.common.searchengine.connection.impl.MinaTransportManager;
import com.taobao.common.searchengine.feed2.FeedManager;
import com.taobao.common.searchengine.packet.BasePacket;
import com.taobao.common.searchengine.packet.DocPacket;
import com.taobao.common.searchengine.packet.ReturnPacket;

import java.net.InetSocketAddress;
import java.util.Map;

import org.apache.log4j.Logger;

public class DefaultFeedManager implements FeedManager {
	private static final Logger log = Logger.getLogger(DefaultFeedManager.class);

	/**
	 * Handed to add and replace packets, where each key is an output field name and each value is
	 * the bean property path read from the document object.
	 */
	private Map<String,String> fieldsMap = null;
	private String areaName = null;
	private ConfigServer configServer = null;
	/**
	 * Used both as the connect timeout and as the wait for the reply packet.
	 */
	private int timeout = Constants.DEFAULT_TIMEOUT;
	private TransportManager transport = MinaTransportManager.getInstance();

	public void init() {
	}

	/**
	 * Returns null when the config server has no address for the hash id, when there is no
	 * transport or when connecting throws. Callers treat null as failure.
	 */
	private Connection getConnection(String hashId) {
	    InetSocketAddress address = configServer.getServer(hashId);
	    if (address != null) {
	      try {
	          if (transport == null) {
	            log.error("TransportManager is null.");
	            return null;
	          }
	          return transport.connect(address, timeout);
	      } catch (ConnectionException e) {
	          log.error("create connection failed ,address=" + address, e);
	          return null;
	      }
	    }
	    return null;
	}

	private boolean sendRequest(DocPacket docPacket) {
	    if (docPacket.getByteBuffer() == null) {
	      log.error("encode docpacket failure, area:" + areaName
	          + ", id:" + docPacket.getId());
	      return false;
	    }
	    
	    String hashId = docPacket.getHashId();
	    // With no hash id given, the document id routes the request, so the same id always maps to
	    // whatever server the config server returns for it.
	    if (hashId == null)
	    	hashId = docPacket.getId();

	    Connection conn = getConnection(hashId);
	    if (conn == null) {
	      log.warn("conn is null");
	      return false;
	    }
	    long startTime = System.currentTimeMillis();
	    BasePacket packet = null;
	    try {
	      // An exception here leaves packet null, so it falls into the same failure path as a
	      // reply that never arrived.
	      packet = conn.sendPacket(docPacket, timeout);
	    } catch (ConnectionException e) {
	      log.error("sendPacket failed, chid=" + docPacket.getChid(), e);
	    }
	    long endTime = System.currentTimeMillis();
	    // The logged elapsed time covers only the send and wait, not the connect.
	    if (packet == null) {
	    	String remoteHost = "null";
	      if (conn.getRemoteAddress() != null)
	      	remoteHost = conn.getRemoteAddress().getHostName(); 
	      log.warn("id=" + docPacket.getId() + ", timeout: "
	          + (endTime - startTime) + " (ms) ,host:"
	          + remoteHost);
	      return false;
	    }

	    if (packet instanceof ReturnPacket) {
	      // Only code 0 counts as success; any other code gives false.
	      return ((ReturnPacket) packet).getCode() == 0;
	    }

	    return false;
	}



	public boolean updateDocument(String id, Object doc, String hashId) {
		// false selects the replace command, so an existing document with this id is removed and
		// added again.
		DocPacket docPacket = new DocPacket(areaName, fieldsMap, id, doc, hashId, false);
		return sendRequest(docPacket);
	}

	public boolean addDocument(String id, Object doc, String hashId) {
		// true selects the add-only command.
		DocPacket docPacket = new DocPacket(areaName, fieldsMap, id, doc, hashId, true);
		return sendRequest(docPacket);
	}

	public boolean updateFieldValue(String id, String fieldName, String fieldValue, String hashId) {
		DocPacket docPacket = new DocPacket(areaName, id, fieldName, fieldValue, hashId);
		return sendRequest(docPacket);
	}

	public boolean deleteDocument(String id, String hashId) {
		DocPacket docPacket = new DocPacket(areaName, id, hashId);
		return sendRequest(docPacket);
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public Map<String,String> getFieldsMap() {
		return fieldsMap;
	}

	public void setFieldsMap(Map<String,String> fieldsMap) {
		this.fieldsMap = fieldsMap;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setConfigServer(ConfigServer configServer) {
		this.configServer = configServer;
	}

}
