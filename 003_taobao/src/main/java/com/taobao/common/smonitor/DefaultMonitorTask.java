/*
 * Base task with a no-op start and a logger that subclasses assign.
 */
package com.taobao.common.smonitor;

import org.apache.log4j.Logger;

public class DefaultMonitorTask implements MonitorTask{

	protected Logger log;
	public void start() {
		
	}

}
