package com.taobao.common.smonitor;

import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Reads the JVM's MBean server, where an application server registers its pools.
 */
public class MBeanServerService {

	private static Logger log = Logger.getLogger(MBeanServerService.class);

	/**
	 * The MBean names matching the pattern; null when the pattern is not valid.
	 */
	public static Set<ObjectName> getObjectName(String pattern) {
		try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			return server.queryNames(new ObjectName(pattern), null);
		} catch (Exception e) {
			log.error("query mbean " + pattern + " error", e);
			return null;
		}
	}

	/**
	 * An attribute's value as text; null when it can't be read.
	 */
	public static String getMBeanAttribute(ObjectName name, String attribute) {
		if (name == null) {
			return null;
		}
		try {
			Object value = ManagementFactory.getPlatformMBeanServer().getAttribute(name, attribute);
			return value == null ? null : String.valueOf(value);
		} catch (Exception e) {
			log.debug("read mbean " + name + " " + attribute + " error", e);
			return null;
		}
	}
}
