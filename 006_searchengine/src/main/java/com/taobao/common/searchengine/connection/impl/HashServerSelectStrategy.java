/*
 * Picks one server for a key by hashing the key string onto the list passed in. It logs a warning
 * and returns null when the list is null or empty, and the same key maps to the same index while
 * the list size stays the same.
 */
package com.taobao.common.searchengine.connection.impl;

import com.taobao.common.searchengine.connection.ConfigServer;
import com.taobao.common.searchengine.connection.Constants;
import com.taobao.common.searchengine.connection.ServerSelectStrategy;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

public class HashServerSelectStrategy implements ServerSelectStrategy {
	private static final Logger log = Logger.getLogger(ConfigServer.class);
	
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	/* (non-Javadoc)
	 * @see com.taobao.common.searchengine.connection.ServerSelectStrategy#getServer(java.util.List, java.lang.String)
	 */
	@Override
	public InetSocketAddress getServer(List<InetSocketAddress> serverList,
			String hashId) {
		if (serverList == null || serverList.size() == 0) {
			log.warn("serverList: " + serverList + ", serverList.size(): "
					+ (serverList == null ? 0 : serverList.size()));
			return null;
		}
		
		// Masking with 0x7fffffff clears the sign bit, so a negative hashCode still gives a
		// non-negative index. For example, a hashCode of 7 stays 7, and with three servers 7 % 3
		// picks index 1. hashId must be non-null.
		int hash = (hashId.hashCode() & 0x7fffffff) % Constants.MAX_PART_NUMBER;
		InetSocketAddress address = null;
		lock.readLock().lock();
		try {
			if (serverList.size() > 0) {
				address = serverList.get(hash % serverList.size());
			}
		} finally {
			lock.readLock().unlock();
		}

		if (address == null) {
			log.warn("serverList: " + serverList + ", serverList.size(): " + serverList.size()
					+ ", id:" + hashId + ", hash: " + hash);
		}

		return address;
	}
}
