/*
 * Turns accumulated MINA bytes into BasePacket objects, emitting at most one decoded packet per
 * doDecode call and leaving incomplete data buffered for the next read.
 */
package com.taobao.common.searchengine.codec;

import com.taobao.common.searchengine.packet.BasePacket;
import com.taobao.common.searchengine.packet.DefaultPacketStreamer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class PacketProtocolDecoder extends CumulativeProtocolDecoder {
	private static final Log logger = LogFactory
			.getLog(PacketProtocolDecoder.class);

	protected boolean doDecode(IoSession session, ByteBuffer in,
			ProtocolDecoderOutput out) throws Exception {
		if (!in.hasRemaining()) {
			logger.debug("NO bytes to read keep waiting...");
			return false;
		}
		// Saved so that any bytes createPacket consumed can be restored when no full packet is
		// available yet.
		int origonPos = in.position();
		BasePacket packet = DefaultPacketStreamer.createPacket(in);
		// A null from createPacket is treated as an incomplete packet. Returning true makes
		// CumulativeProtocolDecoder call again while bytes remain, so several packets in one read
		// all get emitted.
		if (packet != null) {
			packet.decode();
			out.write(packet);

			return true;
		} else {
			// Reset the position to make sure the buffer is in position when
			// return
			in.position(origonPos);
			return false;
		}
	}
}
