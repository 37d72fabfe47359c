package com.taobao.common.searchengine.packet;

import com.taobao.common.searchengine.connection.Constants;

import java.io.IOException;

import org.apache.mina.common.ByteBuffer;

public class DefaultPacketStreamer {
	/**
	 * The header is four ints (flag, chid, pcode, len), 16 bytes in all. Below 16 remaining bytes
	 * this returns null and consumes nothing.
	 */
	public static BasePacket createPacket(ByteBuffer byteBuffer) throws IOException {
		int flag = 0;
		int chid = 0;
		int pcode = 0;
		int len = 0;
		BasePacket packet = null;

		if (byteBuffer.remaining() < 16)
			return null;

		flag = byteBuffer.getInt();
		chid = byteBuffer.getInt();
		pcode = byteBuffer.getInt();
		len = byteBuffer.getInt();
		// By now the header has been read. A bad flag or a body over 64 MiB rejects the stream; a
		// body not complete yet gives null, so the decoder waits for the rest.
		if (flag != Constants.ANET_PACKET_FLAG || len < 0 || len > 67108864)
			throw new IOException("streamer error. flag=" + flag + ", buffer.remaining()=" + byteBuffer.remaining()
					+ ", len=" + len);
		if (byteBuffer.remaining() < len)
			return null;

		if (pcode == Constants.RETURN_PACKET) {
			packet = new ReturnPacket();
		} else if (pcode == Constants.SERVER_TABLE_PACKET) {
			packet = new ServerTablePacket();
		} else {
			packet = new BasePacket();
		}

		// The buffer is left positioned at the start of the body for decode().
		packet.setByteBuffer(byteBuffer);
		packet.setChid(chid);
		packet.setLen(len);
		packet.setPcode(pcode);
		return packet;
	}

}
