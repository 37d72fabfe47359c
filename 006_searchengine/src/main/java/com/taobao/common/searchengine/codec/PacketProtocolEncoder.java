/*
 * Writes a BasePacket's prepared ByteBuffer to the MINA session and rejects any other message type
 * with a RuntimeException.
 */
package com.taobao.common.searchengine.codec;

import com.taobao.common.searchengine.packet.BasePacket;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class PacketProtocolEncoder extends ProtocolEncoderAdapter {

	public void encode(IoSession session, Object message,
			ProtocolEncoderOutput out) throws Exception {
		
        if(!(message instanceof BasePacket))
        	throw new RuntimeException("must send BasePacket");
        BasePacket packet = (BasePacket)message;
		ByteBuffer buf = packet.getByteBuffer();
		if(buf!=null){
			// flip switches the filled buffer to read mode, so the bytes up to the last write
			// position are sent; a null buffer sends nothing.
			buf.flip();
			out.write(buf);
		}
	}

}
