/*
 * Supplies MINA with the packet encoder and decoder. Each factory creates one of each and returns
 * those same instances on every call, so all sessions built from one factory share them.
 */
package com.taobao.common.searchengine.codec;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;

public class PacketProtocolFactory implements ProtocolCodecFactory
{
	ProtocolEncoderAdapter encoder = new PacketProtocolEncoder();
	ProtocolDecoder decoder = new PacketProtocolDecoder();
	
	public ProtocolDecoder getDecoder() throws Exception
	{
		return decoder;
	}

	public ProtocolEncoder getEncoder() throws Exception
	{
		return encoder;
	}
}
