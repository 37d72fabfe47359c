/*
 * Builds and logs a one-line thread summary. Every live JVM thread is grouped by name and counted
 * per Thread.State, and groups with at least three threads are printed. The line then adds
 * maxThreads and the current thread count for each JBoss web AJP thread pool. Grouping uses the
 * comma-separated keys from the constructor when given, otherwise the name prefix from suffixName.
 * getThreadInfo does all the work; start only hands its string to the logger.
 */
package com.taobao.common.smonitor;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class ThreadPoolMonitorTask implements MonitorTask{
	private Logger log;

	private String[] threadNameKeys = null;

	public ThreadPoolMonitorTask(Logger mbeanLog, String param) {
		this.log = mbeanLog;
		if (param != null) {
			// Keys are matched as substrings in array order, so a thread whose name contains two
			// keys is counted under the first only, and threads matching no key are left out.
			threadNameKeys = param.split(",");
		}
	}

	public void start() {
		log.info(getThreadInfo());
	}

	/**
	 * Per-state counters for one group; toString prints them in the order NEW, BLOCKED, RUNNABLE,
	 * WAITING, TERMINATED, TIMED_WAITING.
	 */
	class ThreadState {
		private String name;
		public int NEW;
		public int BLOCKED;
		public int RUNNABLE;
		public int WAITING;
		public int TERMINATED;
		public int TIMED_WAITING;
		public ThreadState(String name) {
			this.name = name;
		}

		public int count() {
			return NEW + BLOCKED + RUNNABLE + WAITING + TERMINATED + TIMED_WAITING;
		}

		public void add(ThreadInfo ti) {
			Thread.State s = ti.getThreadState();
			if (Thread.State.BLOCKED == s) {
				BLOCKED++;
				return;
			}
			if (Thread.State.NEW == s) {
				NEW++;
				return;
			}
			if (Thread.State.RUNNABLE == s) {
				RUNNABLE++;
				return;
			}
			if (Thread.State.WAITING == s) {
				WAITING++;
				return;
			}
			if (Thread.State.TERMINATED == s) {
				TERMINATED++;
				return;
			}
			if (Thread.State.TIMED_WAITING == s) {
				TIMED_WAITING++;
				return;
			}
		}

		public String toString() {
			return name + "[" + NEW + "," + BLOCKED + "," + RUNNABLE + "," + WAITING + "," + TERMINATED + "," + TIMED_WAITING + "]";
		}
	}

	private String getThreadInfo() {
		StringBuilder buf = new StringBuilder();

		buf.append("Thread-dump:");

		ThreadMXBean tmbean = ManagementFactory.getThreadMXBean();

		long[] tids = tmbean.getAllThreadIds();
		// Requests the full stack depth for every id, though only the name and state are read
		// below.
		ThreadInfo[] tinfos = tmbean.getThreadInfo(tids, Integer.MAX_VALUE);

		// LinkedHashMap keeps groups in the order their first thread was seen, which is also the
		// printed order.
		Map<String, ThreadState> keyMap = new LinkedHashMap<String, ThreadState>();
		for (ThreadInfo ti : tinfos) {
			if (ti == null) { // ended after its id was read
				continue;
			}
			String name = ti.getThreadName();
			if (threadNameKeys != null) {
				for (String key : threadNameKeys) {
					if (name.indexOf(key) != -1) {
						ThreadState state = keyMap.get(key);
						if (state == null) {
							state = new ThreadState(key);
							keyMap.put(key, state);
						}
						state.add(ti);
						break;
					}
				}
			} else {
				name = suffixName(name);
				ThreadState state = keyMap.get(name);
				if (state == null) {
					state = new ThreadState(name);
					keyMap.put(name, state);
				}
				state.add(ti);

			}

		}

		buf.append(printThreadInfo2(keyMap));
		Set<ObjectName> objectNames = MBeanServerService.getObjectName("jboss.web:type=ThreadPool,*");
		if(objectNames!=null){
			for(ObjectName objectName:objectNames){
				String name = objectName.getCanonicalName();
				// Only pools whose canonical name contains ajp are reported, each as
				// ajp-thread-pool[maxThreads,currentThreadCount].
				if(name.indexOf("ajp")!=-1){
					String maxThreads = MBeanServerService.getMBeanAttribute(objectName, "maxThreads");
					String currentThreadCount = MBeanServerService.getMBeanAttribute(objectName, "currentThreadCount");
					buf.append("ajp-thread-pool[");
					buf.append(maxThreads);
					buf.append(",");
					buf.append(currentThreadCount);
					buf.append("]");
				}
			}
		}
		return buf.toString();
	}
	
	private static final char[] separator = new char[]{'-',':'};

	/**
	 * Cuts the name at the first '-' if it has one, else at the first ':', then turns brackets
	 * into spaces and trims. Separators are tried in array order, not by position, so a:b-c
	 * becomes a:b, and [ThreadPool Manager] - Idle Thread becomes ThreadPool Manager.
	 */
	private String suffixName(String name) {
		 
		if(name==null||name.length()<=0){
			return name;
		}
		for(char c:separator){
			int s = name.indexOf(c);
			if(s!=-1){
				name = name.substring(0, s);
				break;
			}
		}

		name = name.replace('[', ' ');		
		name = name.replace(']', ' ');
		return name.trim();

	}

	private String printThreadInfo2(Map<String, ThreadState> keyMap) {
		StringBuilder sb = new StringBuilder();
		// Groups with fewer than three threads are dropped; a group of two WAITING threads never
		// appears.
		for (ThreadState o : keyMap.values()) {
			if (o.count() >= 3)
				sb.append(o);
		}
		return sb.toString();
	}
	public static void main(String[] args) {
		ThreadPoolMonitorTask t = new ThreadPoolMonitorTask(null, null);
		System.out.println(t.suffixName("thread-99-234"));
		System.out.println(t.suffixName("[ThreadPool Manager] - Idle Thread"));
		System.out.println(t.suffixName("RMI [TCP Acce]pt-4]444"));
		System.out.println(t.suffixName("[thread]-99-9"));
		System.out.println(t.suffixName("Thread-4"));
		System.out.println(t.suffixName("AcceptorThread#0:3873"));
	}
}
