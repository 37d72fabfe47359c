package com.taobao.common.searchengine.feed.packet;

import com.taobao.common.searchengine.feed.BasePacket;
import com.taobao.common.searchengine.feed.FeedConstant;

/**
 * The dump server's reply to a document packet: an int32 code, 0 for success.
 */
public class ReturnPacket extends BasePacket {
	private int code = -1;

	public ReturnPacket() {
		pcode = FeedConstant.RETURN_PACKET;
	}

	public boolean decode() {
		int end = byteBuffer.position() + len;
		if (len >= 4) {
			code = byteBuffer.getInt();
		}
		byteBuffer.position(end);
		return len >= 4;
	}

	public int getCode() {
		return code;
	}
}
