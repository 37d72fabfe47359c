/*
 * Keeps the current list of dump servers by asking an admin server for its table. checkServerTable
 * sends a heartbeat at most once per 5 seconds, either waiting for the reply or posting it with
 * this object as listener. doReceive decodes a ServerTablePacket and swaps in a new list under the
 * write lock only when the table changed. getServer maps an id to one entry of that list under the
 * read lock.
 */
package com.taobao.common.searchengine.feed;

import com.taobao.common.searchengine.feed.packet.HeartbeatPacket;
import com.taobao.common.searchengine.feed.packet.ServerTablePacket;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

/**
 * DUMP主机控制：解析adminserver地址，向adminserver发送心跳包，
 * 解析应答包并更新serverList
 */
public class DumpServerMachine implements Listener {
	private static final Logger log = Logger.getLogger(DumpServerMachine.class);
	private String host = null;
	private int port = 0;

	// 发包体
	private TransportManager transport = null;
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private List<InetSocketAddress> serverList = new ArrayList<InetSocketAddress>();

	private long lastUpdateTime = 0;

	/**
	 * 构造函数
	 * 
	 * @param transport
	 * @param adminServer
	 */
	public DumpServerMachine(TransportManager transport, String adminServer) {
		this.transport = transport;
		try {
			// Expects host:port. With fewer than two parts, host stays null and port stays 0; if
			// the port fails to parse, the error is logged and host is already set.
			String[] parts = adminServer.split(":");
			if (parts.length >= 2) {
				this.host = parts[0];
				this.port = Integer.parseInt(parts[1].trim());
			}
		} catch (Exception e) {
			log.warn("parse failure: " + adminServer, e);
		}
	}

	/**
	 * 检查服务器列表
	 * 
	 * @param sync
	 *            是否同步
	 * @return
	 */
	public boolean checkServerTable(boolean sync) {
		// Within 5000 ms of the last attempt this returns true without contacting the admin
		// server. The time is stamped even when the reply is missing.
		if (this.lastUpdateTime > System.currentTimeMillis() - 5000) {
			return true;
		}

		Connection connection = this.transport.connect(this.host, this.port, 0);
		if (connection == null) {
			log.warn("connection failure: " + this.host + ":" + this.port);
			return false;
		}

		HeartbeatPacket packet = new HeartbeatPacket();
		BasePacket returnPacket;
		if (sync) {
			returnPacket = connection.sendPacket(packet, FeedConstant.DEFAULT_TIMEOUT);
			if (returnPacket == null) {
				log.warn("connection failure: " + this.host + ":" + this.port);
			}

			this.lastUpdateTime = System.currentTimeMillis();
			// doReceive always returns false, so a synchronous check that reaches the server
			// returns false even when the list was updated.
			return doReceive(returnPacket);
		} else {
			this.lastUpdateTime = System.currentTimeMillis();
			return connection.postPacket(packet, this);
		}
	}

	/*
	 * 处理应答
	 * 
	 * @see com.taobao.common.searchengine.feed.Listener#doReceive(com.taobao.common.searchengine.feed.BasePacket)
	 */
	@Override
	public boolean doReceive(BasePacket packet) {
		List<InetSocketAddress> list = new ArrayList<InetSocketAddress>();

		if (packet instanceof ServerTablePacket) {
			ServerTablePacket p = (ServerTablePacket) packet;
			int n = p.getGroupNumber();
			byte[] groupServerTable = p.getGroupServerTable();
			// Each server takes 8 bytes, so the table must hold at least n entries.
			if (groupServerTable == null || n < 0 || n > groupServerTable.length / 8) {
				log.warn("invalid GroupNumber: " + n + ", groupServerTable length: "
						+ (groupServerTable == null ? 0 : groupServerTable.length));
				return false;
			}

			int oldSize = 0;
			if (this.serverList != null) {
				oldSize = this.serverList.size();
			}
			if (oldSize != n) {
				log.warn("GroupNumber: " + n + " 组");
			}

			int equalCount = 0;
			for (int i = 0; i < n; ++i) {
				StringBuffer host = new StringBuffer(20);
				int index = i * 8;
				// Bytes 0 to 3 of an entry are the IPv4 octets, read as unsigned values.
				host.append(groupServerTable[index] & 255).append('.');
				host.append(groupServerTable[index + 1] & 255).append('.');
				host.append(groupServerTable[index + 2] & 255).append('.');
				host.append(groupServerTable[index + 3] & 255);
				index += 4;
				// Bytes 4 to 7 hold the port in little-endian order. For example, bytes 0x50,
				// 0x1F, 0, 0 give 0x1F50, which is 8016.
				int port = groupServerTable[index + 3] & 255;
				port <<= 8;
				port = port | (groupServerTable[index + 2] & 255);
				port <<= 8;
				port = port | (groupServerTable[index + 1] & 255);
				port <<= 8;
				port = port | (groupServerTable[index] & 255);
				InetSocketAddress addr = new InetSocketAddress(host.toString(), port);
				list.add(addr);

				if (oldSize == n) {
					if (this.serverList.get(i).equals(addr)) {
						++equalCount;
					}
				} else {
					log.warn("Group" + (i + 1) + ": " + addr);
				}
			}

			// An unchanged table leaves the list empty, so the old server list is kept. An empty
			// table does the same, because equalCount and n are both 0.
			if (equalCount == n) {
				list.clear();
			}
		}

		if (list.size() > 0) {
			log.warn("更新serverList:" + list.size());
			lock.writeLock().lock();
			try {
				// The whole list is replaced rather than edited, so a reader holding the old
				// reference still sees a complete list.
				this.serverList = list;
			} finally {
				lock.writeLock().unlock();
			}
		}

		return false; // 正常直接返回false;
	}

	/**
	 * 根据id获得服务器
	 * 
	 * @param id
	 * @return
	 */
	public InetSocketAddress getServer(String id) {
		if (this.serverList == null || this.serverList.size() == 0) {
			log.warn("serverList: " + this.serverList + ", serverList.size(): "
					+ this.serverList.size());
			return null;
		}

		// The sign bit is masked off before reducing by MAX_PART_NUMBER and then by the list size.
		// For example, a hashCode of 7 with three servers picks index 1. id must be non-null.
		int hash = (id.hashCode() & 0x7fffffff) % FeedConstant.MAX_PART_NUMBER;
		InetSocketAddress address = null;
		this.lock.readLock().lock();
		try {
			if (this.serverList.size() > 0) {
				address = this.serverList.get(hash % this.serverList.size());
			}
		} finally {
			this.lock.readLock().unlock();
		}

		if (address == null) {
			log.warn("serverList: " + this.serverList + ", serverList.size(): "
					+ this.serverList.size() + ", id:" + id + ", hash: " + hash);
		}

		return address;
	}

	/**
	 * 获得主机名
	 * 
	 * @return
	 */
	public String getHost() {
		return host;
	}

	/**
	 * 设置主机名
	 * 
	 * @param host
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * 获得端口号
	 * 
	 * @return
	 */
	public int getPort() {
		return port;
	}

	/**
	 * 设置端口号
	 * 
	 * @param port
	 */
	public void setPort(int port) {
		this.port = port;
	}
}
