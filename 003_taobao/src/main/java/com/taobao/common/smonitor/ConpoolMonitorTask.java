/*
 * Logs one line summarising JBoss JCA connection pools. For each pool it reads six MBean
 * attributes through MBeanServerService and appends them as
 * name[max-in-use,in-use,available,total,max-size,min-size] after a "DS:" prefix. Pools come from
 * the data source names given to the constructor. When none are given, they come from every MBean
 * matching the ManagedConnectionPool pattern. Each start call writes the whole line once to the
 * logger passed in.
 */
package com.taobao.common.smonitor;

import java.util.Set;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class ConpoolMonitorTask extends DefaultMonitorTask{
	private static Logger default_log = Logger.getLogger(ConpoolMonitorTask.class);
	private String[] DBDataSources;

	private static final char SEPARATOR = ',';
	public ConpoolMonitorTask(Logger mbeanLog, String[] dbs) {
		// Assigns the protected logger inherited from DefaultMonitorTask, which receives the
		// summary line; default_log only receives ObjectName creation errors.
		this.log = mbeanLog;
		this.DBDataSources = dbs;
	}

	public void start() {
		StringBuilder builder = new StringBuilder("DS:");
		if(DBDataSources!=null&&DBDataSources.length>0){
			for(String dataSource:DBDataSources){			
				String ds = "jboss.jca:service=ManagedConnectionPool,name="+dataSource;
				ObjectName objectName = null;
				try {
					objectName = ObjectName.getInstance(ds);
				} catch (Exception e) {
					default_log.error("", e);
					e.printStackTrace();
				}
				objectInfo(builder, dataSource, objectName);
			}
		}else{
			Set<ObjectName> objectNames = MBeanServerService.getObjectName("jboss.jca:service=ManagedConnectionPool,*");
			if(objectNames!=null && objectNames.size()>0){
				for(ObjectName objectName:objectNames){
					String name = objectName.getCanonicalName();
					// The canonical name sorts its keys, as in
					// jboss.jca:name=DefaultDS,service=ManagedConnectionPool, so the text between
					// name= and the next comma is DefaultDS.
					int s = name.indexOf("name=");
					int e = name.indexOf(SEPARATOR, s);
					name = name.substring(s+5,e);
					objectInfo(builder, name, objectName);
				}
			}
		}
		log.info(builder.toString());

	}
	private void objectInfo(StringBuilder builder, String dataSource,
			ObjectName objectName) {
		builder.append(dataSource);
		builder.append("[");
		String maxConnectionsInUseCount = MBeanServerService.getMBeanAttribute(objectName, "MaxConnectionsInUseCount");
		builder.append(maxConnectionsInUseCount);
		builder.append(SEPARATOR);
		String inUseConnectionCount = MBeanServerService.getMBeanAttribute(objectName, "InUseConnectionCount");
		builder.append(inUseConnectionCount);
		builder.append(SEPARATOR);
		String availableConnectionCount = MBeanServerService.getMBeanAttribute(objectName, "AvailableConnectionCount");
		builder.append(availableConnectionCount);
		builder.append(SEPARATOR);
		String connectionCount = MBeanServerService.getMBeanAttribute(objectName, "ConnectionCount");
		builder.append(connectionCount);
		builder.append(SEPARATOR);
		String maxSize = MBeanServerService.getMBeanAttribute(objectName, "MaxSize");
		builder.append(maxSize);
		builder.append(SEPARATOR);
		String minSize = MBeanServerService.getMBeanAttribute(objectName, "MinSize");
		builder.append(minSize);
		builder.append("]");
	}
}
