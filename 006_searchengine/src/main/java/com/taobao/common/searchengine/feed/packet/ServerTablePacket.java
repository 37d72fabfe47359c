/*
 * Server-table reply from the admin server; encode() writes nothing, and decode() reads a group
 * count followed by that many 8-byte entries into one byte array.
 */
package com.taobao.common.searchengine.feed.packet;

import com.taobao.common.searchengine.feed.BasePacket;
import com.taobao.common.searchengine.feed.FeedConstant;

public class ServerTablePacket extends BasePacket {
    // 服务器组个数
    private int groupNumber = 0;
    // 每组8字节
    private byte[] groupServerTable = null;
    public ServerTablePacket() {
        pcode = FeedConstant.SERVER_TABLE_PACKET;
    }

    /**
     * 空实现
     */
    public boolean encode() {
        return true;
    }

    /**
     * 根据返回包设置该包内容
     * @return boolean
     */
    public boolean decode() {
        groupNumber = byteBuffer.getInt();
        // The count is rejected if the remaining bytes cannot hold it; 20 bytes left allows at
        // most 2 groups.
        if (groupNumber > byteBuffer.remaining() / 8) {
            return false;
        }
        // A count of 0 or below still succeeds but leaves the table null.
        if (groupNumber > 0){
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
