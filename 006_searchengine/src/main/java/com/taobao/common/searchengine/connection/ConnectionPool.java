/*
 * Thread-safe map from a connection key to a FutureTask that yields the Connection, so callers can
 * share one pending connect for each key.
 */
package com.taobao.common.searchengine.connection;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectionPool {
	private static final int MAX_SIZE = 1000;
	private static final Log log = LogFactory.getLog(ConnectionPool.class);
	private final ConcurrentHashMap<String, FutureTask<Connection>> clients = new ConcurrentHashMap<String, FutureTask<Connection>>();
	
	public FutureTask<Connection> get(String key){		
		return clients.get(key);
	}
	
	public void remove(String key){
		clients.remove(key);
	}
	
	public FutureTask<Connection> putIfAbsent(String key, FutureTask<Connection> connection){
		// Beyond 1000 entries it only logs an error and still inserts. putIfAbsent returns the
		// task already stored, or null when this one was added.
		if(clients.size()>MAX_SIZE){
			log.error("ConnectionPool.clients.size() > "+MAX_SIZE + ", memory leak ? ");
		}
		return clients.putIfAbsent(key, connection);
	}
	
	public boolean containsKey(String key){
		return clients.containsKey(key);
	}
}
