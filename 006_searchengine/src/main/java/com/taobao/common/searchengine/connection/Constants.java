/*
 * Shared protocol constants: index-update commands, the packet header flag, packet type codes,
 * dump types, buffer size, a maximum group count, and default timeout and waiting-thread settings.
 * As interface fields they are all implicitly public, static and final, so any class can use them
 * directly.
 */
package com.taobao.common.searchengine.connection;

public interface Constants {

    static final String CONNECTION_POOL_KEY = "connections";
    
    // 更新索引命令
    static final int IU_CMD_ADD = 0x00000001;	// 新增文档
    static final int IU_CMD_REMOVEADD = 0x00000002;	// 删除后新增文档
    static final int IU_CMD_REMOVE = 0x00000003;	// 删除文档
    static final int IU_CMD_UPDATE = 0x00000004;	// 更新文档
    
    // 包头标示
    static final int ANET_PACKET_FLAG = 1097745780;
    
    // 包类型
    static final int DOC_PACKET = 1;
    static final int RETURN_PACKET = 2;
    static final int HEARTBEAT_PACKET = 4;
    static final int SERVER_TABLE_PACKET = 5;
    
    // dump类型
    static final int DUMP_TYPE_FULL = 1;
    static final int DUMP_TYPE_INSTANT = 2;
    
    static final int INOUT_BUFFER_SIZE = 8192;   							// 读写缓存大小
    static final int MAX_PART_NUMBER = 269597;	// 最大组数
    
    static final int DEFAULT_TIMEOUT = 1000;		// 超时时间
    static final int DEFAULT_WAIT_THREAD = 100;	// 默认等待线程数
}
