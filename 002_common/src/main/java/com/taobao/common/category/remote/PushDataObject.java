/*
 * Versioned payload that zips an object into bytes through ByteZipUtil when constructed and keeps
 * size equal to the current data length, or 0 when data is null. setData replaces bytes and
 * version together without zipping, which is how PacketedPushData rebuilds objects from raw unit
 * bytes.
 */
package com.taobao.common.category.remote;

import com.taobao.common.category.util.ByteZipUtil;

import java.io.Serializable;

public class PushDataObject implements IPushable, Serializable {
	private static final long serialVersionUID = -6118221588077594969L;
	private int size;
	private byte[] data;
	private String version;
	
	public PushDataObject(Object objectData, String version) {
		this.data = convertToBytes(objectData);
		this.version = version;
		if (null != this.data) 
			this.size = this.data.length;
		else size = 0;
	}
	
	@Override
	public int getSize() {
		return this.size;
	}

	@Override
	public byte[] getData() {
		return this.data;
	}
	
	@Override
	public void setData(byte[] data, String version) {
		this.data = data;
		this.version = version;
		if (null != data) this.size = data.length;
		else this.size = 0;
	}
	
	@Override
	public String getVersion() {
		return this.version;
	}
	
	/**
	 * A null object and a null zip result both leave data null and size 0.
	 */
	private byte[] convertToBytes(Object objectData) {
		if (null == objectData)
			return null;
		byte[] bytesZiped = ByteZipUtil.convertObjectToZipedBytes(objectData);
		if (null == bytesZiped)
			return null;
		return bytesZiped;
	}

}
