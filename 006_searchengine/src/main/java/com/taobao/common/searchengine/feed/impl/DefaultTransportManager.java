/*
 * Pools one connection per remote address and drives all their socket I/O from a single selector
 * thread. connect() looks up or creates a Connection under the lock and queues new connections, or
 * ones that need reconnecting, on newConn. The transport thread's run loop opens queued
 * connections, refreshes the server table every 20 passes, waits up to one second in select, and
 * dispatches connect, read and write events to the Connection attached to each key. start() opens
 * the selector that new Connections are built with and creates the DumpServerMachine. stop() ends
 * the loop by closing that selector.
 */
package com.taobao.common.searchengine.feed.impl;

import com.alibaba.common.lang.StringUtil;
import com.taobao.common.searchengine.feed.Connection;
import com.taobao.common.searchengine.feed.DumpServerMachine;
import com.taobao.common.searchengine.feed.TransportManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class DefaultTransportManager implements Runnable, TransportManager {

	private static final Logger log = Logger.getLogger(DefaultTransportManager.class);
	// Selector shared by all connections
    private Selector selector = null;
    // Transport thread
    private Thread currThread = null;
    /**
     * Checked at the top of every run-loop pass.
     */
    private boolean stop = false;
    // Admin server addr, host:port
    private String adminServer = null;
    // key:address Value:Connection
    private Map<String,Connection> connMap = new HashMap<String,Connection>();
    // Connections waiting to be opened
    private Queue<Connection> newConn = new LinkedList<Connection>();
    /**
     * Guards connMap and newConn, which caller threads and the transport thread both touch.
     */
    private ReentrantLock lock = new ReentrantLock();
    
    /**
     * start() replaces this with a new instance built from adminServer, discarding any instance
     * given through setServerMachine.
     */
    private DumpServerMachine serverMachine = null;
    
    public DefaultTransportManager() {
        
    }

    /**
     * Start some things to transport
     */
    public void start(){
        try {
            // The selector must exist before the thread starts, because run() selects on it at
            // once.
            selector = Selector.open();
            currThread = new Thread(this, "Transport线程");
            stop = false;
            serverMachine = new DumpServerMachine(this, adminServer);
            currThread.start();
            // Called after the thread has started.
            serverMachine.checkServerTable(true);
        } catch (IOException e) {
            log.error(e, e);
        }
    }
    
    /**
     * Stop the some things to transport
     */
    public void stop() {
        try {
            stop = true;
            // Closing the selector makes select throw ClosedSelectorException, which breaks the
            // run loop even while it is blocked.
            selector.close();
            currThread.interrupt();
        } catch (IOException e) {
            log.error(e, e);
        }
    }

    /**
     *
     * @param host String
     * @param port int
     * @param maxWaitThread int
     * @return Connection
     */
    public Connection connect(String host, int port, int maxWaitThread) {
        return connect(new InetSocketAddress(host, port), maxWaitThread);
    }

    //建立一个IP地址的链接
    //先去每个TransportManager的连接池中找，如果存在直接返回
    //不存在就新建一个然后加入到连接池中
    public Connection connect(InetSocketAddress address, int maxWaitThread) {
        Connection connection = null;
        String key = address.toString();
        lock.lock();
        try {
            connection = connMap.get(key);
            if (connection == null) {
                connection = new Connection(selector, address);
                // A value of 0 or below keeps the Connection's own wait-thread default.
                if (maxWaitThread > 0) {
                    connection.setMaxWaitThreadCount(maxWaitThread);
                }
                connMap.put(key, connection);
                // The caller does not open the connection; the transport thread opens it on its
                // next pass, so the returned connection may not be connected yet.
                newConn.offer(connection);
            } else if (connection.needReConnect()){
                // ReConnection
                newConn.offer(connection);
            }
        } finally{
            lock.unlock();
        }
        return connection;
    }

    //打开新的连接
    private void openNewConn() {
        lock.lock();
        try {
            // Drains the whole queue while holding the lock, so concurrent connect() calls wait
            // until every queued open has been issued.
            Connection c = newConn.poll();
            while (c != null) {
                c.open();
                c = newConn.poll();
            }
        } finally {
            lock.unlock();
        }
    }
    
    //运行在一个独立的线程中，不停的处理IO事件，并不停地执行检查服务器列表
    public void run(){
        SelectionKey key = null;
        Connection connection = null;
        Set keys = null;
        Iterator it = null;
        int loopCount = 0;
        while (!stop) {
            openNewConn();
            loopCount++;
            // Refreshes on passes 20, 40, 60 and so on. Because select waits up to 1 s, an idle
            // loop refreshes about every 20 s, and a busy one refreshes sooner.
            if (loopCount % 20 == 0) {
                serverMachine.checkServerTable(false);
            }
            try {
                //最多阻塞1秒
                int selectCount = selector.select(1000);
                // A count of 0 means select timed out or was woken with nothing ready.
                if(selectCount > 0) {
                    keys = this.selector.selectedKeys();

                    it = keys.iterator();
                    //遍历事件集合，处理
                    while (it.hasNext()){
                        key = (SelectionKey) it.next();
                        // Removal is required; otherwise the key stays in the selected set and is
                        // handled again after the next select.
                        it.remove();
                        if (!key.isValid()){
                            key.cancel();
                            continue;
                        }
                        connection = (Connection)key.attachment();
                        // Each key gets one handler per pass, tested in the order connect, read,
                        // write.
                        if (key.isConnectable()){
                            connection.onConnection();
                        } else if (key.isReadable()){
                            connection.onRead();
                        } else if (key.isWritable()){
                            connection.onWrite();
                        }
                    }
                    connection = null;
                }
            } catch (ClosedSelectorException cse) {
                connection = null;
                break;
            } catch (Throwable e) {
                // The error is charged to the connection whose handler was running. If no key had
                // been dispatched yet, connection is null and the error is dropped.
                if(connection != null) {
                    connection.onError(e);
                }
            } finally{
            	// Clearing it here keeps a later error from being blamed on a stale connection
            	// from an earlier pass.
            	connection = null;
            }
        }
    }
    
    public String getAdminServer() {
        return adminServer;
    }

	/**
	 * Set admin server addr 
	 * @param adminServer String
	 */
    public void setAdminServer(String adminServer) {
        // The value must be non-blank and contain ':'. For example, "admin:8080" sets host "admin"
        // and port 8080. Any other value is logged and ignored, and the old setting stays.
        if (StringUtil.isNotBlank(adminServer) && StringUtil.contains(adminServer, ":")) {
            this.adminServer = adminServer;
            // Before start() there is no server machine, so the address is only stored; start()
            // passes it to the new server machine.
            if(null != serverMachine){
	            String[] addrs = adminServer.split(":");
	            serverMachine.setHost(addrs[0]);
	            serverMachine.setPort(Integer.valueOf(addrs[1]));
            }
        }
        else{
        	log.error("adminServer format Error");
        } 
    }
    
	public DumpServerMachine getServerMachine() {
		return serverMachine;
	}

	public void setServerMachine(DumpServerMachine serverMachine) {
		this.serverMachine = serverMachine;
	}   
}
