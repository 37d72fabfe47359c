/*
 * Registers a fake connection-pool MBean under a JBoss-style name, then runs the monitor tasks and
 * compares what they log. Each task is built with a logger that writes only to a StringWriter, so
 * the captured text is exactly the task's output. The thread test starts three waiting threads
 * that share a name prefix and checks how they are grouped and counted.
 */
package com.taobao.common.smonitor;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import javax.management.ObjectName;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;

public class MonitorTaskTest {

	/**
	 * Wrapped below in a StandardMBean with this interface given, so each getter becomes a
	 * read-only attribute.
	 */
	public interface PoolMBean {
		int getMaxConnectionsInUseCount();

		int getInUseConnectionCount();

		int getAvailableConnectionCount();

		int getConnectionCount();

		int getMaxSize();

		int getMinSize();
	}

	/**
	 * Each getter returns a different number, so the logged list 8,3,17,5,20,2 also proves the
	 * order in which the figures are read.
	 */
	public static class Pool implements PoolMBean {
		public int getMaxConnectionsInUseCount() {
			return 8;
		}

		public int getInUseConnectionCount() {
			return 3;
		}

		public int getAvailableConnectionCount() {
			return 17;
		}

		public int getConnectionCount() {
			return 5;
		}

		public int getMaxSize() {
			return 20;
		}

		public int getMinSize() {
			return 2;
		}
	}

	private static Logger logger(StringWriter out) {
		// A new logger name for each call keeps appenders from stacking up. Turning additivity off
		// keeps the text out of the root logger's appenders.
		Logger log = Logger.getLogger("mbean-test-" + System.nanoTime());
		log.addAppender(new WriterAppender(new PatternLayout("%m%n"), out));
		log.setAdditivity(false);
		return log;
	}

	/** The figures of a connection pool MBean, found by name or by pattern. */
	@Test
	public void connectionPoolFigures() throws Exception {
		ObjectName name = new ObjectName("jboss.jca:service=ManagedConnectionPool,name=orderDS");
		ManagementFactory.getPlatformMBeanServer().registerMBean(new javax.management.StandardMBean(new Pool(), PoolMBean.class), name);
		try {
			StringWriter out = new StringWriter();
			// A pool that is named but not registered logs null for all six figures. With no names
			// given, only the registered orderDS is found.
			new ConpoolMonitorTask(logger(out), new String[] { "orderDS", "noDS" }).start();
			new ConpoolMonitorTask(logger(out), null).start();
			assertEquals("DS:orderDS[8,3,17,5,20,2]noDS[null,null,null,null,null,null]\nDS:orderDS[8,3,17,5,20,2]\n", out.toString());
		} finally {
			// Unregistering in finally keeps this MBean out of any later test in the same JVM.
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(name);
		}
	}

	/** Thread groups of three or more threads are counted by state. */
	@Test
	public void threadGroups() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// The three threads block on the latch and share the prefix "poolworker", so they form one
		// group of three in the same state.
		for (int i = 0; i < 3; i++) {
			Thread t = new Thread(() -> {
				try {
					done.await();
				} catch (InterruptedException ignored) {
				}
			}, "poolworker-" + i);
			t.start();
		}
		try {
			// Gives the threads time to reach await before the dump is taken.
			Thread.sleep(100);
			StringWriter out = new StringWriter();
			new ThreadPoolMonitorTask(logger(out), null).start();
			assertTrue(out.toString(), out.toString().startsWith("Thread-dump:"));
			assertTrue(out.toString(), out.toString().contains("poolworker[0,0,0,3,0,0]"));
			out.getBuffer().setLength(0);
			// Given the prefix "poolwork", the task logs only that group, under the prefix it was
			// given.
			new ThreadPoolMonitorTask(logger(out), "poolwork").start();
			assertEquals("Thread-dump:poolwork[0,0,0,3,0,0]\n", out.toString());
		} finally {
			// Releases the waiting threads even when an assertion fails.
			done.countDown();
		}
	}
}
