/*
 * Drives one non-blocking socket to a server through a caller-supplied Selector, with this object
 * as the key attachment. Senders queue packets under lock and switch the key to write interest.
 * onWrite batches queued bytes into one buffer, records each packet in waitReplyList by its chid,
 * and writes. onRead parses replies, matches them by chid, and either calls the packet's listener
 * or stores the reply and wakes the thread blocked in sendPacket. connectState is 1 after open, 2
 * once the connect finishes and 3 after close.
 */
package com.taobao.common.searchengine.feed;

import com.taobao.common.searchengine.feed.impl.DefaultPacketStreamer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * 连接对象
 */
public class Connection {
	private static final Logger log = Logger.getLogger(Connection.class);
	private InetSocketAddress address = null;
	private Selector selector = null;
	private SocketChannel channel = null;
	private SelectionKey key = null;

	private Queue<BasePacket> writeQueue = new LinkedList<BasePacket>();
	private Map<Integer, BasePacket> waitReplyList = new ConcurrentHashMap<Integer, BasePacket>(16);

	private ReentrantLock lock = new ReentrantLock();
	// 连接用
	private long lastConnectTime = 0;
	private int connectState = 0;
	private int maxWaitThreadCount = FeedConstant.DEFAULT_WAIT_THREAD;
	/**
	 * This counter is static, so sendPacket's wait limit counts blocked threads across all
	 * connections, while each instance compares it with its own maxWaitThreadCount.
	 */
	private static AtomicInteger waitThreadCount = new AtomicInteger();


	private static final int MAX_WAITREPLAYLIST_SIZE = 200;
	// 读缓冲
	private ByteBuffer readByteBuffer = null;
	private BasePacket returnPacket = null; // 当前应答包
	private ByteBuffer unsent = null; // 上次未写完的数据

	/**
	 * 构造函数
	 * 
	 * @param selector
	 * @param address
	 */
	public Connection(Selector selector, InetSocketAddress address) {
		this.selector = selector;
		this.address = address;
	}

	/**
	 * 打开连接
	 */
	public void open() {
		// open does nothing while a channel exists. lastConnectTime is set before the attempt, so
		// needReConnect still waits a second after a failure, and any failure leaves channel null.
		if (this.channel == null) {
			boolean bConn = false;
			this.lastConnectTime = System.currentTimeMillis();
			this.connectState = 1;
			try {
				this.channel = SocketChannel.open();
				this.channel.configureBlocking(false);
				this.channel.connect(this.address);
				bConn = true;
				this.key = this.channel.register(this.selector, SelectionKey.OP_CONNECT, this);
				log.warn("新连接, size: " + this.selector.keys().size() + ", addr:"
						+ this.address.toString());
			} catch (IOException e) {
				if (bConn) {
					try {
						this.channel.close();
					} catch (IOException e1) {
					}
				}
				this.channel = null;
				log.error(e, e);
			}
		}
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		try {
			if (channel != null) {
				// The key is cancelled before the channel closes. Dropping both buffers discards
				// partly read reply bytes and unsent output, so a reopened connection starts with
				// empty buffers.
				key.cancel();
				channel.close();
				channel = null;
				log.warn("关闭连接, addr:" + this.address.toString());
			}

			this.readByteBuffer = null;
			this.unsent = null;
			this.connectState = 3;
		} catch (IOException e) {
			this.channel = null;
			log.error(e, e);
		}
	}

	/**
	 * 是否需要断线重连
	 */
	public boolean needReConnect() {
		final long delay = 1000; // 1秒
		// Returns true only when open() has run at least once, more than 1000 ms ago, and the
		// channel has since been dropped. A lastConnectTime of 0 means the connection was never
		// opened.
		if (this.lastConnectTime == 0 || this.lastConnectTime > System.currentTimeMillis() - delay) {
			return false;
		}

		return this.channel == null;
	}

	/**
	 * 连接异常
	 */
	public void onError(Throwable e) {
		this.close();
		log.error(e, e);
	}

	/**
	 * 连接事件
	 */
	public void onConnection() {
		try {
			SocketChannel ch = (SocketChannel) this.key.channel();
			if (ch.finishConnect()) {
				// Write interest alone flushes packets queued before the connect finished; onWrite
				// switches to read interest once the queue is empty.
				this.key.interestOps(SelectionKey.OP_WRITE);
				this.connectState = 2;
			} else {
				close();
			}
		} catch (IOException e) {
			close();
			log.error(address.toString(), e);
		}
	}

