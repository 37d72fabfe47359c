/*
 * Shared constants for the feed client: update command codes, packet type codes, dump types, the
 * 8192-byte I/O chunk, the hashing modulus, and the default timeout and waiting-thread limits.
 */
package com.taobao.common.searchengine.feed;

/**
 * 常量池
 */
public class FeedConstant {
	public static final int IU_CMD_ADD = 1;
	public static final int IU_CMD_REMOVEADD = 2;
	public static final int IU_CMD_REMOVE = 3;
	public static final int IU_CMD_UPDATE = 4;

	public static final int ANET_PACKET_FLAG = 1097745780;

	public static final int DOC_PACKET = 1;
	public static final int RETURN_PACKET = 2;
	public static final int HEARTBEAT_PACKET = 4;
	public static final int SERVER_TABLE_PACKET = 5;

	public static final int DUMP_TYPE_FULL = 1;
	public static final int DUMP_TYPE_INSTANT = 2;

	public static final int INOUT_BUFFER_SIZE = 8 * 1024;
	/**
	 * Ids are hashed modulo this value before being reduced modulo the server count in
	 * DumpServerMachine.getServer.
	 */
	public static final int MAX_PART_NUMBER = 269597; // 读取服务器时取模

	public static final int DEFAULT_TIMEOUT = 2000; // 2s
	public static final int DEFAULT_WAIT_THREAD = 100; // 100个线程可以阻塞
}
