/*
 * Servlet filter base: init builds the main-request CtSph, initializes SphDRuntime and starts an
 * SphMonitor on its own thread; destroy stops that monitor, and subclasses reach the Sph through
 * getSph.
 */
package com.taobao.common.stable;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

public abstract class SphCommanFilter implements Filter {

	private SphMonitor monitor = null;
	private Sph sph = null;

	public void destroy() {
		if (monitor != null) {
			monitor.stop();
		}
	}

	public void init(FilterConfig fConfig) throws ServletException {

		sph = new CtSph(SphCons.MAIN_REQUEST_SPH, SphCons.SEMAPHORE_LEVEL_1,
				SphCons.MAIN_REQUSET_VALVE, SphCons.SEMAPHORE_LEVEL_4,
				ValveType.COUNT_AND_AVGELAPSED_VALVE_TYPE);

		SphDRuntime.init(null);
		// Stops any monitor left by an earlier init before replacing it.
		if (monitor != null) {
			monitor.stop();
		}
		monitor = new SphMonitor();
		new Thread(monitor).start();
	}

	public Sph getSph() {
		return sph;
	}
}
