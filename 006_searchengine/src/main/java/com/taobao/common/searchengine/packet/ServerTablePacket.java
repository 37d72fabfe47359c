package com.taobao.common.searchengine.packet;

import com.taobao.common.searchengine.connection.Constants;

/**
 * Reads a server table reply: an int group count followed by that many 8-byte entries, kept as raw
 * bytes. encode writes nothing and reports success.
 */
public class ServerTablePacket extends BasePacket {
	private int groupNumber = 0;
	private byte[] groupServerTable = null;

	public ServerTablePacket() {
		this.pcode = Constants.SERVER_TABLE_PACKET;
	}

	@Override
	public boolean encode() {
		return true;
	}

	@Override
	public boolean decode() {
		groupNumber = byteBuffer.getInt();
		// Rejects a count larger than the remaining bytes can hold. For example, 20 remaining
		// bytes fit at most 2 entries.
		if (groupNumber > byteBuffer.remaining() / 8)
			return false;
		// A zero or negative count leaves the table null but still decodes successfully.
		if (groupNumber > 0) {
			groupServerTable = new byte[groupNumber * 8];
			byteBuffer.get(groupServerTable);
		}

		return true;
	}

	public int getGroupNumber() {
		return groupNumber;
	}

	public void setGroupNumber(int groupNumber) {
		this.groupNumber = groupNumber;
	}

	public byte[] getGroupServerTable() {
		return groupServerTable;
	}

	public void setGroupServerTable(byte[] groupServerTable) {
		this.groupServerTable = groupServerTable;
	}

}
