/*
 * Encodes a fixed heartbeat into a 64-byte buffer: the 16-byte header, whose length field is 12,
 * followed by three zero ints. Decoding is left to the base class.
 */
package com.taobao.common.searchengine.packet;

import com.taobao.common.searchengine.connection.Constants;

import org.apache.mina.common.ByteBuffer;

public class HeartbeatPacket extends BasePacket {

  public HeartbeatPacket() {
    this.pcode = Constants.HEARTBEAT_PACKET;
    this.geneChid();
  }

  @Override
  public boolean encode() {
    byteBuffer = ByteBuffer.allocate(64,false);
    byteBuffer.putInt(Constants.ANET_PACKET_FLAG);
    byteBuffer.putInt(chid);
    byteBuffer.putInt(pcode);
    byteBuffer.putInt(12);

    byteBuffer.putInt(0);
    byteBuffer.putInt(0);
    byteBuffer.putInt(0);
    return true;
  }

  @Override
  public boolean decode() {
    return super.decode();
  }
}