	/**
	 * 确认内存空间
	 */
	private void ensureFree(int size) {
		// Leaves the buffer ready for channel.read, with unread bytes first and at least size
		// bytes free. Growing doubles until the room after the old limit fits. For example,
		// capacity 8192, limit 8192, position 3000 and size 8192 give a 16384-byte buffer holding
		// the 5192 unread bytes at its start.
		if (this.readByteBuffer == null) {
			this.readByteBuffer = ByteBuffer.allocate(size);
		} else if (this.readByteBuffer.capacity() - this.readByteBuffer.limit() < size) {
			int bufsize = this.readByteBuffer.capacity() * 2;
			while (bufsize - this.readByteBuffer.limit() < size) {
				bufsize <<= 1;
			}
			ByteBuffer grown = ByteBuffer.allocate(bufsize);
			grown.put(this.readByteBuffer);
			this.readByteBuffer = grown;
		} else {
			// keep the unread bytes, at the start, and read after them
			this.readByteBuffer.compact();
		}
	}

	/**
	 * 数据读取事件
	 */
	public void onRead() {
		try {
			ensureFree(FeedConstant.INOUT_BUFFER_SIZE);
			int ret = channel.read(this.readByteBuffer);

			// A negative count means the peer closed the stream, so the connection is rebuilt at
			// once.
			if (ret < 0) {
				close();
				open();
				return;
			}

			this.readByteBuffer.flip();

			int readCnt = 0;
			int allocLen = 0;

			while (ret > 0) {
				while (true) {
					// 在缓冲区中查找应答packet
					if (this.returnPacket == null) {
						this.returnPacket = DefaultPacketStreamer.createPacket(this.readByteBuffer);
					}
					BasePacket packet = this.returnPacket;
					if (packet == null)
						break;
					if (this.readByteBuffer.remaining() < packet.getLen())
						break;

					packet.setByteBuffer(this.readByteBuffer);
					packet.decode();

					// Replies are matched to requests by chid. A reply with no entry, such as one
					// arriving after sendPacket gave up, is dropped.
					BasePacket sentPacket = waitReplyList.remove(packet.getChid());
					if (sentPacket != null) {
						Listener listener = sentPacket.getListener();
						if (listener != null) {
							listener.doReceive(packet);
						} else {
							sentPacket.setReturnPacket(packet);
							synchronized (sentPacket) {
								sentPacket.notify();
							}
						}
					}
					this.returnPacket = null;
				}

				// A read that did not fill the buffer ends the loop; only a full buffer leads to
				// another read.
				if (this.readByteBuffer.capacity() - this.readByteBuffer.limit() > 0) {
					break;
				}

				if (readCnt >= 10) {
					break; // 每次读取不超过81920
				}

				// This reserves the exact shortfall of a large pending packet. For example, a
				// length of 20000 with 5000 bytes buffered needs 15000, which is more than 8192,
				// so 15000 bytes are made free.
				if (this.returnPacket != null
						&& this.returnPacket.getLen() - this.readByteBuffer.remaining() > FeedConstant.INOUT_BUFFER_SIZE) {
					allocLen = this.returnPacket.getLen() - this.readByteBuffer.remaining();
				} else {
					allocLen = FeedConstant.INOUT_BUFFER_SIZE;
				}

				ensureFree(allocLen);
				ret = channel.read(this.readByteBuffer);
				this.readByteBuffer.flip();
				++readCnt;
			}
		} catch (IOException e) {
			close();
			log.error(e, e);
		}
	}

