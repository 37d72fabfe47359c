/*
 * Process-wide singleton that hands out one shared MINA connection per resolved host and port.
 * connect looks up the address key in a ConnectionPool of FutureTasks. The first caller for a key
 * runs the task that builds the client on its own thread, while concurrent callers for that key
 * block on the same future. A failed build removes the key so the next call retries, and the pool
 * is also handed to every Connection and its SessionContext.
 */
package com.taobao.common.searchengine.connection.impl;

import com.taobao.common.searchengine.codec.PacketProtocolFactory;
import com.taobao.common.searchengine.connection.Connection;
import com.taobao.common.searchengine.connection.ConnectionException;
import com.taobao.common.searchengine.connection.ConnectionIoHandlerAdapter;
import com.taobao.common.searchengine.connection.ConnectionPool;
import com.taobao.common.searchengine.connection.SessionContext;
import com.taobao.common.searchengine.connection.TransportManager;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.ThreadModel;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.SocketConnector;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;

public class MinaTransportManager implements TransportManager {
	private static final int MIN_CONNECTION_TIMEOUT = 1000;
	private static final int processorCount = Runtime.getRuntime().availableProcessors() + 3;
	private final SocketConnector ioConnector = new SocketConnector(processorCount, Executors.newCachedThreadPool());
	private final ConnectionPool connections = new ConnectionPool();
	private static final MinaTransportManager minaTransportManager = new MinaTransportManager();
	private MinaTransportManager() {
	}
	public static TransportManager getInstance(){
		return minaTransportManager;
	}
	@Override
	public Connection connect(final InetSocketAddress address, final int timeout)
			throws ConnectionException {
		String key = createKey(address);
		// A pending or finished future already exists, so the caller waits on it instead of
		// building a second connection. A failed future is evicted before the exception is
		// rethrown.
		if (connections.containsKey(key)) {
			try {
				return connections.get(key).get();
			} catch (Exception e) {
				connections.remove(key);
				throw new ConnectionException("get  connection error,targetAddress is " + address, e);
			}
		}
		FutureTask<Connection> task = new FutureTask<Connection>(new Callable<Connection>() {
			public Connection call() throws Exception {
				return createClient(address, timeout);
			}
		});
		// putIfAbsent picks a single winner when two threads miss the lookup at once. Only the
		// winner runs the task, so a key never has two connection attempts at the same time.
		FutureTask<Connection> existTask = connections.putIfAbsent(key, task);
		if (existTask == null) {
			existTask = task;
			task.run();
		}
		try {
			return existTask.get();
		} catch (Exception e) {
			connections.remove(key);
			throw new ConnectionException("get  connection error,targetAddress is " + address, e);
		}
	}
	
	private String createKey(InetSocketAddress address) {
		// The address must be resolved, because getAddress() returns null for an unresolved
		// InetSocketAddress.
		String key = address.getAddress().getHostAddress() + ":" + address.getPort();
		return key;
	}
	private Connection createClient(InetSocketAddress address, int timeout) throws Exception {
		SocketConnectorConfig cfg = new SocketConnectorConfig();
		cfg.setThreadModel(ThreadModel.MANUAL);
		// Timeouts arrive in milliseconds but the connector takes whole seconds. A timeout of 0 is
		// raised to 1000 and gives 1 second, and 2500 becomes 2 seconds after the integer
		// division.
		if (timeout < MIN_CONNECTION_TIMEOUT) {
			timeout = MIN_CONNECTION_TIMEOUT;
		}
		cfg.setConnectTimeout(timeout / 1000);
		cfg.getSessionConfig().setTcpNoDelay(true);
		// Decoding sits before the executor filter, so the handler receives decoded packets on a
		// pooled thread rather than on the I/O processor thread.
		cfg.getFilterChain().addLast("packetprotocol", new ProtocolCodecFilter(new PacketProtocolFactory()));
		cfg.getFilterChain().addLast("threadPool", new ExecutorFilter(Executors.newCachedThreadPool()));
		SessionContext sessionContext = new SessionContext();
		ConnectionIoHandlerAdapter handler = new ConnectionIoHandlerAdapter(sessionContext);
		ConnectFuture connectFuture = ioConnector.connect(address, null, handler, cfg);
		// join blocks until the attempt completes or fails. A missing or unconnected session ends
		// in an exception, which connect wraps in a ConnectionException.
		connectFuture.join();
		IoSession ioSession = connectFuture.getSession();
		if (ioSession != null && ioSession.isConnected()) {
			Connection connection = new Connection(ioSession, address, connections);
			sessionContext.setResponses(connection.getResponses());
			sessionContext.setConnections(connections);
			return connection;
		}
		throw new Exception("create connection error,targetaddress is " + address);
	}
}
