/*
 * Callback that Connection.onRead invokes with the reply to a posted packet.
 */
package com.taobao.common.searchengine.feed;

public interface Listener {
	boolean doReceive(BasePacket packet);
}