	/**
	 * 数据写出事件
	 */
	public void onWrite() {
		// unsent is left flipped by the last partial write, and compact readies it for appending
		// after its leftover bytes.
		ByteBuffer output = this.unsent;
		if (output != null) {
			output.compact(); // the rest goes out first, new packets after it
		}

		lock.lock();
		try {
			BasePacket packet;
			while ((packet = writeQueue.peek()) != null) {
				ByteBuffer buffer = packet.getByteBuffer();
				if (buffer == null) {
					writeQueue.remove();
					synchronized (packet) {
						packet.notify(); // notify一下，不然会一直阻塞caller端,直到超时
					}
				} else {
					// Packet buffers hold their encoded bytes from 0 to position. A new output
					// buffer is 8192 bytes, or the packet size if that is larger. A packet that
					// does not fit in an existing buffer stays queued for the next write event.
					if (output == null) {
						if (buffer.position() < FeedConstant.INOUT_BUFFER_SIZE) {
							output = ByteBuffer.allocate(FeedConstant.INOUT_BUFFER_SIZE);
						} else {
							output = ByteBuffer.allocate(buffer.position());
						}
					} else if (output.remaining() < buffer.position()) {
						break;
					}

					buffer.flip();
					output.put(buffer);
					writeQueue.remove();
					if (waitReplyList.size() > 2) {
						log.info("waitReplyList = " + waitReplyList.size());
					}
					if (waitReplyList.size() > MAX_WAITREPLAYLIST_SIZE) {
						log.error("waitReplyList.size > 200 , put failed!");
					} else {
						// The packet is registered before its bytes are written, so a fast reply
						// already finds its entry. Past 200 waiting entries the packet is not
						// registered, and onRead finds no entry for its reply.
						waitReplyList.put(packet.getChid(), packet);
					}
				}
			}

			if (writeQueue.isEmpty()) {
				key.interestOps(SelectionKey.OP_READ);
			}
		} finally {
			lock.unlock();
		}

		if (output != null) {
			output.flip();
			try {
				// The write runs outside the lock so senders can keep queuing. Bytes the socket
				// did not take are kept in unsent, and write interest is restored.
				channel.write(output);
				this.unsent = output.hasRemaining() ? output : null;
				if (this.unsent != null) {
					key.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
				}
			} catch (IOException e) {
				close();
				log.error(e, e);
			}
		}
	}

	/**
	 * 发送包
	 * 
	 * @param packet
	 * @param timeout
	 * @return
	 */
	public BasePacket sendPacket(BasePacket packet, int timeout) {
		lock.lock();
		try {
			writeQueue.offer(packet);
			// Interest is changed only on a connected channel; otherwise the packet waits in the
			// queue until onConnection enables writing. wakeup lets a selector blocked in select
			// see the new interest.
			if (key != null && ((SocketChannel) key.channel()).isConnected()) {
				key.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
				selector.wakeup();
			}

		} catch (CancelledKeyException e) {
			close();
			log.error(e, e);
		} finally {
			lock.unlock();
		}

		try {
			if (this.channel == null && this.connectState > 2) {
				log.error("channel=" + this.channel + ", connectState=" + this.connectState);
				return null;
			}

			// When the shared waiting count is at its limit, the thread does not wait and returns
			// whatever reply has already arrived, possibly null.
			if (waitThreadCount.get() < maxWaitThreadCount) {
				waitThreadCount.incrementAndGet();
				synchronized (packet) {
					packet.wait(timeout); // 等待应答
				}
				waitThreadCount.decrementAndGet();
			} else {
				log.error("有" + waitThreadCount.get() + "线程在等待了。");
			}

			return packet.getReturnPacket();
		} catch (InterruptedException e) {
			waitThreadCount.decrementAndGet();
			log.error(e, e);
		} finally {
			// Removing the chid every time means a reply arriving after the timeout matches no
			// entry.
			waitReplyList.remove(packet.getChid());
		}

		return null;
	}

	/**
	 * post包
	 * 
	 * @param packet
	 * @param listener
	 * @return
	 */
	public boolean postPacket(BasePacket packet, Listener listener) {
		// The listener makes onRead call doReceive instead of notifying a waiter. A return of true
		// only means the packet was queued.
		packet.setListener(listener);

		lock.lock();
		try {
			writeQueue.offer(packet);
			if (key != null && ((SocketChannel) key.channel()).isConnected()) {
				key.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
				selector.wakeup();
			}

			return true;
		} catch (CancelledKeyException e) {
			close();
			log.error(e, e);
		} finally {
			lock.unlock();
		}

		return false;
	}

	public int getMaxWaitThreadCount() {
		return maxWaitThreadCount;
	}

	public void setMaxWaitThreadCount(int maxWaitThreadCount) {
		this.maxWaitThreadCount = maxWaitThreadCount;
	}

	public InetSocketAddress getAddress() {
		return address;
	}
}
