/*
 * Keeps a current list of feed server addresses fetched from admin servers. init starts a timer
 * task that, on each period, picks the next admin server in rotation. The task connects to it
 * through the shared MINA transport manager, sends a heartbeat and passes the reply to doReceive.
 * doReceive parses a server table from the reply and swaps in a new list only when it differs from
 * the current one. getServer hands the current list to the selection strategy. setAdminServers and
 * setPeriod must be called before init to take effect for polling.
 */
package com.taobao.common.searchengine.connection;

import com.alibaba.common.lang.StringUtil;
import com.taobao.common.searchengine.connection.impl.HashServerSelectStrategy;
import com.taobao.common.searchengine.connection.impl.MinaTransportManager;
import com.taobao.common.searchengine.packet.BasePacket;
import com.taobao.common.searchengine.packet.HeartbeatPacket;
import com.taobao.common.searchengine.packet.ServerTablePacket;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

public class ConfigServer {
	private static final Logger log = Logger.getLogger(ConfigServer.class);
	
	/**
	 * Rotated in place by getAdminServerList and rebuilt by setAdminServers, both under the write
	 * lock.
	 */
	private List<InetSocketAddress> adminServerList = new ArrayList<InetSocketAddress>();
	/**
	 * Always replaced as a whole and never mutated, so a getServer call sees either the old list
	 * or the new one.
	 */
	private volatile List<InetSocketAddress> serverList = new ArrayList<InetSocketAddress>();
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private TransportManager transportManager = MinaTransportManager.getInstance();
	private ServerSelectStrategy serverSelectStrategy = new HashServerSelectStrategy();
	private String adminServers = null;
	private Timer time = new Timer();
	private final static int DEFAULT_TIME_OUT = 3 * 1000;
	private final static int DEFAULT_TASK_PERIOD = 5 * 1000;
	private int period = DEFAULT_TASK_PERIOD;
	/**
	 * Bounds only the wait for the heartbeat reply; the connect step always uses DEFAULT_TIME_OUT.
	 */
	private int timeout = DEFAULT_TIME_OUT;
	/**
	 * Read once when the class loads, so a later change of log level does not turn these debug
	 * messages on or off.
	 */
	private final static boolean isDebugEnabled = log.isDebugEnabled();

	public ConfigServer() {
	}
	
	/**
	 * 开始运作
	 * 启动timer，定时检测adminserver，取得最新的serverList
	 */
	public void init() {
		// period is read at this point, so setPeriod after init has no effect. The first run
		// starts at once, and later runs use fixed delays between ends and starts.
		time.schedule(new TimerTask() {         
            public void run() {  
            	InetSocketAddress address = null;
               try {           	   
            	   // inside the try, so an empty admin list fails this tick only, not the timer
            	   address = getAdminServerList();
            	   if (isDebugEnabled) {
            		   log.debug("start get serverList, connection to adminServer:" + address);
            	   }
            	   
            	   Connection conn = transportManager.connect(address, DEFAULT_TIME_OUT);
            	   HeartbeatPacket packet = new HeartbeatPacket();
                   BasePacket basePacket = conn.sendPacket(packet, timeout);
                   ConfigServer.this.doReceive(basePacket);
                   
               } catch (ConnectionException e) {
            	   log.error("connect to adminServer failed:" + address, e);
               } catch (Throwable t){
            	   log.error("connect to adminServer failed:" + address, t);
               }
            }
        }, 0, period); 
	}
	
	/**
	 * 停止agent
	 * 当前只是单纯的停掉了timer
	 * 没有停掉transport manager
	 */
	public void stop() {
		// A cancelled Timer cannot take new tasks, so calling init after stop throws
		// IllegalStateException.
		time.cancel();
	}
	
	/**
	 * 取得提供docid所在索引等信息的feed server
	 * @param args 用户传入的参数 当前单组的模式下用不到
	 * @return feed server的地址
	 */
	public InetSocketAddress getServer(String args){
		return serverSelectStrategy.getServer(this.serverList, args);
	}
	
