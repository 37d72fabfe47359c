package com.taobao.common.category.codec;

import com.taobao.common.category.config.CatServerConstant;
import com.taobao.common.category.remote.PacketedPushData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Each frame starts with an int type: IS_PUSHDATA is a packed push record and IS_STRING_INFO is a
 * length-prefixed string.
 * The type and total length of a partly received frame are kept as session attributes between
 * calls.
 */
public class PushDataDecoder extends CumulativeProtocolDecoder {

	private static Log log = LogFactory.getLog(PushDataDecoder.class);

	private static final String lengthKey = "length";

	private static final String typekey = "type";

	/**
	 * Rejects a length that is negative or larger than the bytes still buffered, so a bad length
	 * fails instead of reading past the data.
	 */
	private static int readLength(ByteBuffer in)
			throws ProtocolDecoderException {
		int len = in.getInt();
		if (len < 0 || len > in.remaining()) {
			throw new ProtocolDecoderException("Invalid field length: " + len);
		}
		return len;
	}

	protected boolean doDecode(IoSession session, ByteBuffer in,
			ProtocolDecoderOutput out) throws Exception {

		// type and length, or only the length once the type is kept in the session
		if (in.remaining() >= (session.getAttribute(typekey) == null ? 8 : 4)) {
			int length = 0;
			int type = 0;
			in.mark();
			// The type is read from the stream only once per frame. Later calls for the same frame
			// take it from the session.
			if (session.getAttribute(typekey) == null) {
				type = in.getInt();
				session.setAttribute(typekey, String.valueOf(type));
			} else {
				type = Integer.valueOf((String) session.getAttribute(typekey));
			}
			if (CatServerConstant.IS_PUSHDATA == type) {
				if (session.getAttribute(lengthKey) == null) {
					length = in.getInt();
					if (length < 0) {
						session.removeAttribute(typekey);
						throw new ProtocolDecoderException(
								"Invalid data length: " + length);
					}

					session.setAttribute(lengthKey, String.valueOf(length));
					log.debug(session.getLocalAddress().toString()
							+ "开始Decoding Data ... Total Length:" + length);
				} else {
					length = Integer.valueOf((String) session
							.getAttribute(lengthKey));
				}

				log.debug("\nReceiving Data ... :" + in.remaining() + " / "
						+ length);
				// The length counts every byte after the length field: push pattern, info type,
				// the info block and all units. Parsing starts only once all of them are buffered.
				if (in.remaining() >= length) {
					session.removeAttribute(lengthKey);
					session.removeAttribute(typekey);
					log.debug("Enough to Decoding Object.DeCoding Data..."
							+ in.remaining() + " / " + length);
					int start = in.position();

					// push pattern of data.
					PacketedPushData ppd = new PacketedPushData(in.getInt());
					// type of data.
					ppd.setInfoType(in.getInt());
					// the extra information.
					int typelen = readLength(in);
					byte[] info = new byte[typelen];
					in.get(info);
					ppd.setInfo(new String(info));
					// the DO data.
					while (in.position() - start < length) {
						byte[] boName = new byte[readLength(in)];
						in.get(boName);
						byte[] pushData = new byte[readLength(in)];
						in.get(pushData);
						ppd.addToBOUNitList(ppd.new BOUnit(boName, pushData));
					}
					out.write(ppd);
					out.flush();
					return true;
				}
			} else if (CatServerConstant.IS_STRING_INFO == type) {
				in.mark();
				int size = in.getInt();
				if (size < 0) {
					session.removeAttribute(typekey);
					throw new ProtocolDecoderException("Invalid string length: "
							+ size);
				}
				// If the string body is incomplete, the position goes back to the size field so
				// the next call reads it again. The type stays in the session.
				if (size > in.remaining()) {
					in.reset();
					return false;
				}
				byte[] inByte = new byte[size];
				in.get(inByte);
				String str = new String(inByte);
				log.debug("Decode String info :" + str);
				out.write(str);
				// 清除session设置
				session.setAttribute(typekey, null);
				out.flush();
				return true;
			} else {
				// For an unknown type, both session attributes are cleared and the buffered bytes,
				// whose frame length can't be known, are dropped.
				session.removeAttribute(lengthKey);
				session.removeAttribute(typekey);
				in.position(in.limit());
				throw new ProtocolDecoderException("Invalid data type: " + type);
			}
			return false;
		} else {
			// Too few bytes yet: keep them, the cumulative buffer waits for the rest.
			return false;
		}

	}

}
