/*
 * Loop that runs about once a second over every Sph in SphDRuntime. For the
 * count-plus-average-time type, it cuts the live count valve by 2 while the average elapsed time
 * exceeds its valve, and it restores the default valve once the average falls back. When the day
 * of month changes, it zeroes every Sph's effect and pass counts. It runs until stop clears the
 * volatile flag.
 */
package com.taobao.common.stable;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <p>
 * 检测器 线程类
 */
public class SphMonitor implements Runnable {

	private static Logger log = Logger.getLogger(SphMonitor.class);

	private volatile boolean status = true;

	public void run() {

		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		while (status) {
			try {
				Map<String, Sph> ctsphMap = SphDRuntime.getAllSphs();
				if (ctsphMap != null && ctsphMap.size() > 0) {
					calendar.setTimeInMillis(System.currentTimeMillis());
					int now = calendar.get(Calendar.DAY_OF_MONTH);
					// 跨天时重置所有sph的计数
					boolean newDay = now != day;
					// day is updated on every pass, so the counts reset only once per change of
					// day.
					day = now;
					Set<Map.Entry<String, Sph>> sets = ctsphMap.entrySet();
					for (Map.Entry<String, Sph> entry : sets) {
						String key = entry.getKey();
						CtSph sph = (CtSph) entry.getValue();
						// 获取平均时间，判断与控制值的大小
						if (ValveType.COUNT_AND_AVGELAPSED_VALVE_TYPE == sph.getValveType()) {
							int aveElapsed = sph.getDetailElapsed().getArrayAvg();
							if (aveElapsed > sph.getAvgElpasedValve()) {
								// The cuts stop once the valve is at or below the low count valve.
								if (sph.getCountValve().get() <= sph.getLowCountValve()) {
									log.info(key + " LowCountValve=" + sph.getLowCountValve());
								} else {
									// For example, with valve 150 and an average of 3500 against
									// 3100, the valve becomes 148 on this pass.
									int cv = sph.getCountValve().addAndGet(-2);
									log.info(key + " decrement CountValve=" + cv + " avgElapsed=" + aveElapsed);
								}
							} else {
								if (sph.getCountValve().get() < sph.getDefaultCountValve()) {
									sph.getCountValve().set(sph.getDefaultCountValve());
									log.info(key + " reset CountValve=" + sph.getDefaultCountValve());
								}
							}
						}
						if (newDay) {
							// 重置
							sph.setEffectCount(0);
							sph.setPassCount(0);
						}
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {

				}
			} catch (Throwable e) {
				// Catching Throwable keeps the loop alive after an error in any one pass.
				log.error("ShpMonitor error", e);
			}
		}

	}

	/**
	 * 终止
	 */
	public void stop() {
		status = false;
	}

}
