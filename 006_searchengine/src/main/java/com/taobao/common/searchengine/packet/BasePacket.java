package com.taobao.common.searchengine.packet;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.common.ByteBuffer;

/**
 * An anet packet: a 16-byte header (flag, chid, pcode, len) and a body of len bytes. A packet
 * being sent is encoded when its buffer is first asked for; a received one reads its body from
 * the buffer in decode(). A plain packet of an unknown pcode skips its body.
 */
public class BasePacket {
	private static final AtomicInteger CHID = new AtomicInteger();

	protected int pcode;
	protected int chid;
	protected int len;
	protected ByteBuffer byteBuffer;

	/**
	 * Takes a fresh channel id, which the reply echoes.
	 */
	protected void geneChid() {
		chid = CHID.incrementAndGet();
	}

	/**
	 * Writes a string as int32 (byte count + 1), the bytes and a 0 byte; null as int32 0.
	 */
	protected void writeString(String s) {
		if (s == null) {
			byteBuffer.putInt(0);
			return;
		}
		byte[] b = s.getBytes();
		byteBuffer.putInt(b.length + 1);
		byteBuffer.put(b);
		byteBuffer.put((byte) 0);
	}

	public boolean encode() {
		return false;
	}

	public boolean decode() {
		byteBuffer.skip(len);
		return true;
	}

	/**
	 * The packet's buffer, encoded first if it has none yet.
	 */
	public ByteBuffer getByteBuffer() {
		if (byteBuffer == null) {
			encode();
		}
		return byteBuffer;
	}

	public void setByteBuffer(ByteBuffer byteBuffer) {
		this.byteBuffer = byteBuffer;
	}

	public int getPcode() {
		return pcode;
	}

	public void setPcode(int pcode) {
		this.pcode = pcode;
	}

	public int getChid() {
		return chid;
	}

	public void setChid(int chid) {
		this.chid = chid;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}
}
