/*
 * Contract for a versioned byte payload whose size callers can read.
 */
package com.taobao.common.category.remote;

public interface IPushable {
	public int getSize();
	public byte[] getData();
	public void setData(byte[] data, String version);
	public String getVersion();
}
