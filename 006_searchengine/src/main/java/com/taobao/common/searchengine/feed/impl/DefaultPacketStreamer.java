package com.taobao.common.searchengine.feed.impl;

import com.taobao.common.searchengine.feed.BasePacket;
import com.taobao.common.searchengine.feed.FeedConstant;
import com.taobao.common.searchengine.feed.packet.ReturnPacket;
import com.taobao.common.searchengine.feed.packet.ServerTablePacket;

import java.io.IOException;
import java.nio.ByteBuffer;

public class DefaultPacketStreamer {

	/**
	 * 创建一个Packet对象，该对象形式为headers + body
	 * @param buffer byteBuffer对象
	 * @return Packet对象
	 * @throws IOException
	 */
	public static BasePacket createPacket(ByteBuffer buffer) throws IOException {
			//header总是固定为16字节
			if(buffer.remaining() < 16) {
				return null;
			}
			int flag = buffer.getInt();
			int chid = buffer.getInt();
			int pcode = buffer.getInt();
			int len = buffer.getInt();
			// len must be 0..0x4000000 (64 MiB); otherwise the stream is treated as corrupt. The body
			// may still be on its way: the caller waits until len bytes remain.
			if(flag != FeedConstant.ANET_PACKET_FLAG || len < 0 || len > 0x4000000) {
				throw new IOException("streamer error. flag=" + flag + ", buffer.remaining()=" + buffer.remaining() + ", len=" + len);
			}
			
			BasePacket packet = null;
			// RETURN_PACKET and SERVER_TABLE_PACKET get typed packets; any other pcode gets a plain BasePacket.
			if(pcode == FeedConstant.RETURN_PACKET) {
				packet = new ReturnPacket();
			} else if(pcode == FeedConstant.SERVER_TABLE_PACKET) {
				packet = new ServerTablePacket();
			} else {
				packet = new BasePacket();
			}
			
			packet.setChid(chid);
			packet.setLen(len);
			
			return packet;
	}
}
