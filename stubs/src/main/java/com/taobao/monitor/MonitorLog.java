package com.taobao.monitor;

import java.util.logging.Logger;

/**
 * Stand-in for the monitoring log: each figure is logged to java.util.logging ("monitorlog",
 * FINE).
 */
public class MonitorLog {

    private static final Logger LOG = Logger.getLogger("monitorlog");

    public static void addStat(String key1, String key2, String key3, long value1, long value2) {
        LOG.fine(key1 + "," + key2 + "," + key3 + "," + value1 + "," + value2);
    }
}
