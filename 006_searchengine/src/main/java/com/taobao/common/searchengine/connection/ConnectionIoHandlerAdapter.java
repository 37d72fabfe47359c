/*
 * MINA handler that connects session events to the state held in a SessionContext. A received
 * packet goes to the reply queue waiting under its chid. A closed session is removed from the
 * connection pool. A non-IO error closes the session.
 */
package com.taobao.common.searchengine.connection;

import com.taobao.common.searchengine.packet.BasePacket;
import com.taobao.common.searchengine.utils.InetSocketAddressUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

public class ConnectionIoHandlerAdapter extends IoHandlerAdapter {
	private final static Log log = LogFactory.getLog(ConnectionIoHandlerAdapter.class);
	
	private SessionContext sessionConext = null;
	
	/**
	 * Private so the handler cannot be built without a SessionContext.
	 */
	@SuppressWarnings("unused")
	private ConnectionIoHandlerAdapter() {
		// 业务中不能使用
	}
	
	public ConnectionIoHandlerAdapter(SessionContext sessionConext) {
		this.sessionConext = sessionConext;
	}
	
	public void messageReceived(IoSession session, Object message) throws Exception {
		BasePacket packet = (BasePacket)message;
		ConcurrentHashMap<Integer, ArrayBlockingQueue<BasePacket>> responses = sessionConext.getResponses();
		// Without a responses map in the context, incoming packets are dropped without a log line.
		if(responses!=null){
			if(log.isDebugEnabled()){
				log.debug("Received packet chid=" + packet.getChid());
			}
			ArrayBlockingQueue<BasePacket> queue = responses.get(packet.getChid());
			if(queue!=null){
				// Waiting queues are registered the same way Connection.sendPacket does it, one
				// slot per chid.
				queue.put(packet);
			}else{
				log.warn("ArrayBlockingQueue is null, responses.size = " + responses.size());
			}
		}
	}
	
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        // IOExceptions leave the session open here; any other exception closes it, which then
        // leads to sessionClosed.
        if (!(cause instanceof IOException)) {
            session.close();
        	if(log.isDebugEnabled()){
        		log.debug("session is closed," + session);
        	}
        }
    }

	/**
	 * 删除链接
	 */
    public void sessionClosed(IoSession session) throws Exception {
		SocketAddress saddress = session.getRemoteAddress();
    	if(saddress!=null&&saddress instanceof InetSocketAddress){
    		// Built from the remote address with the same helper Connection.writePacket uses, so
    		// both remove the same entry.
    		String key = InetSocketAddressUtil.createConnectionKey((InetSocketAddress)saddress);
    		ConnectionPool pool = sessionConext.getConnections();
    		pool.remove(key);
    		if(log.isDebugEnabled()){
    			log.debug("remove Connection from pool,key:" + key);
    		}
    	}else{
    		// A null or non-InetSocketAddress remote address leaves the pool untouched and raises
    		// IOException.
    		throw new IOException("remove Connection failed,"+saddress+" , session="+session);
    	}
    }

	public void setSessionConext(SessionContext sessionConext) {
		this.sessionConext = sessionConext;
	}
}
