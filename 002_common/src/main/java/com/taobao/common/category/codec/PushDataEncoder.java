/*
 * Turns outgoing PacketedPushData and String messages into the frames PushDataDecoder reads, each
 * led by an int type marker. Each branch fills its own auto-expanding buffer, flips it for
 * reading, then writes and flushes it. Any other message type produces no output.
 */
package com.taobao.common.category.codec;

import com.taobao.common.category.config.CatServerConstant;
import com.taobao.common.category.remote.PacketedPushData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Writes the frames that PushDataDecoder reads: an int type (IS_PUSHDATA or IS_STRING_INFO) first, then the body.
 */
public class PushDataEncoder extends ProtocolEncoderAdapter {
	private static Log log = LogFactory.getLog(PushDataEncoder.class);

	public void encode(IoSession session, Object message,
			ProtocolEncoderOutput out) throws Exception {
		// An exception is logged and swallowed, so a message that fails to encode is dropped
		// without reaching the caller.
		try {
			//刷出数据
			out.flush();
			
			if (message instanceof PacketedPushData) {
				PacketedPushData ppd = (PacketedPushData) message;

				ByteBuffer buf = ByteBuffer.allocate(10240);
				buf.setAutoExpand(true);
				// 数据头
				buf.putInt(CatServerConstant.IS_PUSHDATA);

				// The decoder waits for this many bytes after the field, then reads BO units until
				// that many are consumed. So it must count every byte written after it.
				buf.putInt(ppd.getPPDLength());
				buf.putInt(ppd.getPushPattern());
				//一定有infoType
				buf.putInt(ppd.getInfoType());
				//一定有info
				byte[] info = ppd.getInfo().getBytes();
				buf.putInt(info.length);
				buf.put(info);
				for (PacketedPushData.BOUnit boUnit : ppd.getBOUnitList()) {
					buf.putInt(boUnit.getNameLength());
					buf.put(boUnit.getName());
					buf.putInt(boUnit.getDataLength());
					// A zero data length writes no bytes, and the decoder then reads an empty
					// array, so both sides stay aligned.
					if (0 != boUnit.getDataLength()) {
						buf.put(boUnit.getData());
					}
				}
				buf.flip();
				out.write(buf);
				out.flush();
			}
			if (message instanceof String) {
				String str = (String) message;
				// getBytes here and new String in the decoder both use the platform default
				// charset, so both ends must share it.
				ByteBuffer buf = ByteBuffer.allocate(str.getBytes().length + 4);
				buf.setAutoExpand(true);
				// 数据头
				buf.putInt(CatServerConstant.IS_STRING_INFO);
				buf.putInt(str.getBytes().length);
				buf.put(str.getBytes());
				buf.flip();
				out.write(buf);
				out.flush();
			}

		} catch (Exception e) {
			log.error("编码器在编码数据是出错：" + e.getMessage() + "\n引起错误的原因是："
					+ e.getCause());
		}
	}

}
