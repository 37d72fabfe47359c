/*
 * Opens a Connection to an address, giving up after the connect timeout in milliseconds.
 */
package com.taobao.common.searchengine.connection;

import java.net.InetSocketAddress;

public interface TransportManager {
	Connection connect(InetSocketAddress address, int connectTimeoutMillis) throws ConnectionException;
}
