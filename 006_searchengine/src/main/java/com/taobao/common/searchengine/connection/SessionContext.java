/*
 * Carries the connection pool and the chid-to-reply-queue map that ConnectionIoHandlerAdapter
 * reads on each received packet and closed session. Both start null and must be set before those
 * events arrive.
 */
package com.taobao.common.searchengine.connection;

import com.taobao.common.searchengine.packet.BasePacket;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public class SessionContext {
	
	private ConnectionPool connections = null;
	
	private ConcurrentHashMap<Integer, ArrayBlockingQueue<BasePacket>> responses = null;
	
	
	public void setConnections(ConnectionPool connections) {
		this.connections = connections;
	}

	public void setResponses(
			ConcurrentHashMap<Integer, ArrayBlockingQueue<BasePacket>> responses) {
		this.responses = responses;
	}

	public ConnectionPool getConnections() {
		return connections;
	}

	public ConcurrentHashMap<Integer, ArrayBlockingQueue<BasePacket>> getResponses() {
		return responses;
	}
}
