/*
 * Wraps one MINA session to a remote address and pairs replies with requests by the packet's chid.
 * sendPacket registers a one-slot queue under the chid in responses, writes the packet, and then
 * blocks until the IO handler puts the reply there or the timeout passes. postPacket only writes
 * and waits for nothing. When a write fails, the session is closed, or, if it is already closed,
 * its pool entry is removed.
 */
package com.taobao.common.searchengine.connection;

import com.taobao.common.searchengine.packet.BasePacket;
import com.taobao.common.searchengine.utils.InetSocketAddressUtil;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.common.IoFuture;
import org.apache.mina.common.IoFutureListener;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.WriteFuture;

public class Connection {
	private final static Log log = LogFactory.getLog(Connection.class);
	private final static boolean isDebugEnabled = log.isDebugEnabled();

    private IoSession session = null; 
    private InetSocketAddress remoteAddress; 

    /**
     * Holds one entry per in-flight sendPacket. Chids must be unique among concurrent sends on
     * this connection, because put replaces the queue of an earlier waiter.
     */
    ConcurrentHashMap<Integer, ArrayBlockingQueue<BasePacket>> responses = new ConcurrentHashMap<Integer, ArrayBlockingQueue<BasePacket>>();
    private ConnectionPool connections = null;
    
    public Connection(IoSession ioSession, InetSocketAddress address, ConnectionPool connections){
        this.session = ioSession;
        this.remoteAddress = address;
        this.connections = connections;
    }
    
    public void postPacket(final BasePacket packet) throws ConnectionException {
    	if(isDebugEnabled)
    		log.debug(Thread.currentThread().getName() + "ready to post packet chid=" + packet.getChid());
    	
    	writePacket(packet);
    }
    
    /**
     * session.write returns at once, and the listener reports the outcome later on a MINA thread.
     */
    private void writePacket(final BasePacket packet){
    	WriteFuture writeFuture = session.write(packet);
    	writeFuture.addListener(new IoFutureListener(){
			public void operationComplete(IoFuture future) {
				WriteFuture wfuture = (WriteFuture)future;
				if(wfuture.isWritten()){
					if(isDebugEnabled)
						log.debug(Thread.currentThread().getName() + " send packet chid=" +  packet.getChid());
				}else{
					String error = "send packet to search feed server error [" + packet.getChid()+"], feed server: "+session.getRemoteAddress()+", maybe because this connection closed :" + (!session.isConnected());
			    	log.warn(error);
			    	// if session not been closed, close that session
			    	if(session.isConnected()){
			    		session.close();
			    	}else{
			    		log.error("session has closed,but the connection has not bean removed yet," + remoteAddress);
			    		String key = InetSocketAddressUtil.createConnectionKey(remoteAddress);
			    		connections.remove(key);
			    	}
				}
			}
    	});
    }
 
    /**
     * 发送消息到目标server. 并同步等待接收服务器返回的消息.
     * 
     * @param packet 请求的消息包
     * @param timeout 超时时长 单位:毫秒
     * @return 从目标server接收到的消息包
     * @throws ConnectionException 
     */
    public BasePacket sendPacket(final BasePacket packet, int timeout) throws ConnectionException {

    	long startTime = System.currentTimeMillis(); 
    	
        ArrayBlockingQueue<BasePacket> queue = new ArrayBlockingQueue<BasePacket>(1);          
        // The queue is registered before the write, so a reply that arrives immediately already
        // has a queue waiting for it.
        responses.put(packet.getChid(), queue);
        
        if(isDebugEnabled)
        	log.debug(Thread.currentThread().getName() + "ready to send packet chid=" + packet.getChid());
        
        writePacket(packet);

        BasePacket response = null;
        try {

        	// With a timeout of 3000 this waits up to 3 seconds; a null result means no reply came
        	// and becomes a ConnectionException.
        	response = queue.poll(timeout,TimeUnit.MILLISECONDS);
        	
        	long endTime = System.currentTimeMillis();
        	
        	if(isDebugEnabled)
        		log.debug(Thread.currentThread().getName() + "send packet chid=" + packet.getChid() + " laps:" + (endTime - startTime) + "ms");
        	
        	if(response==null){
        		throw new ConnectionException("get returnPacket timeout: " + timeout + ", " +
        				"chid=" + packet.getChid() + ", address=" + remoteAddress);
        	}
        	
        } catch (InterruptedException e) {
        	throw new ConnectionException("Connection sendPacket error", e);
        } finally {
	        // Runs on success, timeout and interrupt alike, so the map does not grow. A reply that
	        // arrives later finds no queue and is only logged by the handler.
	        responses.remove(packet.getChid());
	        queue = null;
        }

        return response;
    }
    
	public InetSocketAddress getRemoteAddress() {
		return remoteAddress;
	}
	
    public ConcurrentHashMap<Integer, ArrayBlockingQueue<BasePacket>> getResponses() {
		return responses;
	}

}
