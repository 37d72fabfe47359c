/*
 * Hands MINA one PushDataEncoder and one PushDataDecoder, both built once in the constructor;
 * every getEncoder and getDecoder call returns those same two instances.
 */
package com.taobao.common.category.codec;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class PushDataCodecFactory implements ProtocolCodecFactory {
	private PushDataEncoder encoder;
	private PushDataDecoder decoder;

	public PushDataCodecFactory() {
		encoder = new PushDataEncoder();
		decoder = new PushDataDecoder();
	}

	public ProtocolEncoder getEncoder() throws Exception {
		return this.encoder;
	}

	public ProtocolDecoder getDecoder() throws Exception {
		return this.decoder;
	}

}
