/*
 * Heartbeat request: encode() writes the 16-byte header with a body length of 12, followed by
 * three zero ints, into a 64-byte buffer, leaving the position at 28. Decoding is left to
 * BasePacket.
 */
package com.taobao.common.searchengine.feed.packet;

import com.taobao.common.searchengine.feed.BasePacket;
import com.taobao.common.searchengine.feed.FeedConstant;

import java.nio.ByteBuffer;

public class HeartbeatPacket extends BasePacket {
    public HeartbeatPacket() {
        pcode = FeedConstant.HEARTBEAT_PACKET;
    }

    public boolean encode() {
        geneChid();
        //获取一个心跳的容器
        byteBuffer = ByteBuffer.allocate(64);
        byteBuffer.putInt(FeedConstant.ANET_PACKET_FLAG); //flag
        byteBuffer.putInt(chid); //chid
        byteBuffer.putInt(pcode); //pcode
        byteBuffer.putInt(12); //bodylen
        byteBuffer.putInt(0);
        byteBuffer.putInt(0);
        byteBuffer.putInt(0);
        return true;
    }

    public boolean decode() {
        return super.decode();
    }

}