	/**
	 * 处理adminserver返回回来的packet功能。
	 * 更新ServerList
	 * @param packet
	 * @return 总是返回false
	 */
	public boolean doReceive(BasePacket packet) {
		List<InetSocketAddress> list = new ArrayList<InetSocketAddress>();
		if (packet instanceof ServerTablePacket){
			ServerTablePacket p = (ServerTablePacket)packet;
			// The table holds n entries of 8 bytes each: four IPv4 octets, then a 4-byte
			// little-endian port, so b must hold at least n*8 bytes.
			int n = p.getGroupNumber();
			byte[] b = p.getGroupServerTable();
			int h, c;
			int oldSize = 0; // 旧的组数
			if(serverList != null)	oldSize = serverList.size(); 
			
			if(oldSize != n)
				log.warn("GroupNumber: "+n+" 组");
				
			int equalCount = 0;
			for(int i=0;i<n;i++){
				StringBuffer host = new StringBuffer(20);//ip地址
				
				int index = i*8;		
				// 读一个ip
				host.append(b[index] & 0xff).append('.');
				host.append(b[index+1] & 0xff).append('.');
				host.append(b[index+2] & 0xff).append('.');
				host.append(b[index+3] & 0xff);
				index += 4;
				
				// 读一个port（小端序）
				c = b[index+3] & 0x000000ff;
	    		c <<= 8;
	    		c |= b[index+2] & 0x000000ff;
	    		c <<= 8;
	    		c |= b[index+1] & 0x000000ff;
	    		c <<= 8;
	    		c |= b[index] & 0x000000ff;
	    		h = c;
	    		int port = h;
				InetSocketAddress addr = new InetSocketAddress(host.toString(),port);
				list.add(addr);
				if( isDebugEnabled ){
					log.debug("serverList add serverAddress:" + addr);
				}
				
				//打印服务器分组日志
				if(oldSize == n){
					//验证老serverList和新serverList的值相等次数
					if(this.serverList.get(i).equals(addr))	equalCount++;
				}else{
					log.warn("Group"+(i+1)+": "+addr);
				}			
			}
			
			//如果equalCount=n说明相等 清空list
			
			if(equalCount == n)	list.clear();
		}
		
		/*
		 * replace the server list with the new one
		 */
		if(list.size()>0){
			// A packet that is not a ServerTablePacket leaves list empty, so the current servers
			// stay in use.
			log.warn("update serverList:"+ list.size());
			lock.writeLock().lock();
			try{
				this.serverList = list;
			}finally{
				lock.writeLock().unlock();
			}	
		}
		return false;
	}
	
	/**
	 * 按照Round-Robin方式取得adminServer的地址
	 * @return adminServer的地址
	 */
	protected InetSocketAddress getAdminServerList()  {
		// Rotates the list: [A,B,C] returns A and leaves [B,C,A], so successive polls cycle
		// through every admin server.
		if (adminServerList.size() > 0) {
			try {
				lock.writeLock().lock();
				InetSocketAddress address = adminServerList.get(0);
				adminServerList.remove(0);
				adminServerList.add(address);
				return address;
			}finally{
				lock.writeLock().unlock();
			}		
		} else {
			throw new RuntimeException("adminServerList size is 0");
		}
		
	}
	
	public void setAdminServers(String adminServer){
		try{
			lock.writeLock().lock();
			// The old list is cleared before validation, so a rejected string leaves no admin
			// servers and every poll fails until a valid string is set.
			adminServerList.clear();
			if(StringUtil.isNotBlank(adminServer) && StringUtil.contains(adminServer, ":")){
				this.adminServers = adminServer;
				// Format is "host:port,host:port", for example "h1:4483,h2:4483". An entry without
				// a colon or with a non-numeric port throws, while the finally block still
				// releases the lock.
				String[] ars = adminServers.split(",");
				for(String ar :ars){
					String[] addrs = ar.split(":");
					String host = addrs[0];
					String port = addrs[1];
					InetSocketAddress address = new InetSocketAddress(host,Integer.parseInt(port));
					adminServerList.add(address);
					
				}
			}else{
				log.error("adminServer format Error");
			}
		}finally{
			lock.writeLock().unlock();
		}
	}
	
	public void setServerSelectStrategy(ServerSelectStrategy serverSelectStrategy) {
		this.serverSelectStrategy = serverSelectStrategy;
	}
	
	public void setPeriod(int period) {
		this.period = period;
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public static void main(String[] args) {
		// Demonstration entry point that starts polling against one admin server; the Timer's
		// non-daemon thread keeps the JVM running.
		ConfigServer s = new ConfigServer();
		s.setAdminServers("192.168.213.49:4483");
		s.init();
	}

}
