/*
 * Contract for monitor tasks; the concrete tasks log one snapshot per start call.
 */
package com.taobao.common.smonitor;

public interface MonitorTask {
	
	public void start();

}
