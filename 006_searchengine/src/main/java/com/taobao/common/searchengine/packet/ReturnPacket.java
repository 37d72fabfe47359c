package com.taobao.common.searchengine.packet;

import com.taobao.common.searchengine.connection.Constants;

/**
 * The dump server's reply to a document packet: an int32 code, 0 for success.
 */
public class ReturnPacket extends BasePacket {
	private int code = -1;

	public ReturnPacket() {
		this.pcode = Constants.RETURN_PACKET;
	}

	@Override
	public boolean decode() {
		if (len < 4) {
			byteBuffer.skip(len);
			return false;
		}
		code = byteBuffer.getInt();
		byteBuffer.skip(len - 4);
		return true;
	}

	public int getCode() {
		return code;
	}
}
