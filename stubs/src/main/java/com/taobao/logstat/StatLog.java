package com.taobao.logstat;

import java.util.logging.Logger;

/**
 * Stand-in for the statistics log: each figure is logged to java.util.logging ("statlog", FINE).
 */
public class StatLog {

    private static final Logger LOG = Logger.getLogger("statlog");

    public static void addStat(String key1, String key2, long count, long time) {
        LOG.fine(key1 + "," + key2 + "," + count + "," + time);
    }
}
